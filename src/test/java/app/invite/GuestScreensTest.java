/*
 * Drives the guest screens end to end under Robolectric: a TestSession logs in a phone number,
 * creates a place on the backend and opens that place's Dashboard, whose drawer action starts
 * GuestActivity. The first test sends an invite whose name comes from a registered
 * ContentProvider. It checks that the invite lands both on the backend and in the local database,
 * that refusals show as toasts, and that the guest can be removed from the list tab. The second
 * test logs in as an invited guest and checks that the drawer action starts nothing. Both tests
 * set the session field, and stop() ends it after each one.
 */
package app.invite;

import static com.dratalor.syrotix.ui.TestSession.await;
import static com.dratalor.syrotix.ui.TestSession.dashboard;
import static com.dratalor.syrotix.ui.TestSession.find;
import static com.dratalor.syrotix.ui.TestSession.started;
import static com.dratalor.syrotix.ui.TestSession.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.requestpojo.InviteUserApi;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.guest.GuestActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.network.ApiServiceProvider;

/**
 * J12 and J13: the owner invites a guest from the Dashboard's drawer (the name comes from the
 * contacts), sees and removes the guest in the list tab; a guest can't manage guests.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestScreensTest {

    /**
     * Assigned at the start of each test; stop() ends whichever session that test created.
     */
    private TestSession session;

    @After
    public void stop() {
        session.stop();
    }

    /** The contacts app: every number belongs to Asha. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers every lookup, whatever the URI, selection or arguments, with one row holding
         * only the PhoneLookup display name column, so any invited number resolves to Asha.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Asha"});
            return cursor;
        }

        /**
         * Returning true from onCreate reports the provider as loaded; the write methods do
         * nothing because the tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Reads the guests the local database holds for a place through onDisk, as the other database
     * reads here do; the test compares this count with the backend's list.
     */
    private List<?> storedGuests(String placeId) throws Exception {
        return onDisk(() -> SyroTixDatabase.getInstance().guestDao().getGuestsByPlace(placeId));
    }

    @Test
    public void ownerInvitesListsAndRemovesGuest() throws Exception {
        // Grants READ_CONTACTS and registers Contacts under ContactsContract.AUTHORITY before the
        // session starts, so a lookup on the contacts URI reaches the provider above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        session = new TestSession("9800000012");
        session.login();
        // Login runs again after the place is created, so that this login sees Home before
        // dashboard("Home") opens it.
        String home = session.serverPlace("Home");
        session.login();
        Dashboard dashboard = dashboard("Home");

        dashboard.findViewById(R.id.nav_invite_user).performClick();
        // started returns the intent the drawer click started, and that intent builds the
        // GuestActivity under test; in the second test the same helper returns null.
        GuestActivity guests = Robolectric.buildActivity(GuestActivity.class, started(dashboard, GuestActivity.class)).setup().get();
        ((EditText) guests.findViewById(R.id.et_guest_phone)).setText("9800000112");
        guests.findViewById(R.id.bt_invite_user).performClick();
        // Two entries are expected because the owner already counts as a guest of the place
        // (LoginFlowTest stores the owner as the first guest), so the invite is at index 1; the
        // wait needs the backend and the local table to agree.
        await(() -> session.backend.guestsOf(home).size() == 2 && storedGuests(home).size() == 2);
        JsonObject guest = session.backend.guestsOf(home).get(1);
        // The test typed only the number, so the name Asha can only have come from the Contacts
        // provider.
        assertEquals("Asha", guest.get("name").getAsString());
        assertEquals("G", guest.get("type_of_user").getAsString());

        // the rules: an invited number and the owner's own number are refused on the phone
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the dialog shown after the successful invite appear; its positive button
        // closes it before the refusal cases run.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        // Each pair is a number and the toast text it must produce: first the number just invited,
        // then the owner's own number from the session.
        for (String[] refused : new String[][]{{"9800000112", "User Already Invited"}, {session.phone, "Already owner of this Place"}}) {
            ((EditText) guests.findViewById(R.id.et_guest_phone)).setText(refused[0]);
            guests.findViewById(R.id.bt_invite_user).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // find returns the first TextView inside the latest toast's view, which holds the
            // refusal text.
            assertEquals(refused[1], find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString());
        }
        // Neither refusal reached the backend: the count is still the owner plus Asha.
        assertEquals(2, session.backend.guestsOf(home).size());

        ((ViewPager) guests.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the page switch finish before the RecyclerView is looked up in the second
        // fragment the manager holds.
        RecyclerView list = find(
                guests.getSupportFragmentManager().getFragments().get(1).getView(), RecyclerView.class);
        // Two rows, matching the two guests; the row at index 1 is the invited guest, and its
        // ImageButton starts the removal.
        await(() -> list.getChildCount() == 2);
        find(list.getChildAt(1), ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the removal dialog; the wait then needs one guest, the owner, left on both the
        // backend and in the local table.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        await(() -> session.backend.guestsOf(home).size() == 1 && storedGuests(home).size() == 1);
    }

    @Test
    public void guestCannotManageGuests() throws Exception {
        session = new TestSession("9800000013");
        session.login();
        String home = session.serverPlace("Home");
        // The invite goes straight through the API service rather than the screens, so Ravi is a
        // guest of Home before the session switches numbers.
        ApiServiceProvider.getService().inviteGuest(session.user.getId(), home,
                new InviteUserApi("+91", "9800000113", "Ravi", "G")).execute();
        // Changing the phone and logging in again makes the session act as the invited guest.
        session.phone = "9800000113";
        session.login();
        Dashboard dashboard = dashboard("Home");
        dashboard.findViewById(R.id.nav_invite_user).performClick();
        // A null result means the drawer click started no GuestActivity for a guest.
        assertNull(started(dashboard, GuestActivity.class));
    }
}
