package playservices;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks that Google Play services are present and up to date, handing on to the served
 * GoogleApiAvailability. A result of 0 (ConnectionResult.SUCCESS) means available.
 */
public class PlayServicesAvailability {

    private static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    public static PlayServicesAvailability getInstance() {
        return INSTANCE;
    }

    public int checkAvailability(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
    }

    /**
     * Asks the user to install, update or enable Play services where that can be resolved.
     */
    public void makeAvailable(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }
}
