package app.login;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.binding;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import app.databinding.PhoneOtpFragmentBinding;
import app.databinding.PhoneVerifyFragmentBinding;
import app.syrotix.util.AppUtils;
import backend.BackendServer;

/** Steps the account tests share: waiting on the app, reading its screens, and a logged-in user. */
public final class Account {

    public static final String CC = "+91";

    private Account() {
    }

    public static int storedUsers() throws Exception {
        return onDisk(() -> SyroTixDatabase.getInstance().appStateDao().count());
    }

    /** The activity the app's stored state opens, or the one an intent names, set up. */
    public static <A extends Activity> A open(Class<A> type, int appState, Intent intent) throws Exception {
        onDisk(() -> null); // the app's start-up check of the stored state runs first
        AppUtils.putPrefInt("app_state_prefrences", appState);
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Fragment shown(FragmentActivity activity, int container) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the toasts shown so far: the app's snackbar. */
    public static String toasts() {
        StringBuilder text = new StringBuilder();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) collect(toast.getView(), text);
        return text.toString();
    }

    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    /** Phone entry: the number typed, sent and confirmed in the dialog. */
    public static void enterPhone(FragmentActivity login, String phone) throws Exception {
        PhoneVerifyFragmentBinding b = binding(shown(login, R.id.fl_login_container));
        b.phoneInput.setText(phone);
        login.findViewById(R.id.bt_send_otp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The OTP step: the code typed and submitted. */
    public static void submitCode(FragmentActivity login, String code) throws Exception {
        PhoneOtpFragmentBinding b = binding(shown(login, R.id.fl_login_container));
        b.otpInput.setText(code);
        login.findViewById(R.id.bt_verify_otp).performClick();
    }

    /** From phone entry through the code the stand-in sent, until the login flow moves on. */
    public static Fragment logInFrom(FragmentActivity login, BackendServer backend, String phone) throws Exception {
        enterPhone(login, phone);
        await(() -> shown(login, R.id.fl_login_container) instanceof OtpVerificationFragment);
        submitCode(login, backend.otpFor(CC, phone));
        await(() -> !(shown(login, R.id.fl_login_container) instanceof OtpVerificationFragment)
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shown(login, R.id.fl_login_container);
    }

    /**
     * A registered user with a place, logged in through the app's view model with the code the
     * stand-in sent, as the app is left after login.
     */
    public static UserAccountViewModel loggedIn(BackendServer backend, String phone) throws Exception {
        backend.addUser(CC, phone, "Asha", "asha@example.com", "Home");
        UserAccountViewModel viewModel = UserAccountViewModel.getInstance(RuntimeEnvironment.getApplication());
        // A new model's own first load (no user stored: all fields reset) lands before the phone is typed.
        onDisk(() -> null);
        shadowOf(Looper.getMainLooper()).idle();
        viewModel.countryCode.set(CC);
        viewModel.phone.set(phone);
        viewModel.verifyCode(CC, phone, new api.ApiResult.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }
        });
        await(() -> backend.otpFor(CC, phone) != null);
        viewModel.status.set(0);
        viewModel.prepareLogin(RuntimeEnvironment.getApplication(), new LoginApi<>("OTP", backend.otpFor(CC, phone)));
        await(() -> viewModel.status.get() == 2);
        return viewModel;
    }
}
