package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult;
import com.dratalor.syrotix.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiResult;
import app.repo.UserRepository;
import app.syrotix.util.AppExecutors;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private static final String CC = "91";
    private static final String PHONE = "9876543210";

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Login through the app's repository stores the user; the session token then goes with every
     * call, and a stale one (HTTP 498) logs the user out and wipes the stored data.
     */
    @Test
    public void loginStoresUserAndExpiredSessionLogsOut() throws Exception {
        UserRepository repository = UserRepository.getInstance(SyroTixDatabase.getInstance());
        AtomicReference<String> sent = new AtomicReference<>();
        repository.verifyOtp(CC, PHONE, new ApiResult.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                sent.set(result);
            }
        });
        await(() -> sent.get() != null);

        LoginApi<String> login = new LoginApi<>("OTP", backend.otpFor(CC, PHONE));
        login.country_code = CC;
        login.user_phone = PHONE;
        AtomicReference<ResponseResult.Complete> result = new AtomicReference<>();
        repository.login(login, new ApiResult.ApiCallback<ResponseResult.Complete>() {
            @Override
            public void onSuccess(ResponseResult.Complete complete) {
                result.set(complete);
            }
        });
        await(() -> result.get() != null);
        User stored = onDisk(() -> SyroTixDatabase.getInstance().userDao().getUser());
        assertEquals(PHONE, stored.getPhone());

        String userId = stored.getId();
        assertEquals(200, (int) ApiServiceProvider.getService().getNotifications(userId).execute().body().status);

        backend.expireToken(userId);
        assertEquals(498, ApiServiceProvider.getService().getNotifications(userId).execute().code());
        // The logout runs on the disk executor.
        long end = System.currentTimeMillis() + 10_000;
        while (onDisk(() -> SyroTixDatabase.getInstance().appStateDao().count()) != 0) {
            assertTrue("no logout", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static <T> T onDisk(java.util.concurrent.Callable<T> read) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(read);
        AppExecutors.getInstance().getDiskIO().execute(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
