/*
 * Declares the Retrofit GET endpoints of the TV backend. Each returns an unstarted Call whose body
 * is wrapped in a Data envelope, and ApiModel.kt enqueues them.
 */
package caldato.tv.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import caldato.tv.pojo.Data
import caldato.tv.pojo.OnAirWrapper
import caldato.tv.pojo.Schedule
import caldato.tv.pojo.Stream
import caldato.tv.pojo.TvHost

interface Api {

    @GET("tv/onair")
    fun getOnAir(): Call<Data<OnAirWrapper>>

    @GET("tv/channels")
    fun getStreams(): Call<Data<List<Stream>>>

    @GET("tv/schedule/{ID}/{DATE}")
    fun getSchedule(@Path("ID") id: Int, @Path("DATE") date: String): Call<Data<List<Schedule>>>

    /**
     * The template puts the constant COUNT, 20, into the path, so every page has a fixed size.
     */
    @GET("tv/hosts/{ID}/${COUNT}/{PAGE}")
    fun getHosts(@Path("ID") id: Int?, @Path("PAGE") page: Int): Call<Data<List<TvHost>>>

    @GET("tv/aboutAPP")
    fun getInfo(): Call<Data<String>>
}
