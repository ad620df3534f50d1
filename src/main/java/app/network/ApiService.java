/*
 * Declares the backend endpoints as a Retrofit interface; ApiServiceProvider turns it into a
 * working object through ApiClient's Retrofit, whose Gson converter serializes each @Body and
 * parses each reply. Placeholders in braces are filled from the matching @Path arguments. Because
 * every path starts with "/", Retrofit resolves it against the host root of the base URL. All
 * methods but downloadFile wrap their result in ApiResponse, which is the shape ResponseCallback
 * expects. Nothing is sent until the returned Call is executed or enqueued.
 */
package app.network;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.data.source.remote.requestpojo.EditDeviceApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.EditUserApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.FeedbackApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.GetDeviceDetailsApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.InstallTicketApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.InviteUserApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.OtpApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.PlaceApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.RepairTicketApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.SyncDataApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.TalkToUsApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.UpgradeTicketApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ApiResponse;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult.Complete;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult.DeviceAndModelDetails;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult.PlaceWithUsers;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.DeviceSerial;
import com.dratalor.syrotix.model.FirmwareUpdates;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.ModelConfiguration;
import com.dratalor.syrotix.model.ModelMaster;
import com.dratalor.syrotix.model.Notification;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.model.User;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface ApiService {
    /**
     * Takes no userId segment, unlike the calls below; the AuthInterceptor in ApiClient saves any
     * x-access-token header that the reply carries, so later calls send it.
     */
    @PUT("/app/v1/user")
    Call<ApiResponse<Complete>> login(@Body LoginApi loginReq);

    /**
     * Each ticket call posts its body under the user and gets back a String result, as the two
     * calls that follow do.
     */
    @POST("/app/v1/user/{userId}/ticket/upgrade")
    Call<ApiResponse<String>> createUpgradeTicket(@Path("userId") String userId, @Body UpgradeTicketApi ticketApi);

    @POST("/app/v1/user/{userId}/ticket/repair")
    Call<ApiResponse<String>> createRepairTicket(@Path("userId") String userId, @Body RepairTicketApi ticketApi);

    @POST("/app/v1/user/{userId}/ticket/install")
    Call<ApiResponse<String>> createInstallTicket(@Path("userId") String userId, @Body InstallTicketApi ticketApi);

    /**
     * Returns the place together with its users, while updatePlace returns only the Place.
     */
    @POST("/app/v1/user/{userId}/place")
    Call<ApiResponse<PlaceWithUsers>> createPlace(@Path("userId") String userId, @Body PlaceApi placeApi);

    /**
     * PATCH sends the PlaceApi body as a change to the existing place named by placeId.
     */
    @PATCH("/app/v1/user/{userId}/place/{placeId}")
    Call<ApiResponse<Place>> updatePlace(@Path("userId") String userId, @Path("placeId") String placeId, @Body PlaceApi place);

    @HTTP(method = "DELETE", path = "/app/v1/user/{userId}/place/{placeId}")
    Call<ApiResponse<String>> removePlace(@Path("userId") String userId, @Path("placeId") String placeId);

    /**
     * Uses PUT like login and inviteGuest, not the POST used by the create calls.
     */
    @PUT("/app/v1/user/{userId}/place/{placeId}/device")
    Call<ApiResponse<Device>> associateDevice(@Path("userId") String userId, @Path("placeId") String placeId, @Body AssociateDevice device);

    /**
     * The int deviceId is written into the path as its decimal text, so 42 gives ".../device/42".
     */
    @DELETE("/app/v1/user/{userId}/place/{placeId}/device/{deviceId}")
    Call<ApiResponse<String>> removeDevice(@Path("userId") String userId, @Path("placeId") String placeId, @Path("deviceId") int deviceId);

    @PATCH("/app/v1/user/{userId}/place/{placeId}/device/{deviceId}")
    Call<ApiResponse<Device>> updateDevice(@Path("userId") String userId, @Path("placeId") String placeId, @Path("deviceId") int deviceId, @Body EditDeviceApi device);

    @PATCH("/app/v1/user/{userId}")
    Call<ApiResponse<User>> updateUser(@Path("userId") String userId, @Body EditUserApi editUser);

    /**
     * Sync is scoped to one phone of the user through the phoneId segment.
     */
    @PATCH("/app/v1/user/{userId}/phone/{phoneId}/sync")
    Call<ApiResponse<Complete>> syncData(@Path("userId") String userId, @Path("phoneId") String phoneId, @Body SyncDataApi requestData);

    /**
     * sendOtp and resendOtp post the same OtpApi body without a userId and differ only in path.
     */
    @POST("/app/v1/user/sendOtp")
    Call<ApiResponse<String>> sendOtp(@Body OtpApi req);

    @POST("/app/v1/user/resendOtp")
    Call<ApiResponse<String>> resendOtp(@Body OtpApi req);

    @POST("/app/v1/user/{userId}/sendVerificationEmail")
    Call<ApiResponse<String>> sendVerificationEmail(@Path("userId") String userId);

    /**
     * Returns ResponseBody rather than ApiResponse, so ResponseCallback cannot be used for this call.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Model and serial go in the query string after the trailing slash: modelNo "M1" with serialNo
     * "S2" requests ".../device/serial/?prod_model_no=M1&prod_sl_no=S2".
     */
    @GET("/app/v1/user/{userId}/device/serial/")
    Call<ApiResponse<DeviceSerial>> getDeviceSerial(@Path("userId") String userId, @Query("prod_model_no") String modelNo, @Query("prod_sl_no") String serialNo);

    @GET("/app/v1/user/{userId}/device/pending")
    Call<ApiResponse<List<DeviceSerial>>> getPendingDevices(@Path("userId") String userId);

    /**
     * Posts the list to check and receives a list of FirmwareUpdates in the result.
     */
    @POST("/app/v1/user/{userId}/checkFirmwareUpdates")
    Call<ApiResponse<List<FirmwareUpdates>>> checkFirmwareUpdates(@Path("userId") String userId, @Body List<FirmwareUpdates> firmwareUpdatesList);

    /**
     * PUT with an InviteUserApi body; the reply carries the resulting Guest.
     */
    @PUT("/app/v1/user/{userId}/place/{placeId}/guest")
    Call<ApiResponse<Guest>> inviteGuest(@Path("userId") String userId, @Path("placeId") String placeId, @Body InviteUserApi inviteUserApi);

    /**
     * The guestId placeholder is filled with the guest's phone number, not with a separate id.
     */
    @DELETE("/app/v1/user/{userId}/place/{placeId}/guest/{guestId}")
    Call<ApiResponse<String>> removeGuest(@Path("userId") String userId, @Path("placeId") String placeId, @Path("guestId") String guestPhoneNum);

    @GET("/app/v1/user/{userId}/notifications")
    Call<ApiResponse<List<Notification>>> getNotifications(@Path("userId") String userId);

    /**
     * POST is used for this lookup so that the list of configurations can travel in the body.
     */
    @POST("/app/v1/user/{userId}/device/getModelConfig")
    Call<ApiResponse<List<ModelMaster>>> getModelConfig(@Path("userId") String userId, @Body List<ModelConfiguration> modelConfigurationList);

    /**
     * Shares the "/device" path with no other call here; the reply bundles the device with its
     * model details.
     */
    @POST("/app/v1/user/{userId}/device")
    Call<ApiResponse<DeviceAndModelDetails>> getDeviceDetails(@Path("userId") String userId, @Body GetDeviceDetailsApi getDeviceDetailsApi);

    @POST("/app/v1/user/{userId}/feedback")
    Call<ApiResponse<String>> sendFeedback(@Path("userId") String userId, @Body FeedbackApi feedbackApi);

    /**
     * Like sendFeedback, this posts a body under the user and gets back a String result.
     */
    @POST("/app/v1/user/{userId}/contactus")
    Call<ApiResponse<String>> contactUs(@Path("userId") String userId, @Body TalkToUsApi talkToUsApi);
}
