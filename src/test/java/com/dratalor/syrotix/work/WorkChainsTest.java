package com.dratalor.syrotix.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.AssociateDevice;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.PlaceApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.User;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiResult;
import app.network.ApiServiceProvider;
import app.repo.UserRepository;
import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppUtils;
import backend.BackendServer;

/**
 * AppUtils' chains run the workers against the backend stand-in, with WorkManager set up as the
 * manifest's WorkManagerInitializer does it (Robolectric starts no content providers).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkChainsTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = new BackendServer().start();
        startWorkManager();
    }

    /**
     * WorkManager as its initializer sets it up (WorkManager.initialize with the default
     * Configuration), made anew for each test since its instance outlives the test's application;
     * on a validated network, which the CONNECTED constraint asks for from API 26.
     */
    public static void startWorkManager() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void fullSyncBringsServerStateDownAndSyncTakesLocalChangesUp() throws Exception {
        User user = login(backend, "9876500001");
        String placeId = ApiServiceProvider.getService().createPlace(user.getId(),
                new PlaceApi("Home", "1 Main Road", null, null, "Pune", "MH", "411001")).execute().body().result.place.getPlaceId();
        ApiServiceProvider.getService().associateDevice(user.getId(), placeId, new AssociateDevice("MDL000001",
                "SRL00000001", "Fan", "uuid-1", 1, "0009", "PCB01", "PCBSL01", null, null)).execute();
        backend.addModel("MDL000001", "0009", "Ceiling fan", 3, "{\"speeds\":5}");
        backend.addNotification(user.getId(), "Hello", "Welcome", "info", "");

        AppUtils.startFullSync();
        List<WorkInfo> chain = awaitChain("OTSyncWithUpdates");
        assertEquals(4, chain.size());
        for (WorkInfo info : chain) {
            assertEquals(info.getTags().toString(), WorkInfo.State.SUCCEEDED, info.getState());
        }
        Device device = onDisk(() -> SyroTixDatabase.getInstance().deviceDao().getAllDevices()).get(0);
        assertEquals("{\"speeds\":5}", device.getConfigData());
        assertEquals(3, device.getCnfVersionUpdate());
        long serverSyncTime = backend.userByPhone("91", "9876500001").get("last_sync_time").getAsLong();
        assertEquals(serverSyncTime, device.getLastSyncTime());
        assertEquals(serverSyncTime, onDisk(() -> SyroTixDatabase.getInstance().placeDao().getAllPlaces()).get(0).getLastSyncTime());

        device.setName("Bedroom fan");
        device.setFirmwareVerMajor(2);
        onDisk(() -> SyroTixDatabase.getInstance().deviceDao().updateDeviceWithPeripherals(device,
                SyroTixDatabase.getInstance().peripheralDao()));
        AppUtils.startSync();
        assertEquals(WorkInfo.State.SUCCEEDED, awaitChain("OTSync").get(0).getState());
        JsonObject stored = backend.devicesOf(placeId).get(0);
        assertEquals("Bedroom fan", stored.get("m_device_name").getAsString());
        assertEquals(2, stored.get("firmware_ver_major").getAsInt());
    }

    /** Logs the phone in through the app's repository, reading the OTP from the stand-in. */
    public static User login(BackendServer backend, String phone) throws Exception {
        UserRepository repository = UserRepository.getInstance(SyroTixDatabase.getInstance());
        AtomicReference<Object> done = new AtomicReference<>();
        repository.verifyOtp("91", phone, new ApiResult.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                done.set(result);
            }
        });
        await(() -> done.get() != null);
        LoginApi<String> login = new LoginApi<>("OTP", backend.otpFor("91", phone));
        login.country_code = "91";
        login.user_phone = phone;
        done.set(null);
        repository.login(login, new ApiResult.ApiCallback<ResponseResult.Complete>() {
            @Override
            public void onSuccess(ResponseResult.Complete complete) {
                done.set(complete);
            }
        });
        await(() -> done.get() != null);
        return onDisk(() -> SyroTixDatabase.getInstance().userDao().getUser());
    }

    /** Waits until every work of the unique chain has finished. */
    public static List<WorkInfo> awaitChain(String name) throws Exception {
        AtomicReference<List<WorkInfo>> infos = new AtomicReference<>();
        try {
            await(() -> {
                infos.set(WorkManager.getInstance().getWorkInfosForUniqueWork(name).get());
                for (WorkInfo info : infos.get()) {
                    if (!info.getState().isFinished()) return false;
                }
                return !infos.get().isEmpty();
            });
        } catch (AssertionError e) {
            throw new AssertionError("unfinished: " + infos.get());
        }
        return infos.get();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static <T> T onDisk(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<>(read);
        AppExecutors.getInstance().getDiskIO().execute(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
