package app.network;

import static app.login.Account.storedUsers;
import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertEquals;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.TestSession;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private static final String PHONE = "9876543210";

    private TestSession session;

    @Before
    public void startBackend() throws Exception {
        session = new TestSession(PHONE);
    }

    @After
    public void stopBackend() {
        session.stop();
    }

    /**
     * Login through the app's repository stores the user; the session token then goes with every
     * call, and a stale one (HTTP 498) logs the user out and wipes the stored data.
     */
    @Test
    public void loginStoresUserAndExpiredSessionLogsOut() throws Exception {
        session.login();
        User stored = onDisk(() -> SyroTixDatabase.getInstance().userDao().getUser());
        assertEquals(PHONE, stored.getPhone());

        String userId = stored.getId();
        assertEquals(200, (int) ApiServiceProvider.getService().getNotifications(userId).execute().body().status);

        session.backend.expireToken(userId);
        assertEquals(498, ApiServiceProvider.getService().getNotifications(userId).execute().code());
        // The logout runs on the disk executor.
        await(() -> storedUsers() == 0);
    }

    /** A 429 (too many requests) still ends the call: the listener fails with the server's text. */
    @Test
    public void tooManyRequestsReachesTheListener() {
        String[] failure = new String[1];
        new ResponseCallback<Object>(new ResponseCallback.Listener<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(String errorMessage) {
                failure[0] = errorMessage;
            }
        }).onResponse(null, Response.error(429, ResponseBody.create(null, "slow down")));
        assertEquals("slow down", failure[0]);
    }
}
