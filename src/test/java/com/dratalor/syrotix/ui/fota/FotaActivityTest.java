package com.dratalor.syrotix.ui.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.work.FirmwareUpdatesWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import api.ApiResult;
import app.repo.UserRepository;
import backend.BackendServer;
import firmware.UpdateConfirmFragment;
import otau.OtauPeripheral;

/**
 * J29: the firmware the backend names is fetched by FirmwareUpdatesWork, FotaActivity lists the
 * device, the user confirms, and the upgrade runs against the stand-in peripheral to completion.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaActivityTest {

    private static final String MAC = "00:11:22:33:44:55";

    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static <T> T onDisk(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void downloadedFirmwareIsUploadedToTheSelectedDevice() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer backend = new BackendServer().start();
        try {
            byte[] image = new byte[300];
            new Random(29).nextBytes(image);
            backend.addFirmware("PCB-F1", 1, 2, 0, image);
            // A validated network, as WorkManager's connected-network constraint asks.
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
            shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());

            // Logged in: the OTP is read as the phone would read the SMS.
            SyroTixDatabase db = SyroTixDatabase.getInstance();
            UserRepository users = UserRepository.getInstance(db);
            boolean[] done = new boolean[2];
            users.verifyOtp("+91", "9876500001", callback(done, 0));
            until(() -> done[0]);
            users.login(login(backend.otpFor("+91", "9876500001")), callback(done, 1));
            until(() -> done[1]);
            RuntimeEnvironment.getApplication().getSharedPreferences("dratalor_preferences", 0).edit()
                    .putInt("app_state_prefrences", 20000).commit();
            // The place and its fan as the last sync left them: firmware 1.0.0 on board PCB-F1.
            Place place = new Place();
            place.setPlaceId("p1");
            place.setName("Home");
            place.setUserType("M");
            place.setNetworkKey("00112233445566778899aabbccddeeff");
            place.setIsDefault(true);
            place.setAddressLineOne("1 Main St");
            place.setCity("Pune");
            place.setState("MH");
            place.setPinCode("411001");
            Device fan = new Device();
            fan.setUuid("uuid-1");
            fan.setName("Hall fan");
            fan.setPlaceId("p1");
            fan.setMac(MAC);
            fan.setPcbModelNo("PCB-F1");
            fan.setFirmwareVerMajor(1);
            fan.setStatusId(1);
            onDisk(() -> db.placeDao().insertPlace(place) + db.deviceDao().insertDevice(fan));

            WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(FirmwareUpdatesWork.class).build());
            until(() -> onDisk(() -> db.deviceDao().getDevicesByGroup("p1")).size() == 1);

            OtauPeripheral peripheral = new OtauPeripheral(MAC);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            FotaActivity activity = Robolectric.buildActivity(FotaActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = find(activity.findViewById(R.id.fl_fota_container), RecyclerView.class);
            until(() -> list.getChildCount() == 1);
            list.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_fota_container);
            assertTrue(String.valueOf(shown), shown instanceof UpdateConfirmFragment);

            withText(shown.requireView(), "Update").performClick();
            until(peripheral::isComplete);
            TextView status = activity.findViewById(R.id.tv_time_remaining);
            until(() -> activity.getString(R.string.up_to_date, "Hall fan").contentEquals(status.getText()));
            assertArrayEquals(image, peripheral.getReceived());
            assertEquals(1, peripheral.getReboots());
        } finally {
            backend.stop();
        }
    }

    private static LoginApi<String> login(String otp) {
        LoginApi<String> login = new LoginApi<>("OTP", otp);
        login.country_code = "+91";
        login.user_phone = "9876500001";
        return login;
    }

    private static <T> ApiResult.ApiCallback<T> callback(boolean[] done, int index) {
        return new ApiResult.ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                done[index] = true;
            }

            @Override
            public void onFailure() {
                throw new AssertionError("failed " + index);
            }
        };
    }
}
