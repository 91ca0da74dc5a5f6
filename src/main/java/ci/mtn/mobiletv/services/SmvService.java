/*
 * Builds the Retrofit client for the TV backend and declares its endpoints. createApi wires an
 * OkHttp client whose interceptor fails each request while the device is offline, a disk cache
 * used by the call adapter for SmartCall endpoints, and a Gson converter, then returns a SmvApi
 * proxy. Each call to createApi replaces the public retrofit and cache fields, so callers holding
 * an older proxy keep the older client and cache.
 */
package ci.mtn.mobiletv.services;

import android.content.Context;

import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.models.SmvAskSmsResponse;
import ci.mtn.mobiletv.models.SmvChannelTvResponse;
import ci.mtn.mobiletv.models.SmvEpgNinaResponse;
import ci.mtn.mobiletv.models.SmvLoginResponse;
import ci.mtn.mobiletv.models.SmvSubscribeResponse;
import ci.mtn.mobiletv.models.SmvSubscriptionsResponse;
import ci.mtn.mobiletv.utils.AppUtils;

import dimitrovskif.smartcache.SmartCall;
import http.cache.CacheCallAdapterFactory;
import http.cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class SmvService
{

    /**
     * Public and mutable, but read only when createApi builds a client; the trailing slash lets
     * the relative endpoint paths resolve beneath it.
     */
    public static String BASE_URL = "https://tv-api.example/";

    public Retrofit retrofit;

    public DiskCache cache;

    public SmvApi createApi(final Context con)
    {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(con))
                .build();

        // Cache directory "myDir" under the app cache dir, capped at 1024 * 1024 = 1,048,576
        // bytes.
        cache = new DiskCache( new File(con.getCacheDir(), "myDir"), 1024 * 1024L, 50);

        CacheCallAdapterFactory callAdapterFactory = new CacheCallAdapterFactory(cache);
        // The cache adapter factory lets SmartCall return types resolve; endpoints declared as
        // plain Call fall back to Retrofit's built-in adapter.
        retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(client).addCallAdapterFactory(callAdapterFactory).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(SmvApi.class);
    }

    // Fails the request with NoConnectivityException when the device is offline
    private class ConnectivityInterceptor implements Interceptor
    {
        private Context context;

        public ConnectivityInterceptor(Context context)
        {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException
        {
            // The check runs before the request leaves, so an offline device never opens a
            // connection; since NoConnectivityException is an IOException, Retrofit hands it to
            // the callback's onFailure.
            if (!AppUtils.Companion.isOnline(context))
            {
                throw new NoConnectivityException(context);
            }
            Request.Builder builder = chain.request().newBuilder();
            // The request is rebuilt unchanged before proceeding down the chain.
            return chain.proceed(builder.build());
        }
    }

    /**
     * A non-static inner class, so it needs an SmvService instance to be created; callers can test
     * for it with instanceof to tell offline failures from other I/O errors.
     */
    public class NoConnectivityException extends IOException
    {
        private Context context;

        public NoConnectivityException(Context context)
        {
            this.context = context;
        }

        @Override
        public String getMessage()
        {
            // The text is looked up from resources each time it is read, so it follows the
            // device's current language.
            return context.getString(R.string.no_connexion_message);
        }
    }

    public interface SmvApi
    {
        /**
         * API Menu
         */

        @GET ( "api/v2/client/{appKey}/menu/{menu_key}" )
        SmartCall<SmvChannelTvResponse> getMenu(@Path ( "appKey" ) String appKey, @Path ( "menu_key" ) String key, @Header ( value = "Smv-Access-Token" ) String authToken);

        /**
         * Takes no token and returns a SmartCall, so like getMenu it goes through the disk cache
         * adapter.
         */
        @GET ( "api/v3/ninatv/epg" )
        SmartCall<List<SmvEpgNinaResponse>> getEpg();

        @POST ( "api/v2/custom/partner/auth-req/{number_phone}/{endpoint_key}" )
        Call<SmvAskSmsResponse> requestAuthSms(
            @Path ( "number_phone" ) String numberPhone,
            @Path ( "endpoint_key" ) String endpointKey,
            @Header (value = "Smv-Access-Token")
            String authToken
        );

        @POST ( "api/v2/custom/partner/auth-set/{msisdn}/{endpoint}" )
        Call<SmvLoginResponse> setAuth(
                @Path ( "msisdn" ) String msisdn,
                @Path ( "endpoint" ) String endpointKey,
                @Header (value = "Smv-Access-Token")
                String authToken
        );

        @GET ( "api/v2/custom/partner/check/{msisdn}" )
        Call<SmvLoginResponse> checkSubscription(
            @Path ( "msisdn" ) String msisdn,
            @Header (value = "Smv-Access-Token")
            String authToken
        );

        /**
         * The only msisdn endpoint here that sends no token header.
         */
        @GET ( "api/v2/custom/partner/subscriptions/{msisdn}" )
        Call<SmvSubscriptionsResponse> getSubscriptions(
                @Path ( "msisdn" ) String msisdn
        );

        @POST ( "api/v2/custom/partner/logout/{msisdn}" )
        Call<SmvLoginResponse> logout(
                @Path ( "msisdn" ) String msisdn,
                @Header ( value = "Smv-Access-Token" ) String authToken
        );

        /**
         * With encoded = true the map keys and values are sent as given, so callers must
         * percent-encode them themselves.
         */
        @FormUrlEncoded
        @POST ( "api/v2/custom/partner/subscribe/{msisdn}/{sku}" )
        Call<SmvSubscribeResponse> subscribe(
                @Path ( "msisdn" ) String msisdn,
                @Path ( "sku" ) String sku,
                @FieldMap ( encoded = true ) HashMap<String, String> params,
                @Header ( value = "Smv-Access-Token" ) String authToken
        );

        /**
         * The map is serialized to a JSON body by the Gson converter registered in createApi.
         */
        @Headers ( "Content-Type: application/json" )
        @POST ( "api/v2/client/YOUR_CLIENT_KEY/receipt/register" )
        Call<SmvSubscribeResponse> registerReceipt(
            @Body
            HashMap<String, Object> params,
            @Header ( value = "Smv-Access-Token" ) String authToken
        );

        /**
         * Same form contract as subscribe: field values must arrive already encoded.
         */
        @FormUrlEncoded
        @POST ( "api/v2/custom/partner/unsubscribe/{msisdn}/{sku}" )
        Call<String> unsubscribe(
                @Path ( "msisdn" ) String msisdn,
                @Path ( "sku" ) String sku,
                @FieldMap ( encoded = true )
                        HashMap<String, String> params,
                @Header (value = "Smv-Access-Token")
                String authToken
        );

    }
}
