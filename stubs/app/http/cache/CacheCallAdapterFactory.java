// Stand-in for the smart-cache Retrofit library (not served by a registry): only the members this app calls.
package http.cache;

import dimitrovskif.smartcache.SmartCall;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts API methods returning SmartCall&lt;T&gt;. Each successful (2xx) body is stored in the
 * DiskCache under the request's method and URL; when the network call fails with an IOException,
 * the stored body is delivered instead as a 200 response. Bodies are stored in the form the
 * Retrofit converters write and read (JSON with the Gson converter). Other return types are left
 * to the other call adapter factories.
 */
public final class CacheCallAdapterFactory extends CallAdapter.Factory {

    private final DiskCache cache;

    public CacheCallAdapterFactory(DiskCache cache) {
        this.cache = cache;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != SmartCall.class) {
            return null;
        }
        return adapter(getParameterUpperBound(0, (ParameterizedType) returnType), annotations, retrofit);
    }

    private <T> CallAdapter<T, SmartCall<T>> adapter(final Type responseType, Annotation[] annotations, Retrofit retrofit) {
        final Converter<T, RequestBody> writer = retrofit.requestBodyConverter(responseType, new Annotation[0], annotations);
        final Converter<ResponseBody, T> reader = retrofit.responseBodyConverter(responseType, annotations);
        final Executor executor = retrofit.callbackExecutor();
        return new CallAdapter<T, SmartCall<T>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public SmartCall<T> adapt(Call<T> call) {
                return new CachingCall<>(call, cache, writer, reader, executor);
            }
        };
    }

    private static final class CachingCall<T> implements SmartCall<T> {

        private final Call<T> delegate;
        private final DiskCache cache;
        private final Converter<T, RequestBody> writer;
        private final Converter<ResponseBody, T> reader;
        private final Executor executor;

        CachingCall(Call<T> delegate, DiskCache cache, Converter<T, RequestBody> writer,
                    Converter<ResponseBody, T> reader, Executor executor) {
            this.delegate = delegate;
            this.cache = cache;
            this.writer = writer;
            this.reader = reader;
            this.executor = executor;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            delegate.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        store(delegate.request(), response.body());
                    }
                    deliver(callback, response, null);
                }

                @Override
                public void onFailure(Call<T> call, Throwable failure) {
                    Request request = delegate.request();
                    T cached = failure instanceof IOException ? load(request) : null;
                    if (cached != null) {
                        okhttp3.Response raw = new okhttp3.Response.Builder()
                                .request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
                        deliver(callback, Response.success(cached, raw), null);
                    } else {
                        deliver(callback, null, failure);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        /** Runs the callback on the callback executor, if any, unless the call was canceled by then. */
        private void deliver(final Callback<T> callback, final Response<T> response, final Throwable failure) {
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    if (delegate.isCanceled()) {
                        return;
                    }
                    if (response != null) {
                        callback.onResponse(delegate, response);
                    } else {
                        callback.onFailure(delegate, failure);
                    }
                }
            };
            if (executor != null) {
                executor.execute(delivery);
            } else {
                delivery.run();
            }
        }

        /** Caching is best effort: a body that cannot be stored is still delivered. */
        private void store(Request request, T body) {
            try {
                Buffer buffer = new Buffer();
                writer.convert(body).writeTo(buffer);
                cache.put(keyOf(request), buffer.readByteArray());
            } catch (IOException | RuntimeException ignored) {
                // Nothing is stored for this request.
            }
        }

        /** Returns the stored body for request, or null when there is none or it cannot be read. */
        private T load(Request request) {
            try {
                byte[] bytes = cache.get(keyOf(request));
                return bytes == null ? null : reader.convert(ResponseBody.create(null, bytes));
            } catch (IOException | RuntimeException unreadable) {
                return null;
            }
        }

        private static String keyOf(Request request) {
            return request.method() + " " + request.url();
        }
    }
}
