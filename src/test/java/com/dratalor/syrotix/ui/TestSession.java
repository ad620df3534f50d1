package com.dratalor.syrotix.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.PlaceApi;
import com.dratalor.syrotix.data.source.remote.responsepojo.ResponseResult;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiResult;
import app.network.ApiServiceProvider;
import app.repo.UserRepository;
import app.syrotix.util.AppExecutors;
import backend.BackendServer;

/**
 * Test helper: the backend stand-in on loopback, WorkManager as its initializer provider would
 * start it (Robolectric runs no content providers), and a user logged in through the app's
 * UserRepository with the prefs the login screens write.
 */
public final class TestSession {

    public static final String CC = "91";
    public final BackendServer backend;
    /** The phone logging in; a test may switch it to log in as another user. */
    public String phone;
    public User user;

    public TestSession(String phone) throws Exception {
        this.phone = phone;
        backend = new BackendServer().start();
        Application app = RuntimeEnvironment.getApplication();
        // A validated network, as WorkManager's connected-network constraint asks; its trackers
        // are static and would keep an earlier test's ConnectivityManager.
        Trackers.setInstance(null);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        onDisk(() -> {
            SyroTixDatabase.getInstance().clearAllTables();
            return null;
        });
    }

    /** Logs in (again) by OTP: the server's user, places, guests and devices come down. */
    public User login() throws Exception {
        UserRepository repository = UserRepository.getInstance(SyroTixDatabase.getInstance());
        AtomicReference<Object> sent = new AtomicReference<>();
        repository.verifyOtp(CC, phone, new ApiResult.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                sent.set(result);
            }
        });
        await(() -> sent.get() != null);
        LoginApi<String> login = new LoginApi<>("OTP", backend.otpFor(CC, phone));
        login.country_code = CC;
        login.user_phone = phone;
        AtomicReference<ResponseResult.Complete> done = new AtomicReference<>();
        repository.login(login, new ApiResult.ApiCallback<ResponseResult.Complete>() {
            @Override
            public void onSuccess(ResponseResult.Complete complete) {
                done.set(complete);
            }
        });
        await(() -> done.get() != null);
        user = done.get().user;
        app.syrotix.util.AppUtils.putPrefString("key_user_id", user.getId());
        app.syrotix.util.AppUtils.putPrefInt("app_state_prefrences", 20000);
        // as a fresh process's account model reads it
        UserAccountViewModel account = UserAccountViewModel.getInstance(RuntimeEnvironment.getApplication());
        account.loadUser();
        await(() -> account.user.get() != null && user.getId().equals(account.user.get().getId()));
        return user;
    }

    /** A place made on the server (as another phone of this user would); returns its id. */
    public String serverPlace(String name) throws Exception {
        return ApiServiceProvider.getService().createPlace(user.getId(),
                new PlaceApi(name, name + " Road", null, null, "Pune", "Maharashtra", "411001"))
                .execute().body().result.place.getPlaceId();
    }

    public void stop() {
        backend.stop();
    }

    /** The Dashboard opened, once it shows the selected place. */
    public static Dashboard dashboard(String placeName) throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        TextView shown = dashboard.findViewById(R.id.tv_selected_place);
        await(() -> placeName.equals(shown.getText().toString()));
        return dashboard;
    }

    /** The next activity of this class that from started (others, e.g. permission requests, are skipped), or null. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null)
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
        return null;
    }

    /** The binding a fragment keeps in its "binding" field (its views, as the screen holds them). */
    @SuppressWarnings("unchecked")
    public static <T> T binding(androidx.fragment.app.Fragment fragment) throws Exception {
        java.lang.reflect.Field field = fragment.getClass().getDeclaredField("binding");
        field.setAccessible(true);
        return (T) field.get(fragment);
    }

    /** The first view of the type under view, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The input showing this hint, as the user finds it. */
    public static EditText field(Activity activity, String hint) {
        EditText found = field(activity.getWindow().getDecorView(), hint);
        if (found == null) throw new AssertionError("no field " + hint);
        return found;
    }

    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        return null;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs a read on the app's disk executor, as the app's stores do. */
    public static <T> T onDisk(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<>(read);
        AppExecutors.getInstance().getDiskIO().execute(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
