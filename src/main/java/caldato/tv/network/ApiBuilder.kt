/*
 * Builds a Retrofit implementation of any endpoint interface for a base URL. It uses an OkHttp
 * client with connect and read timeouts and full body logging, and a lenient Gson that reads
 * primitive doubles through DoubleDeserializer.
 */
package caldato.tv.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

fun <T> getApi(mClass: Class<T>, url: String): T {
    val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    val httpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    val gsonBuilder = GsonBuilder()
    // Registered only for the primitive double type, so nullable Double fields keep Gson's default
    // handling.
    gsonBuilder.registerTypeAdapter(Double::class.javaPrimitiveType, DoubleDeserializer)
    val gson = gsonBuilder.setLenient().create()
    return Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(mClass)
}
