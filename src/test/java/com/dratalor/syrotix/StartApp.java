package com.dratalor.syrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.dratalor.syrotix.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The app's start in its host: Robolectric runs SmartHomeApp from the manifest and LaunchActivity,
 * with the backend stand-in on loopback, follows the activities it starts, and prints the screen it
 * reaches. Kept out of the normal test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer().start();
        // As the manifest's WorkManagerInitializer provider does on a device
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        try {
            Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Activity: " + activity.getClass().getName());
            if (activity instanceof FragmentActivity)
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                    System.out.println("Fragment: " + fragment.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
