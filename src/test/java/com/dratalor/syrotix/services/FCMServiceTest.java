/*
 * Tests FCMService through its two callbacks, onNewToken and onMessageReceived. The first test
 * logs in against the backend in TestSession, checks that a "sync" command pushes the new token to
 * the server through the OTSync work chain, and checks that logout clears the stored id. The
 * second test opens a Dashboard and sends notification, "feedback" and other data messages. It
 * checks the notifications shown, their content intents, and the screen the Dashboard starts.
 */
package com.dratalor.syrotix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.syrotix.util.AppUtils;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.work.WorkChainsTest.awaitChain;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    /** A new token is kept, goes up with the sync that a "sync" message starts, and logout drops it. */
    @Test
    public void syncMessageSendsTheNewTokenAndLogoutClearsIt() throws Exception {
        TestSession session = new TestSession("9876500002");
        try {
            session.login();
            FCMService service = Robolectric.setupService(FCMService.class);
            // The token is only stored here; it reaches the server with the sync that the next
            // message starts.
            service.onNewToken("token-2");
            service.onMessageReceived(new RemoteMessage.Builder("sender").addData("cmd", "sync").build());
            awaitChain("OTSync");
            // The backend's user record now carries the token, which proves the OTSync chain ran
            // to completion.
            assertEquals("token-2", session.backend.userByPhone("91", "9876500002").get("fcm_token").getAsString());

            AppUtils.logout(true);
            // Logout clears the id asynchronously, hence the polling wait.
            await(() -> AppUtils.getFcmId() == null);
        } finally {
            session.stop();
        }
    }

    /**
     * A notification message shows a notification that opens the Dashboard; a "feedback" message
     * opens the feedback screen for its ticket through the Dashboard's receiver, and its
     * notification opens the same screen.
     */
    @Test
    public void notificationAndFeedbackMessages() throws Exception {
        // Only the constructor's setup is wanted (WorkManager and emptied tables), so the backend
        // is stopped at once.
        new TestSession(null).stop(); // WorkManager started, no stored data
        // This stored state makes the app treat the user as logged in; LaunchActivityTest shows it
        // routing to the Dashboard.
        AppUtils.putPrefInt("app_state_prefrences", 20000);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops whatever the Dashboard started while opening, so the next started activity read
        // below comes from the feedback message.
        shadowOf(dashboard).clearNextStartedActivities();
        FCMService service = Robolectric.setupService(FCMService.class);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        Bundle payload = new Bundle();
        // These keys form the message's notification part: title, body and the flag set to "1".
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Offer");
        payload.putString("gcm.n.body", "New fans in stock");
        service.onMessageReceived(new RemoteMessage(payload));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Offer", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Dashboard.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("cmd", "feedback")
                .addData("ticket_id", "T1001").addData("notification_title", "Rate us")
                .addData("notification_message", "How did we do?").build());
        // The feedback message reaches the Dashboard's receiver through the main looper, so the
        // looper is run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(30008, opened.getIntExtra("fragment_id", 0));
        assertEquals("T1001", opened.getStringExtra("ticket_id"));
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // The order of the two notifications is not fixed, so the feedback one is picked by its
        // title.
        Notification feedback = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("Rate us") ? shown.get(0) : shown.get(1);
        assertEquals("T1001", shadowOf(feedback.contentIntent).getSavedIntent().getStringExtra("ticket_id"));

        // A data message without the notification fields adds no notification.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("cmd", "other").build());
        // Still two notifications, and no activity started.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }
}
