package app.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import app.syrotix.util.AppUtils;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Data;
import com.dratalor.syrotix.ui.LaunchActivity;

import playservices.PlayServicesAvailability;
import androidx.core.view.ViewCompat;

/**
 * A base Fragment for all the sub classes to inherit the androidx Fragment.
 * It checks Play services, registers itself with the host and handles transitions.
 */
public abstract class BaseFragment extends Fragment {


    protected BackHandler host;

    /**
     * Any non-zero result calls makeAvailable with the same activity; only 0 counts as available.
     */
    public static void checkPlayServices(Activity activity) {
        PlayServicesAvailability googleAPI = PlayServicesAvailability.getInstance();
        int result = googleAPI.checkAvailability(activity);
        if (result != 0) {
            googleAPI.makeAvailable(activity);
        }
    }

    private void closeApp() {
        doNothing();
        // NEW_TASK with CLEAR_TASK leaves LaunchActivity as the only activity in the task; it
        // carries closeApp set to true.
        Intent intent = new Intent(requireActivity(), LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("closeApp", true);
        requireActivity().startActivity(intent);
    }

    // Fragment lifecycle callback: re-checks Play services
    @Override
    public void onResume() {
        super.onResume();
        checkPlayServices(getActivity());
    }

    // Fragment lifecycle callback: registers this fragment with the host
    @Override
    public void onStart() {
        super.onStart();
        // host is assigned only in onCreate, so this relies on onCreate having run first.
        host.registerFragment(BaseFragment.this);
    }

    public void showExitDialog() {
        Dialog d = AppUtils.createGenericDialog(requireActivity(), "EXIT", requireContext().getString(R.string.dialog_message), true,
                "YES", this::closeApp, "NO", null);
        d.show();
    }

    public void finishActivity(int transition) {
        // Same rules as BaseActivity.finishWithTransition: only DOWN and BACK override the exit
        // animation.
        requireActivity().finish();
        if (transition == BaseActivity.TRANSITION_DOWN) {
            requireActivity().overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
        } else if (transition == BaseActivity.TRANSITION_BACK) {
            requireActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * To start new activity with the incoming intent and specified transition.
     *
     * @param intent     The description of the activity to start
     * @param transition transition for for starting activity
     */
    public void startActivityWithTransition(Intent intent, int transition) {
        requireActivity().startActivity(intent);
        if (transition == BaseActivity.TRANSITION_FORWARD) {
            requireActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (transition == BaseActivity.TRANSITION_UP) {
            requireActivity().overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
        }
    }

    /**
     * Called on a back press.
     *
     * @return boolean value to handle back press
     */
    public abstract boolean handleBackPress();

    // Fragment creation callback: the host activity must implement BackHandler
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPlayServices(getActivity());
        // Fails fast when the host lacks BackHandler, so host is never null once this method
        // returns.
        if (getActivity() instanceof BackHandler) {
            host = (BackHandler) getActivity();
        } else {
            throw new ClassCastException("Host activity must implement BackHandlerInterface");
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Translation Z is 1 only for top_in and is reset to 0 for every other animation, so a
        // raised value never carries over to a later transition.
        if (nextAnim == R.anim.top_in) {
            ViewCompat.setTranslationZ(getView(), 1f);
        } else {
            ViewCompat.setTranslationZ(getView(), 0f);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void doNothing() {
        //DoNothing!
    }

    /**
     * Implemented by the host activity to register the given fragment for back events.
     */
    public interface BackHandler {
        void registerFragment(BaseFragment fragment);
    }

    /**
     * Implemented by the host activity to show the screen with the given id, with or without data.
     */
    public interface DataCallback {

        void onScreenSelected(int screenId, int transition);

        void onDataSelected(Data data, int screenId, int transition);
    }

}
