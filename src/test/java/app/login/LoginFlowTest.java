/*
 * Runs LoginActivity against a BackendServer that is started before and stopped after each test.
 * Each test opens the activity through Account.open with a stored app state, then steps through
 * the fragments shown in fl_login_container. The tests cover the onboarding pages, which phone
 * numbers request a code, OTP login and what it stores, the wrong-code, SMS and resend paths, and
 * where a user with no place is sent. The Account helpers type numbers, submit codes read from the
 * backend's otpFor, and use await to wait until the container shows the next fragment.
 */
package app.login;

import static app.login.Account.CC;
import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static com.dratalor.syrotix.ui.TestSession.binding;
import static app.login.Account.logInFrom;
import static app.login.Account.next;
import static app.login.Account.open;
import static app.login.Account.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dratalor.syrotix.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.installation.InstallationActivity;
import com.dratalor.syrotix.ui.login.LoginActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.databinding.GettingStartedBinding;
import app.databinding.PhoneOtpFragmentBinding;
import app.databinding.PhoneVerifyFragmentBinding;
import app.syrotix.util.AppUtils;
import backend.BackendServer;

/** The login flow in LoginActivity against the backend stand-in: onboarding, phone, OTP, routing. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * A fresh backend per test, so users and codes from one test never reach another.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void onboardingPagesLeadToPhoneEntry() throws Exception {
        // With app state 10000 the container shows the getting-started binding: two clicks reach
        // the last page, where the label reads get_started, and a third click moves to phone
        // entry.
        LoginActivity login = open(LoginActivity.class, 10000, null);
        GettingStartedBinding intro = binding(shown(login, R.id.fl_login_container));
        intro.ownerButton.performClick();
        intro.ownerButton.performClick();
        assertEquals(login.getString(R.string.get_started), intro.ownerButton.getText().toString());
        intro.ownerButton.performClick();
        assertTrue(shown(login, R.id.fl_login_container) instanceof PhoneNumberFragment);
    }

    /** Only a number of ten digits or more with the Indian code asks for an OTP. */
    @Test
    public void phoneEntrySendsOnlyAValidIndianNumber() throws Exception {
        // With app state 10001 the container opens directly on phone entry.
        LoginActivity login = open(LoginActivity.class, 10001, null);
        PhoneVerifyFragmentBinding phone = binding(shown(login, R.id.fl_login_container));
        // Nine digits: no code is requested, so otpFor stays null.
        Account.enterPhone(login, "987654321");
        assertNull(backend.otpFor(CC, "987654321"));
        // Switching the picker to code 1 shows the non-Indian message; even ten digits then
        // request no code, and phone entry stays.
        phone.countryPicker.setCountryForPhoneCode(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Account.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.non_indian_message)));
        Account.enterPhone(login, "9876543210");
        assertNull(backend.otpFor("+1", "9876543210"));
        assertTrue(shown(login, R.id.fl_login_container) instanceof PhoneNumberFragment);
        // Back on code 91 the same number is sent; the test waits for the OTP screen before
        // checking that the code has four digits.
        phone.countryPicker.setCountryForPhoneCode(91);
        Account.enterPhone(login, "9876543210");
        await(() -> shown(login, R.id.fl_login_container) instanceof OtpVerificationFragment);
        assertTrue(backend.otpFor(CC, "9876543210").matches("\\d{4}"));
    }

    /** The typed code logs in; a registered user with a place goes to the Dashboard with everything stored. */
    @Test
    public void codeLogsInAndStoresTheAccount() throws Exception {
        // Registered with a place name, so login goes straight to the Dashboard; the returned id
        // is checked against the stored user and guest.
        String userId = backend.addUser(CC, "9876500002", "Asha", "asha@example.com", "Home");
        LoginActivity login = open(LoginActivity.class, 10001, null);
        logInFrom(login, backend, "9876500002");
        // next() takes the activity the login started, which must be the Dashboard.
        assertEquals(Dashboard.class.getName(), next().getComponent().getClassName());
        SyroTixDatabase db = SyroTixDatabase.getInstance();
        assertEquals(userId, onDisk(() -> db.userDao().getUser()).getId());
        // App state 20000 is stored on reaching the Dashboard, the same value the last test checks
        // after its dashboard button.
        assertEquals(20000, AppUtils.getPrefInt("app_state_prefrences", 0));
        Place home = onDisk(() -> db.placeDao().getAllPlaces()).get(0);
        assertEquals("Home", home.getName());
        // The owner is stored as the first guest of their own place, and the first stored device
        // is named Fan.
        assertEquals(userId, onDisk(() -> db.guestDao().getGuestsByPlace(home.getPlaceId())).get(0).getUserId());
        assertEquals("Fan", onDisk(() -> db.deviceDao().getAllDevices()).get(0).getName());
    }

    /** A wrong code is refused and said so; the SMS fills the code; resend sends a new one and counts down. */
    @Test
    public void otpScreenRefusesWrongCodeReadsSmsAndResends() throws Exception {
        LoginActivity login = open(LoginActivity.class, 10001, null);
        Account.enterPhone(login, "9876500005");
        await(() -> shown(login, R.id.fl_login_container) instanceof OtpVerificationFragment);
        String code = backend.otpFor(CC, "9876500005");
        // Picks a code certain to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        Account.submitCode(login, code.equals("0000") ? "1111" : "0000");
        // The refusal is read from the text of the toasts' views, and the OTP screen stays in
        // place.
        await(() -> Account.toasts().contains("Invalid OTP"));
        assertTrue(shown(login, R.id.fl_login_container) instanceof OtpVerificationFragment);

        PhoneOtpFragmentBinding otp = binding(shown(login, R.id.fl_login_container));
        login.findViewById(R.id.resend_otp).performClick();
        // Resend clears the typed code, so an empty field shows that the resend was handled.
        await(() -> otp.otpInput.getText().length() == 0);
        // After three seconds of looper time the countdown has started but not finished, so it
        // lies strictly between 0 and 30.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        int left = UserAccountViewModel.getInstance(login.getApplication()).resendCountdown.get();
        assertTrue(left > 0 && left < 30);

        // Play services, which this host lacks, reports the SMS retriever started.
        Method ready = OtpVerificationFragment.class.getDeclaredMethod("onSmsRetrieverReady", Task.class);
        ready.setAccessible(true);
        ready.invoke(shown(login, R.id.fl_login_container), Tasks.forResult(null));
        // The broadcast carries the SMS_RETRIEVED action, a success status and a message holding
        // the current code; the next wait shows that the code was taken from it and the login
        // moved on.
        login.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", Status.RESULT_SUCCESS)
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE",
                        "<#> " + backend.otpFor(CC, "9876500005") + " is your code"),
                "com.google.android.gms.auth.api.phone.permission.SEND");
        // A new user, with no name or e-mail (status 3), goes on to registration.
        await(() -> shown(login, R.id.fl_login_container) instanceof login.LoginFragment);
        // Registration shows the number and "Use another number" goes back to phone entry.
        assertEquals("9876500005", ((TextView) login.findViewById(R.id.et_phone_number)).getText().toString());
        login.findViewById(R.id.tv_reset_auth).performClick();
        await(() -> shown(login, R.id.fl_login_container) instanceof PhoneNumberFragment);
    }

    /** A registered user with no place (status 4) gets login success: installation or Dashboard. */
    @Test
    public void loginSuccessOpensInstallationOrDashboard() throws Exception {
        // A null place name gives a registered user with no place, who reaches
        // LoginSuccessFragment instead of the Dashboard.
        backend.addUser(CC, "9876500006", "Ravi", "ravi@example.com", null);
        LoginActivity login = open(LoginActivity.class, 10001, null);
        assertTrue(logInFrom(login, backend, "9876500006") instanceof LoginSuccessFragment);
        login.findViewById(R.id.bt_installation).performClick();
        // The installation button starts InstallationActivity with fragment_id 50000 in its
        // extras.
        Intent installation = next();
        assertEquals(InstallationActivity.class.getName(), installation.getComponent().getClassName());
        assertEquals(50000, installation.getIntExtra("fragment_id", 0));
        // The dashboard button starts the Dashboard and stores app state 20000, the same value a
        // direct login stores.
        login.findViewById(R.id.bt_dashboard).performClick();
        assertEquals(Dashboard.class.getName(), next().getComponent().getClassName());
        assertEquals(20000, AppUtils.getPrefInt("app_state_prefrences", 0));
    }
}
