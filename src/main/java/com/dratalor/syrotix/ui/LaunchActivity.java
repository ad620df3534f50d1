/*
 * Routes the launch without showing its own screen. An intent with closeApp true finishes every
 * activity of the app. Otherwise the stored app state picks Dashboard or LoginActivity, starts it
 * in a fresh task and then finishes this activity.
 */
package com.dratalor.syrotix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.login.LoginActivity;

import app.syrotix.util.AppUtils;

public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("closeApp", false)) {
            // Finish all activities for the app.
            finishAffinity();
        } else {
            // The default 10000 covers a missing preference, so only a stored 20000 leads to
            // Dashboard.
            int appState = AppUtils.getPrefInt("app_state_prefrences", 10000);
            Intent intent = new Intent();

            if (appState == 20000) {
                // Extras are forwarded only to Dashboard, so values given to this launch reach it.
                if (getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
                intent.setClass(this, Dashboard.class);
            } else { // redirect to Login
                // Any non-dashboard state also clears stored app data in the background.
                intent.setClass(this, LoginActivity.class);
                // clear stored app data
                AppUtils.clearAppDataAsync(null);
            }

            // CLEAR_TASK with NEW_TASK drops the existing activities in the task, so back cannot
            // return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }

}
