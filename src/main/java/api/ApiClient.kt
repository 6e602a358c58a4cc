/*
 * Declares Retrofit calls that send GPS tracks and statuses as raw JSON strings and poll a queued
 * request. Tracks either go to save_tracks in one call or to queue_tracks, whose request id is
 * then checked through queueStatus. forUrl builds the client with the scalars converter, so String
 * bodies and answers pass through as plain text with no object mapping.
 */
package api

import gps.tracking.InsecureClientFactory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The GPS endpoints of a saved server. Bodies and answers are JSON text; the token is the server's
 * session token, the project the app's module ("trade").
 */
interface ApiClient {
    /** Saves a body of track batches at once. */
    @POST("b/{project}/gps:save_tracks")
    fun sendTrackRequest(@Header("token") token: String, @Header("filial_id") filialId: String, @Path("project") project: String, @Body body: String): Call<String>

    /** Offers the same body to the server's queue; the answer is a QueueRequestResponse. */
    @POST("b/{project}/gps:queue_tracks")
    fun sendQueueRequest(@Header("token") token: String, @Header("filial_id") filialId: String, @Path("project") project: String, @Body body: String): Call<String>

    /** The answer is a QueueRequestStatusResponse. */
    @GET("b/core/queue:status")
    fun queueStatus(@Header("token") token: String, @Query("request_id") requestId: String): Call<String>

    /**
     * Posts a status body for the project; unlike the track calls, it sends no filial_id header.
     */
    @POST("b/{project}/gps:save_status")
    fun sendStatus(@Header("token") token: String, @Path("project") project: String, @Body body: String): Call<String>

    companion object {
        /** A client for the server URL that was saved over the channel. */
        fun forUrl(url: String): ApiClient = Retrofit.Builder()
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .client(InsecureClientFactory().createClient().build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .build().create(ApiClient::class.java)
    }
}
