/*
 * Keeps one shared SmvService API client in a singleton object. createSmvService hands back the
 * stored client. When none is stored, it first builds one through Retrofit, using caching and Gson
 * conversion.
 */
package ci.mtn.mobiletv.services

import android.content.Context
import http.cache.CacheCallAdapterFactory
import http.cache.DiskCache
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SmvRetrofitService {

    /**
     * Starts out as the object itself, so the instance getter returns SmvRetrofitService.
     */
    private var ourInstance: SmvRetrofitService? = SmvRetrofitService
    var smvService: SmvService = SmvService()

    val instance: SmvRetrofitService?
        get() {
            if (ourInstance == null) {
                // The check is repeated under the class lock so that threads that pass the first
                // check together assign only once.
                synchronized(SmvRetrofitService::class.java) {
                    if (ourInstance == null) {
                        ourInstance = SmvRetrofitService
                    }
                }
            }
            return ourInstance
        }

    /**
     * Construction de l'objet l'api
     */
    fun createSmvService(context: Context): SmvService? {
        if (smvService == null) {
            synchronized(SmvRetrofitService::class.java) {
                if (smvService == null) {
                    // Calls are adapted through a cache factory over a DiskCache obtained from the
                    // given context.
                    val callAdapterFactory = CacheCallAdapterFactory(DiskCache.fromContext(context))
                    val retrofit = Retrofit.Builder()
                        .baseUrl(SmvService.BASE_URL)
                        .addCallAdapterFactory(callAdapterFactory)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()

                    smvService = retrofit.create<SmvService>(SmvService::class.java)
                }
            }
        }
        return smvService
    }

}
