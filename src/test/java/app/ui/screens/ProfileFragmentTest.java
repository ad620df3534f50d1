package app.ui.screens;

import static app.login.Account.CC;
import static com.dratalor.syrotix.ui.TestSession.binding;
import static app.login.Account.loggedIn;
import static app.login.Account.open;
import static app.login.Account.shown;
import static app.login.Account.storedUsers;
import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.databinding.ChangePhoneBinding;
import app.databinding.ChangePhoneOtpBinding;
import app.databinding.FragmentUserProfileBinding;
import app.login.Account;
import app.syrotix.util.AppUtils;
import screens.OptionsFragment;

/** The account screens DrawerActivity hosts: profile (30000) and change of number (30001, 30002). */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private TestSession session;

    @Before
    public void start() throws Exception {
        session = new TestSession("0000000000");
    }

    @After
    public void stop() {
        session.stop();
    }

    private DrawerActivity drawer(int fragmentId) throws Exception {
        return open(DrawerActivity.class, 20000, new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra("fragment_id", fragmentId));
    }

    private String serverUser(String phone, String key) {
        return session.backend.userByPhone(CC, phone).get(key).getAsString();
    }

    @Test
    public void profileSavesNameAndEmailAsksForVerificationAndLogsOut() throws Exception {
        loggedIn(session.backend, "9876500021");
        DrawerActivity drawer = drawer(30000);
        FragmentUserProfileBinding profile = binding(shown(drawer, R.id.fl_drawer_items_container));
        await(() -> "Asha".contentEquals(profile.userNameInput.getText()));
        shadowOf(drawer).clickMenuItem(R.id.edit_user);
        profile.userNameInput.setText("Asha K");
        profile.emailInput.setText("asha.k@example.com");
        shadowOf(drawer).clickMenuItem(R.id.save_edited_user);
        await(() -> "asha.k@example.com".equals(serverUser("9876500021", "user_email")));
        assertEquals("Asha K", serverUser("9876500021", "user_name"));

        profile.editHintText.performClick();
        await(() -> session.backend.messages().size() == 1);
        assertEquals("asha.k@example.com", session.backend.messages().get(0).get("content").getAsString());

        profile.logoutButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        await(() -> storedUsers() == 0);
        await(() -> AppUtils.getPrefInt("app_state_prefrences", 0) == 1001);
        // Firebase's token deletion needs Play services, which this host lacks: the app falls back
        // to the system wipe instead of opening login itself.
        ActivityManager am = (ActivityManager) drawer.getSystemService(Context.ACTIVITY_SERVICE);
        await(() -> shadowOf(am).isApplicationUserDataCleared());
    }

    /** A new number, its OTP step, then PATCH with the old and new numbers. */
    @Test
    public void changePhoneMovesTheAccountToTheNewNumber() throws Exception {
        loggedIn(session.backend, "9876500031");
        DrawerActivity drawer = drawer(30001);
        ChangePhoneOtpBinding otp = binding(codeTyped(drawer, "9876500032"));
        otp.btnVerify.performClick();
        await(() -> shown(drawer, R.id.fl_drawer_items_container) instanceof ProfileFragment);
        assertEquals("Asha", serverUser("9876500032", "user_name"));
        assertNull(session.backend.userByPhone(CC, "9876500031"));
        assertEquals("9876500032", onDisk(() -> SyroTixDatabase.getInstance().userDao().getUser()).getPhone());
    }

    /** Edit in the confirm dialog unlocks the number; after the screen stops and starts, the shown number is sent. */
    @Test
    public void changePhoneEditAndReturnKeepTheShownNumber() throws Exception {
        loggedIn(session.backend, "9876500051");
        DrawerActivity drawer = drawer(30001);
        ChangePhoneBinding change = submit(shown(drawer, R.id.fl_drawer_items_container), "9876500052");
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_button).performClick();
        assertTrue(change.phoneNumberInput.isEnabled());
        change.phoneNumberInput.setText("9876500053");
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(drawer);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(drawer);
        change.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+91 9876500053", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_number)).getText().toString());
    }

    /** Leaving the change of number before the server answers keeps the app running. */
    @Test
    public void changePhoneLeftBeforeTheReply() throws Exception {
        loggedIn(session.backend, "9876500061");
        DrawerActivity drawer = drawer(30001);
        Fragment changing = shown(drawer, R.id.fl_drawer_items_container);
        submit(changing, "9876500062");
        leaveBeforeTheReply(drawer, changing, ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        await(() -> session.backend.otpFor(CC, "9876500062") != null);
        long replied = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > replied);
    }

    /** Leaving the code screen before the server answers: the number is still changed and stored. */
    @Test
    public void changePhoneCodeLeftBeforeTheReply() throws Exception {
        loggedIn(session.backend, "9876500071");
        DrawerActivity drawer = drawer(30001);
        Fragment code = codeTyped(drawer, "9876500072");
        leaveBeforeTheReply(drawer, code, ((ChangePhoneOtpBinding) binding(code)).btnVerify);
        await(() -> "9876500072".equals(onDisk(() -> SyroTixDatabase.getInstance().userDao().getUser()).getPhone()));
        long replied = System.currentTimeMillis() + 1000; // the screen hears of it after the store
        await(() -> System.currentTimeMillis() > replied);
    }

    /** Submits the new number, confirms it and types the code the backend sent to it; returns the code screen. */
    private Fragment codeTyped(DrawerActivity drawer, String number) throws Exception {
        submit(shown(drawer, R.id.fl_drawer_items_container), number);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        await(() -> shown(drawer, R.id.fl_drawer_items_container) instanceof OptionsFragment);
        Fragment code = shown(drawer, R.id.fl_drawer_items_container);
        ChangePhoneOtpBinding otp = binding(code);
        otp.etOtp.setText(session.backend.otpFor(CC, number));
        return code;
    }

    /** Clicks the button and leaves its screen while the backend stand-in holds its reply back. */
    private void leaveBeforeTheReply(DrawerActivity drawer, Fragment screen, View button) throws Exception {
        synchronized (session.backend) { // the stand-in answers once the screen is gone
            button.performClick();
            drawer.onBackPressed();
            await(() -> screen.getContext() == null);
        }
    }

    /** Types the number on the change-of-number screen and submits it; its confirm dialog is then the latest. */
    private static ChangePhoneBinding submit(Fragment screen, String number) throws Exception {
        ChangePhoneBinding change = binding(screen);
        change.phoneNumberInput.setText(number);
        change.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return change;
    }

    /** The token from login goes with each call; once the server calls it stale (498) the data is wiped. */
    @Test
    public void expiredSessionWipesTheAccount() throws Exception {
        loggedIn(session.backend, "9876500041");
        DrawerActivity drawer = drawer(30000);
        FragmentUserProfileBinding profile = binding(shown(drawer, R.id.fl_drawer_items_container));
        session.backend.expireToken(session.backend.userByPhone(CC, "9876500041").get("user_id").getAsString());
        profile.editHintText.performClick();
        await(() -> Account.toasts().contains("Session Expired"));
        await(() -> storedUsers() == 0);
    }
}
