/*
 * Declares the HTTP endpoints of the remote API for Retrofit, with each relative path resolving
 * under the base URL set in RetrofitClient. Every method returns an RxJava Observable, and with
 * the RxJava2 call adapter the request runs only when subscribed, once per subscription. Calls
 * that take an authorization argument send it unchanged as the Authorization header, while
 * registration, password reset, login and the anonymous reads send none.
 */
package inov.com.trafic.data.source.remote

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.entity.ResponseToken
import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.User

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface TrackingService{


    @POST("register")
    fun registerUser(@Body infoMatter:JsonObject): Observable<ResponseApi>

    @POST("resetPassword")
    fun resetPassword(@Body infoUser:JsonObject): Observable<ResponseApi>

    /**
     * Returns ResponseToken instead of ResponseApi, and the Gson converter sends the given JSON
     * object as the body unchanged.
     */
    @POST("login_check")
    fun getAuthorisation(@Body infoUser:JsonObject):Observable<ResponseToken>

    @GET("question")
    fun getMatters(@Header("Authorization") authorization: String): Observable<List<Matter>>

    @GET("anonymous/questions")
    fun getMattersAnonymous(): Observable<List<Matter>>

    @GET("agence")
    fun getAgences(@Header("Authorization") authorization: String): Observable<List<Agence>>

    @GET("anonymous/agences")
    fun getAgencesAnonymous(): Observable<List<Agence>>

    @GET("realTimeAnswer")
    fun getAnswers(@Header("Authorization") authorization: String): Observable<List<Answer>>

    @GET("anonymous/realTime")
    fun getAnswersAnonymous(): Observable<List<Answer>>

    @GET("user")
    fun getUser(@Header("Authorization") authorization: String): Observable<User>


    @POST("question")
    fun setMatter(@Header("Authorization") authorization: String,@Body infoMatter:JsonObject): Observable<ResponseTracking>

    /**
     * Takes a JsonArray, so several answers go out in one request.
     */
    @POST("answer")
    fun setAnswers(@Header("Authorization") authorization: String,@Body infoAnswers:JsonArray): Observable<ResponseTracking>

    /**
     * The matter id fills the path, so 12 gives question/12, and deleteMatter builds the same
     * path.
     */
    @PUT("question/{matterId}")
    fun updateMatter(@Header("Authorization") authorization: String,@Path("matterId") matterID: Int,@Body content:JsonObject): Observable<ResponseTracking>

    @DELETE("question/{matterId}")
    fun deleteMatter(@Header("Authorization") authorization: String,@Path("matterId") matterID: Int): Observable<ResponseTracking>



}
