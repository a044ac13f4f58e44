package inov.com.trafic.data.source.remote

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofit: Retrofit? = null
    private var httpClient:OkHttpClient?=null

    /**
     * Must end with "/" for Retrofit. The relative paths in TrackingService resolve under it, so
     * "register" becomes .../api/register. The system property trafic.api.url, when set, takes
     * the place of the written URL.
     */
    private val nameBaseUrl = System.getProperty("trafic.api.url", "https://www.service-host.example/preprod/public/index.php/api/")


    /**
     * The client is built on the first call and reused, so the 30-second read and connect timeouts
     * apply to every request.
     */
    fun getInstance(): Retrofit {
        if (retrofit == null) {
            // BASIC keeps credentials and the Authorization header out of the logs
            httpClient = OkHttpClient.Builder().addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS).build()
            retrofit = Retrofit.Builder().client(httpClient)
                    .baseUrl(nameBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        }

        // Not null here: it is assigned above on the first call.
        return retrofit!!
    }
}
