package app.ui.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.LaunchActivity;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.installation.InstallationActivity;
import com.dratalor.syrotix.ui.login.LoginActivity;

import network.NetworkUtils;

/**
 * A base AppCompatActivity for all the sub classes to inherit.
 * It handles the login redirect, transitions and the connectivity receiver.
 */
public abstract class BaseActivity extends AppCompatActivity {


    private static final String TAG = "a";
    /**
     * Constant for no animation while replacing the fragment.
     */
    public static int TRANSITION_NONE;
    /**
     * Constant for Forward animation while replacing the fragment.
     */
    public static int TRANSITION_FORWARD = 1;
    /**
     * Constant for Backward animation while replacing the fragment.
     */
    public static int TRANSITION_BACK = 2;
    /**
     * Constant for Upward animation while replacing the fragment.
     */
    public static int TRANSITION_UP = 3;
    /**
     * Constant for Downward animation while replacing the fragment.
     */
    public static int TRANSITION_DOWN = 4;

    /**
     * True between onResume and onPause, and set after the superclass call in both; subclasses can
     * read it to tell whether the activity is in the foreground.
     */
    protected boolean resumed = false;
    private NetworkUtils connectivityReceiver;

    // Activities and app states that may be shown without redirecting to login
    private boolean isExemptFromLogin(int appState) {
        // State 20000, the login and installation screens, and a drawer opened with fragment id
        // 20001 skip the login redirect; a missing fragment_id extra reads as 30007, which never
        // matches 20001.
        return (appState == 20000
                || this instanceof LoginActivity
                || (this instanceof InstallationActivity)
                || (this instanceof DrawerActivity && 20001 == getIntent().getIntExtra("fragment_id", 30007)));
    }

    /**
     * Finish current activity with specified entry or exit transition
     *
     * @param transition entry or exit transition
     */
    public void finishWithTransition(int transition) {
        // overridePendingTransition applies to the finish just before it, so this order is kept;
        // only DOWN and BACK set an exit animation, and any other value keeps the default one.
        finish();
        if (transition == TRANSITION_DOWN) {
            overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
        } else if (transition == TRANSITION_BACK) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Replace fragment into the container with transition
     *
     * @param fragment    - The fragment to be added.
     * @param containerId - The identifier of the container in whose fragment is to be added.
     * @param transition  - Transition animation to be used.
     */
    protected void replaceFragmentWithTransition(Fragment fragment, int containerId, int transition) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // TRANSITION_NONE has no initializer, so it holds 0 unless reassigned; values matching no
        // constant add no custom animation.
        if (transition != TRANSITION_NONE) {
            if (transition == TRANSITION_FORWARD) {
                transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            } else if (transition == TRANSITION_BACK) {
                transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
            } else if (transition == TRANSITION_UP) {
                transaction.setCustomAnimations(R.anim.top_in, R.anim.bottom_out);
                transaction.setPrimaryNavigationFragment(fragment);
            } else if (transition == TRANSITION_DOWN) {
                transaction.setCustomAnimations(R.anim.bottom_in, R.anim.top_out);
            }
        }
        transaction.replace(containerId, fragment);

        transaction.commit();
    }

    /**
     * Replace fragment into the container
     *
     * @param fragment    - The fragment to be added.
     * @param containerId - The identifier of the container in whose fragment is to be added.
     */
    protected void replaceFragment(Fragment fragment, int containerId){
        // Passes 0, the default value of TRANSITION_NONE, so no custom animation is set.
        replaceFragmentWithTransition(fragment, containerId, 0);
    }

    /**
     * Start new activity with the incoming intent and specified transition
     *
     * @param intent     The description of the activity to start
     * @param transition transition for for starting activity
     */
    public void startActivityWithTransition(Intent intent, int transition) {
        // Only FORWARD and UP set an enter animation; any other value starts the activity with the
        // default transition.
        startActivity(intent);
        if (transition == TRANSITION_FORWARD) {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (transition == TRANSITION_UP) {
            overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
        }
    }

    /**
     * Redirects to login when the stored app state requires it. Otherwise restarts from the launch
     * screen after a process kill, or registers the connectivity receiver.
     *
     * @param savedInstanceState - If the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When nothing is stored the state reads as 10000, which is not exempt, so every screen
        // except the exempt ones redirects to login.
        int appState = AppUtils.getPrefInt("app_state_prefrences", 10000);
        if (!isExemptFromLogin(appState)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return
            // past the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // Login fades in and this screen gets no exit animation.
            overridePendingTransition(android.R.anim.fade_in, 0);
        } else {
            // Dashboard is the only screen allowed to restore from a saved bundle; any other
            // screen is replaced and finished.
            if (!(this instanceof Dashboard) && savedInstanceState != null) {
                // on application resumed after a kill. Defaulting to dashboard
                Intent intent = new Intent(this, LaunchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                AppLog.debug(TAG, "App resumed after a kill. Open Dashboard.");
                finish();
            } else {
                // The receiver is created only in this branch, so it stays null whenever this
                // activity redirected or restarted.
                connectivityReceiver = new NetworkUtils();
                registerReceiver(connectivityReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips activities that never registered; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

}
