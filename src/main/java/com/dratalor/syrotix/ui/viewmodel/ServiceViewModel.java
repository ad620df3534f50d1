/*
 * Holds service-request state for the UI: notifications, pending device serials, a looked-up
 * serial, ticket statuses and a feedback flag. Each call goes straight to the remote API from
 * ApiServiceProvider and enqueues a ResponseCallback, whose listener writes the result into the
 * observable fields; no repository is used. Failure listeners show a generic snackbar only when
 * the message is null. Ticket calls check the place address first, and createInstallTicket sends
 * whatever loadPendingDevices and removePendingSerial have left in pendingSerials.
 */
package com.dratalor.syrotix.ui.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;

import app.network.ApiServiceProvider;
import app.network.ResponseCallback;
import app.syrotix.util.AppUtils;

import com.dratalor.syrotix.data.source.remote.requestpojo.FeedbackApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.InstallTicketApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.RepairTicketApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.TalkToUsApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.UpgradeTicketApi;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.DeviceSerial;
import com.dratalor.syrotix.model.Notification;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.SmartHomeApp;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;

public class ServiceViewModel extends BaseViewModel {
    /**
     * sendFeedback reads this public field at call time, so it must be set beforehand.
     */
    public String feedbackEmail;
    public ObservableList<DeviceSerial> pendingSerials = new ObservableArrayList<>();
    public ObservableList<Notification> notifications = new ObservableArrayList<>();
    public ObservableField<String> installTicketStatus = new ObservableField<>("");
    public ObservableField<String> repairTicketStatus= new ObservableField<>("");
    public ObservableField<String> upgradeTicketStatus= new ObservableField<>("");
    public ObservableField<DeviceSerial> selectedSerial = new ObservableField<>();
    public ObservableBoolean feedbackSent = new ObservableBoolean(false);

    private static volatile ServiceViewModel INSTANCE;

    /**
     * Same double-checked singleton as PlaceViewModel; volatile publishes the constructed instance
     * to threads that skip the lock.
     */
    public static ServiceViewModel getInstance(Application application){
        if(INSTANCE == null){
            synchronized (ServiceViewModel.class){
                if(INSTANCE == null){
                    INSTANCE = new ServiceViewModel(application);
                }
            }
        }
        return INSTANCE;
    }

    private ServiceViewModel(Application application){
        super(application);
    }

    /**
     * There is no repository: every method calls the API service directly, so this always returns
     * null.
     */
    @Override
    public <T extends ApiResult> T createRepository() {
        return null;
    }

    /**
     * Replaces the notification list on success, then reports through event 65536, with the
     * notificationsAvailable flag, whether any notifications exist. A failure leaves the list as
     * it was and reports none.
     */
    public void loadNotifications(String phone){
        ApiServiceProvider.getService()
                .getNotifications(phone).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<List<Notification>>() {
            @Override
            public void onFailure(String msg) {
                if(msg == null)
                    AppUtils.showSnackbar("Error Getting Notifications");

                // Failure posts a count of 0, so listeners receive false.
                postAvailability(0);
            }

            @Override
            public void onSuccess(List<Notification> data) {
                notifications.clear();
                notifications.addAll(data);
                postAvailability(data.size());
            }

            // Example: 3 notifications post true, while an empty list or a failure posts false.
            private void postAvailability(int count){
                Bundle bundle = new Bundle();
                bundle.putBoolean("notificationsAvailable", count > 0);
                SmartHomeApp.getBundleCache().dispatch(65536, bundle);
            }
        }));
    }

    /**
     * Success replaces the pending serials; failure only logs and keeps the previous list.
     */
    public void loadPendingDevices(String phone){
        ApiServiceProvider.getService()
                .getPendingDevices(phone).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<List<DeviceSerial>>() {
            @Override
            public void onSuccess(List<DeviceSerial> data) {
                pendingSerials.clear();
                pendingSerials.addAll(data);
            }

            @Override
            public void onFailure(String msg) {
                Log.e("ServiceVM", "Error getting pending devices: " + msg);
            }
        }));
    }

    /**
     * Stores the found serial as selectedSerial before calling back, so the callback already sees
     * it. The callback is optional on both paths.
     */
    public void fetchDeviceSerial(String programCode, String serial, String mcpVer, ApiResult.ApiCallback<DeviceSerial> callback){
        ApiServiceProvider.getService()
                .getDeviceSerial(programCode, serial, mcpVer).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<DeviceSerial>() {
            @Override
            public void onFailure(String msg) {
                if(msg == null)
                    AppUtils.showSnackbar("Error getting Serial Details");

                if(callback != null)
                    callback.onFailure();
            }

            @Override
            public void onSuccess(DeviceSerial data) {
                selectedSerial.set(data);

                if(callback != null)
                    callback.onSuccess(data);
            }
        }));
    }

    public void createInstallTicket(String phone, Place place, Long date, String noteText) {
        // Copies the pending serials before sending, so later edits to the bound list do not
        // change this ticket's device list.
        ArrayList<DeviceSerial> deviceList = new ArrayList<>(pendingSerials);
        // Address line one, city, state and pin code are required; line two and landmark are
        // optional. If a field is missing, a snackbar is shown and nothing is sent.
        if(place.getAddressLineOne() != null && place.getCity() != null
                && place.getState() != null && place.getPinCode() != null) {
            InstallTicketApi ticket = new InstallTicketApi(deviceList, place.getAddressLineOne(),
                    place.getAddressLineTwo(), place.getLandmark(),
                    place.getCity(), place.getState(), place.getPinCode(), date, noteText);

            ApiServiceProvider.getService()
                    .createInstallTicket(phone, ticket).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                @Override
                public void onFailure(String msg) {
                    if(msg == null)
                        AppUtils.showSnackbar("Error in creating Installation Ticket");

                    // The status is the server's response string on success and empty on failure,
                    // so a failure overwrites any status left from an earlier ticket.
                    installTicketStatus.set(new String(""));
                }

                @Override
                public void onSuccess(String data) {
                    installTicketStatus.set(data);
                }
            }));
        } else {
            AppUtils.showSnackbar("Fields Missing");
        }
    }

    /**
     * Uses the same address checks and status handling as createInstallTicket, for one device with
     * a time and a message.
     */
    public void createRepairTicket(String phone, Long time, String msg, Place place, Device device) {
        if (place.getAddressLineOne() != null && place.getCity() != null && place.getState() != null
                && place.getPinCode() != null) {

            RepairTicketApi ticket = new RepairTicketApi(device, time, msg, place.getAddressLineOne(), place.getAddressLineTwo(), place.getLandmark(),
                                                            place.getCity(), place.getState(), place.getPinCode());

            ApiServiceProvider.getService()
                    .createRepairTicket(phone, ticket).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                @Override
                public void onFailure(String msg) {
                    // Clears the status before any snackbar, so observers see the reset even when
                    // a message is present.
                    repairTicketStatus.set(new String(""));

                    if(msg == null)
                        AppUtils.showSnackbar("Error Creating Repair Request");
                }

                @Override
                public void onSuccess(String data) {
                    repairTicketStatus.set(data);
                }
            }));
        } else {
            AppUtils.showSnackbar("Fields Missing");
        }
    }

    /**
     * Success sets feedbackSent. Failure sets it false and forces a notification, because
     * set(false) on a flag that is already false notifies no one, then shows a snackbar when the
     * message is null.
     */
    public void sendFeedback(String phone, int rating, String comment) {
        FeedbackApi feedbackApi = new FeedbackApi(rating, feedbackEmail, comment);
        ApiServiceProvider.getService()
                .sendFeedback(phone, feedbackApi)
                .enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                    @Override
                    public void onFailure(String msg) {
                        feedbackSent.set(false);
                        feedbackSent.notifyChange();

                        if (msg == null) {
                            AppUtils.showSnackbar("Something went wrong.\nPlease try again");
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        feedbackSent.set(true);
                    }
                }));
    }

    /**
     * Shares feedbackSent with sendFeedback, so an observer of that flag reacts to either call.
     */
    public void contactUs(String phone, String name, String message) {
        TalkToUsApi talkToUsApi = new TalkToUsApi(name, message);
        ApiServiceProvider.getService().contactUs(phone, talkToUsApi).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
            @Override
            public void onFailure(String msg) {
                feedbackSent.set(false);
                feedbackSent.notifyChange();

                if (msg == null) {
                    AppUtils.showSnackbar("Something went wrong.\nPlease try again");
                }
            }

            @Override
            public void onSuccess(String data) {
                // Unlike sendFeedback, success also shows a thank-you snackbar.
                AppUtils.showSnackbar("Thanks for your query. We will Revert back to you soon");
                feedbackSent.set(true);
            }
        }));
    }

    /**
     * Sends one serial number with the place address, a time and a message, after the same checks
     * as the other ticket calls; its status is kept in upgradeTicketStatus.
     */
    public void createUpgradeTicket(String phone, Place place,String serialNumber, Long time, String msg) {
        if (place.getAddressLineOne() != null && place.getCity() != null && place.getState() != null
                && place.getPinCode() != null) {

            UpgradeTicketApi upgradeTicketApi = new UpgradeTicketApi(serialNumber, place.getAddressLineOne(), place.getAddressLineTwo(), place.getLandmark(),
                    place.getCity(), place.getState(), place.getPinCode(), time, msg);

            ApiServiceProvider.getService()
                    .createUpgradeTicket(phone, upgradeTicketApi).enqueue(new ResponseCallback<>(new ResponseCallback.Listener<String>() {
                @Override
                public void onFailure(String msg) {
                    upgradeTicketStatus.set(new String(""));

                    if(msg == null)
                        AppUtils.showSnackbar("Error Creating Repair Request");
                }

                @Override
                public void onSuccess(String data) {
                    upgradeTicketStatus.set(data);
                }
            }));
        } else {
            AppUtils.showSnackbar("Fields Missing");
        }
    }

    /**
     * Removes by index, since the argument is an int; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException. The removal shapes the device list of the next
     * createInstallTicket.
     */
    public void removePendingSerial(int position) {
        pendingSerials.remove(position);
    }
}
