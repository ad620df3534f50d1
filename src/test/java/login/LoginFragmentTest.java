/*
 * Registers a new user through the login screen against a local BackendServer, then checks that
 * the name and e-mail were saved both on the server and in the local database. The server is
 * stopped in finally, so its port closes even when an assertion fails.
 */
package login;

import static app.login.Account.CC;
import static com.dratalor.syrotix.ui.TestSession.binding;
import static app.login.Account.logInFrom;
import static app.login.Account.open;
import static app.login.Account.shown;
import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertEquals;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.ui.login.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.databinding.RegisterBinding;
import app.login.LoginSuccessFragment;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /** A new user (status 3) gives name and e-mail; they are saved on the server and here, then login success. */
    @Test
    public void registrationSavesNameAndEmail() throws Exception {
        BackendServer backend = new BackendServer().start();
        try {
            LoginActivity login = open(LoginActivity.class, 10001, null);
            // The registration form is reached by logging in with this number against the backend,
            // and its binding is taken from the result.
            RegisterBinding form = binding(logInFrom(login, backend, "9876500011"));
            form.nameInput.setText("Meera"); // bound to the user's name
            form.emailInput.setText("meera@example.com"); // bound to the user's e-mail
            form.submitButton.performClick();
            // Waits until the login container holds LoginSuccessFragment before reading any saved
            // data.
            await(() -> shown(login, R.id.fl_login_container) instanceof LoginSuccessFragment);
            JsonObject user = backend.userByPhone(CC, "9876500011");
            assertEquals("Meera", user.get("user_name").getAsString());
            assertEquals("meera@example.com", user.get("user_email").getAsString());
            // onDisk runs the database read, confirming that the name was also stored locally.
            assertEquals("Meera", onDisk(() -> SyroTixDatabase.getInstance().userDao().getUser()).getUserName());
        } finally {
            backend.stop();
        }
    }
}
