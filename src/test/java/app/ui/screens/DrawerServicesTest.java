/*
 * Exercises the drawer's About, Contact us, Feedback and Notifications screens. Each test starts
 * from a logged-in user with one place on the test backend and a Dashboard. It opens a
 * DrawerActivity either from the intent a Dashboard item started or from a ready-made intent, then
 * reads the fragment placed in its container. Sent messages are checked through the backend's
 * message list, and links through the next started activity.
 */
package app.ui.screens;

import static app.login.Account.shown;
import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.binding;
import static com.dratalor.syrotix.ui.TestSession.find;
import static com.dratalor.syrotix.ui.TestSession.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.databinding.AboutPageBinding;
import app.databinding.FeedbackFragmentBinding;
import app.databinding.TalkToUsBinding;

/**
 * J14–J17, the drawer's service screens reached from the Dashboard (and the push message's
 * feedback intent), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerServicesTest {

    private TestSession session;
    private Dashboard dashboard;

    @Before
    public void start() throws Exception {
        // Logs in, adds a place on the backend, then logs in again, so the Dashboard below is
        // built with the place already present.
        session = new TestSession("9800000014");
        session.login();
        session.serverPlace("Home");
        session.login();
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    @After
    public void stop() {
        session.stop();
    }

    private Fragment open(Intent intent) {
        // Returns the fragment shown in fl_drawer_items_container once the activity has gone
        // through setup.
        return shown(Robolectric.buildActivity(DrawerActivity.class, intent).setup().get(), R.id.fl_drawer_items_container);
    }

    private Fragment openFromDashboard(int view) {
        // The click makes the Dashboard start DrawerActivity; started fetches that intent, so its
        // extras decide which screen is shown.
        dashboard.findViewById(view).performClick();
        return open(started(dashboard, DrawerActivity.class));
    }

    private JsonObject lastMessage(String kind) {
        List<JsonObject> messages = session.backend.messages();
        // Is null when nothing has been sent yet.
        JsonObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        // Only the newest message is checked, so a later message of another kind makes this return
        // null even when an older one matches.
        return last != null && kind.equals(last.get("kind").getAsString()) ? last : null;
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() throws Exception {
        AboutFragment about = (AboutFragment) openFromDashboard(R.id.tv_about);
        AboutPageBinding views = binding(about);
        // Only the " - 1.0" suffix is checked, not the text before it.
        assertTrue(views.versionText.getText().toString().endsWith(" - 1.0"));
        views.privacyButton.performClick();
        Intent link = shadowOf(about.requireActivity()).getNextStartedActivity();
        // The privacy button is expected to start another activity carrying the privacy-policy
        // address, rather than show the policy inside the app.
        assertEquals("https://www.vendor.example/privacy-policy", link.getDataString());
    }

    @Test
    public void contactUsSendsMessage() throws Exception {
        ContactUsFragment contact = (ContactUsFragment) openFromDashboard(R.id.nav_talk_to_us);
        TalkToUsBinding views = binding(contact);
        views.subjectInput.setText("Fan noise");
        views.messageInput.setText("The hall fan hums.");
        views.submitButton.performClick();
        // The message is sent asynchronously, so the test waits for it before reading its content.
        await(() -> lastMessage("contactus") != null);
        assertTrue(lastMessage("contactus").get("content").getAsString().contains("Fan noise"));
    }

    @Test
    public void feedbackFromPushIntentCarriesTicket() throws Exception {
        FeedbackFragment feedback = (FeedbackFragment) open(
                FeedbackFragment.createIntent(RuntimeEnvironment.getApplication(), "T1001"));
        FeedbackFragmentBinding views = binding(feedback);
        views.ratingBar.setRating(4);
        views.commentInput.setText("Quick visit");
        views.submitButton.performClick();
        await(() -> lastMessage("feedback") != null);
        String sent = lastMessage("feedback").get("content").getAsString();
        // The rating of 4 is expected to be serialized as a JSON number, "rating":4.
        assertTrue(sent, sent.contains("\"rating\":4") && sent.contains("T1001") && sent.contains("Quick visit"));
    }

    @Test
    public void notificationsListAndOpen() throws Exception {
        session.backend.addNotification(session.user.getId(), "Rate us", "Ticket T2002", "feedback", "T2002");
        // The second notification's last argument is a link; the first one's is a ticket id.
        session.backend.addNotification(session.user.getId(), "Offer", "New fans", "info", "https://vendor.example/offer");
        Fragment notifications = openFromDashboard(R.id.nav_notifications);
        Activity drawer = notifications.requireActivity();
        RecyclerView list = find(notifications.getView(), RecyclerView.class);
        // Rows bind asynchronously, so the test awaits until both are in the list.
        await(() -> list.getChildCount() == 2);
        // Row 1 is the notification added second, so the list keeps the order they were added;
        // clicking it opens the link in another activity.
        list.getChildAt(1).performClick();
        assertEquals("https://vendor.example/offer", shadowOf(drawer).getNextStartedActivity().getDataString());
        list.getChildAt(0).performClick();
        // The feedback row swaps the drawer's own container to a FeedbackFragment instead of
        // starting an activity.
        Fragment shown = shown((DrawerActivity) drawer, R.id.fl_drawer_items_container);
        assertTrue(String.valueOf(shown), shown instanceof FeedbackFragment);
    }
}
