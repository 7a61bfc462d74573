/*
 * Declares the vendor server's endpoints as Retrofit methods, each returning a Call that does
 * nothing until it is executed or enqueued. The base URL comes from the Retrofit instance that
 * creates this interface, so the paths here are relative to it. Every method takes the Accept
 * header value from its caller. The five calls that need a session also take the Authorization
 * header. The six form-encoded POSTs send their arguments as url-encoded fields.
 */
package com.dornero.serviceportal.helper

import com.dornero.serviceportal.model.ChangePasswordModel
import com.dornero.serviceportal.model.DashboardBookingsModel
import com.dornero.serviceportal.model.ForgotPassModel
import com.dornero.serviceportal.model.GeneralModel
import com.dornero.serviceportal.model.LoginRegisterModel
import com.dornero.serviceportal.model.MyTasksModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The vendor server's calls. A token argument is sent as it is stored, "Bearer " included.
 */
interface ApiService {

    /**
     * The device token and the login and user types go in the same form as the credentials, so the
     * server can record the token at sign-in.
     */
    @FormUrlEncoded
    @POST("login")
    fun userLogin(
        @Header("Accept") accept: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("device_token") deviceToken: String,
        @Field("login_type") loginType: String,
        @Field("user_type") userType: String
    ): Call<LoginRegisterModel>

    @FormUrlEncoded
    @POST("forgot-password")
    fun forgotpassword(@Header("Accept") accept: String, @Field("email") email: String): Call<ForgotPassModel>

    /**
     * Its three fields are nullable, and Retrofit leaves a null form field out of the body rather
     * than sending it empty.
     */
    @FormUrlEncoded
    @POST("reset-password")
    fun resetPassword(
        @Header("Accept") accept: String,
        @Field("otp") otp: String?,
        @Field("password") password: String?,
        @Field("confirm_password") confirmPassword: String?
    ): Call<GeneralModel>

    /**
     * The token is nullable here, unlike in updateProfile and logout; Retrofit omits a header
     * whose value is null.
     */
    @FormUrlEncoded
    @POST("change-password")
    fun changepassword(
        @Header("Authorization") token: String?,
        @Header("Accept") accept: String,
        @Field("current_password") currentPassword: String?,
        @Field("new_password") newPassword: String?,
        @Field("confirm_password") confirmPassword: String?
    ): Call<ChangePasswordModel>

    @FormUrlEncoded
    @POST("contact-us")
    fun sendContactUS(
        @Header("Accept") accept: String,
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("phone") phone: String,
        @Field("message") message: String
    ): Call<GeneralModel>

    /**
     * Latitude and longitude travel as strings under address_lat and address_long, matching the
     * String fields of User in the reply.
     */
    @FormUrlEncoded
    @POST("update-profile")
    fun updateProfile(
        @Header("Authorization") token: String,
        @Header("Accept") accept: String,
        @Field("name") name: String,
        @Field("address") address: String,
        @Field("address_lat") lat: String,
        @Field("address_long") long: String
    ): Call<LoginRegisterModel>

    @GET("dashboard")
    fun getTodayTasks(@Header("Authorization") token: String, @Header("Accept") accept: String): Call<DashboardBookingsModel>

    /**
     * The page is nullable; a null page is left out of the query string, so the server falls back
     * to its own default page.
     */
    @GET("tasks")
    fun userTasks(
        @Header("Authorization") token: String?,
        @Header("Accept") accept: String,
        @Query("page") page: Int?
    ): Call<MyTasksModel>

    /**
     * A POST without FormUrlEncoded or a Body parameter, so the request carries only the two
     * headers.
     */
    @POST("logout")
    fun logout(@Header("Authorization") token: String, @Header("Accept") accept: String): Call<GeneralModel>
}
