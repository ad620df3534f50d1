package app.network;

import bb.f_2;
import bb.h_2;
import bb.n_2;
import bb.o_2;
import bb.p_2;
import bb.s_2;
import bb.t_2;
import bb.w_2;
import bb.x_2;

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
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult$Complete;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult$DeviceAndModelDetails;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult$PlaceWithUsers;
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

import k8.c0_2;

import za.b_2;

/**
 * Every call except downloadFile returns ApiResponse, which ResponseCallback unwraps by its status
 * field. The userId path value is always a String.
 */
public interface ApiService {
    @p_2("/app/v1/user")
    b_2<ApiResponse<ResponseResult$Complete>> login(@bb.a_2 LoginApi loginReq);

    @o_2("/app/v1/user/{userId}/ticket/upgrade")
    b_2<ApiResponse<String>> createUpgradeTicket(@s_2("userId") String userId, @bb.a_2 UpgradeTicketApi ticketApi);

    @o_2("/app/v1/user/{userId}/ticket/repair")
    b_2<ApiResponse<String>> createRepairTicket(@s_2("userId") String userId, @bb.a_2 RepairTicketApi ticketApi);

    @o_2("/app/v1/user/{userId}/ticket/install")
    b_2<ApiResponse<String>> createInstallTicket(@s_2("userId") String userId, @bb.a_2 InstallTicketApi ticketApi);

    @o_2("/app/v1/user/{userId}/place")
    b_2<ApiResponse<ResponseResult$PlaceWithUsers>> createPlace(@s_2("userId") String userId, @bb.a_2 PlaceApi placeApi);

    @n_2("/app/v1/user/{userId}/place/{placeId}")
    b_2<ApiResponse<Place>> updatePlace(@s_2("userId") String userId, @s_2("placeId") String placeId, @bb.a_2 PlaceApi place);

    /**
     * Declared with an explicit "DELETE" method string and path. It sends only the two path ids
     * and no body.
     */
    @h_2(method = "DELETE", path = "/app/v1/user/{userId}/place/{placeId}")
    b_2<ApiResponse<String>> removePlace(@s_2("userId") String userId, @s_2("placeId") String placeId);

    /**
     * Uses p_2 like login and inviteGuest, not the o_2 used by the create calls.
     */
    @p_2("/app/v1/user/{userId}/place/{placeId}/device")
    b_2<ApiResponse<Device>> associateDevice(@s_2("userId") String userId, @s_2("placeId") String placeId, @bb.a_2 AssociateDevice device);

    @bb.b_2("/app/v1/user/{userId}/place/{placeId}/device/{deviceId}")
    b_2<ApiResponse<String>> removeDevice(@s_2("userId") String userId, @s_2("placeId") String placeId, @s_2("deviceId") int deviceId);

    @n_2("/app/v1/user/{userId}/place/{placeId}/device/{deviceId}")
    b_2<ApiResponse<Device>> updateDevice(@s_2("userId") String userId, @s_2("placeId") String placeId, @s_2("deviceId") int deviceId, @bb.a_2 EditDeviceApi device);

    @n_2("/app/v1/user/{userId}")
    b_2<ApiResponse<User>> updateUser(@s_2("userId") String userId, @bb.a_2 EditUserApi editUser);

    @n_2("/app/v1/user/{userId}/phone/{phoneId}/sync")
    b_2<ApiResponse<ResponseResult$Complete>> syncData(@s_2("userId") String userId, @s_2("phoneId") String phoneId, @bb.a_2 SyncDataApi requestData);

    @o_2("/app/v1/user/sendOtp")
    b_2<ApiResponse<String>> sendOtp(@bb.a_2 OtpApi req);

    @o_2("/app/v1/user/resendOtp")
    b_2<ApiResponse<String>> resendOtp(@bb.a_2 OtpApi req);

    @o_2("/app/v1/user/{userId}/sendVerificationEmail")
    b_2<ApiResponse<String>> sendVerificationEmail(@s_2("userId") String userId);

    /**
     * Returns c0_2 rather than ApiResponse, so ResponseCallback cannot be used for this call.
     */
    @w_2
    @f_2
    b_2<c0_2> downloadFile(@x_2 String fileUrl);

    @f_2("/app/v1/user/{userId}/device/serial/")
    b_2<ApiResponse<DeviceSerial>> getDeviceSerial(@s_2("userId") String userId, @t_2("prod_model_no") String modelNo, @t_2("prod_sl_no") String serialNo);

    @f_2("/app/v1/user/{userId}/device/pending")
    b_2<ApiResponse<List<DeviceSerial>>> getPendingDevices(@s_2("userId") String userId);

    @o_2("/app/v1/user/{userId}/checkFirmwareUpdates")
    b_2<ApiResponse<List<FirmwareUpdates>>> checkFirmwareUpdates(@s_2("userId") String userId, @bb.a_2 List<FirmwareUpdates> firmwareUpdatesList);

    @p_2("/app/v1/user/{userId}/place/{placeId}/guest")
    b_2<ApiResponse<Guest>> inviteGuest(@s_2("userId") String userId, @s_2("placeId") String placeId, @bb.a_2 InviteUserApi inviteUserApi);

    @bb.b_2("/app/v1/user/{userId}/place/{placeId}/guest/{guestId}")
    b_2<ApiResponse<String>> removeGuest(@s_2("userId") String userId, @s_2("placeId") String placeId, @s_2("guestId") String guestPhoneNum);

    @f_2("/app/v1/user/{userId}/notifications")
    b_2<ApiResponse<List<Notification>>> getNotifications(@s_2("userId") String userId);

    @o_2("/app/v1/user/{userId}/device/getModelConfig")
    b_2<ApiResponse<List<ModelMaster>>> getModelConfig(@s_2("userId") String userId, @bb.a_2 List<ModelConfiguration> modelConfigurationList);

    @o_2("/app/v1/user/{userId}/device")
    b_2<ApiResponse<ResponseResult$DeviceAndModelDetails>> getDeviceDetails(@s_2("userId") String userId, @bb.a_2 GetDeviceDetailsApi getDeviceDetailsApi);

    @o_2("/app/v1/user/{userId}/feedback")
    b_2<ApiResponse<String>> sendFeedback(@s_2("userId") String userId, @bb.a_2 FeedbackApi feedbackApi);

    @o_2("/app/v1/user/{userId}/contactus")
    b_2<ApiResponse<String>> contactUs(@s_2("userId") String userId, @bb.a_2 TalkToUsApi talkToUsApi);
}
