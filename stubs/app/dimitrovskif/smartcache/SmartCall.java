// Stand-in for the smart-cache Retrofit library (not served by a registry): only the members this app calls.
package dimitrovskif.smartcache;

import retrofit2.Callback;

/**
 * An asynchronous Retrofit call that asks the network first and, when the network fails with an
 * IOException, answers with the last successful body stored for the same request.
 * Made by http.cache.CacheCallAdapterFactory for API methods returning SmartCall&lt;T&gt;.
 */
public interface SmartCall<T> {

    /**
     * Sends the request and reports the network answer, or the cached one when offline, to
     * callback (on Retrofit's callback executor when it has one). May be called once per call.
     */
    void enqueue(Callback<T> callback);

    /** Cancels the request; no callback is delivered afterwards. */
    void cancel();
}
