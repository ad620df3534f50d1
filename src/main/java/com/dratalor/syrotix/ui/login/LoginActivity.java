/*
 * Hosts the login flow in fl_login_container and, on launch, picks the first screen from a stored
 * app state number. onScreenSelected maps codes to the phone number, OTP, login and success
 * screens; any other code shows onboarding. The user account view model is started on creation and
 * stopped on destruction, and back presses go first to the last registered fragment.
 */
package com.dratalor.syrotix.ui.login;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import login.LoginFragment;
import app.login.LoginSuccessFragment;
import app.login.OnboardingFragment;
import app.login.OtpVerificationFragment;
import app.login.PhoneNumberFragment;
import app.syrotix.util.AppUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Data;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public class LoginActivity extends BaseActivity
        implements BaseFragment.DataCallback, BaseFragment.BackHandler {

    private UserAccountViewModel loginViewModel;
    private BaseFragment dialogHost;

    /**
     * Returns null for a null target. onCreate passes this, so loginViewModel is set before
     * onStart is called on it.
     */
    private UserAccountViewModel initViewModel(FragmentActivity target) {
        if (target != null) {
            AppViewModelFactory appViewModelFactory =
                    AppViewModelFactory.getInstance(target.getApplication());
            return ViewModelProviders.of(target, appViewModelFactory).get(UserAccountViewModel.class);
        }
        return null;
    }

    @Override
    public void onDataSelected(Data selectedData, int actionId, int itemIndex) {
    }

    @Override
    public void onScreenSelected(int position, int transitionDirection) {
        switch (position) {
            // Both 1001 and 10001 lead to the phone number screen.
            case 1001:
            case 10001:
                // Show the PhoneNumber Fragment
                replaceFragmentWithTransition(new PhoneNumberFragment(),
                        R.id.fl_login_container, transitionDirection);
                break;
            case 10002:
                // Show OtpVerificationFragment
                replaceFragmentWithTransition(new OtpVerificationFragment(),
                        R.id.fl_login_container, transitionDirection);
                break;
            case 10003:
                // Show LoginFragment
                replaceFragmentWithTransition(new LoginFragment(),
                        R.id.fl_login_container, transitionDirection);
                break;
            case 10004:
                // Show LoginSuccessFragment
                replaceFragmentWithTransition(new LoginSuccessFragment(),
                        R.id.fl_login_container, transitionDirection);
                break;
            // Covers the stored default of 10000 and any code that has no case.
            default:
                //go to first fragment
                replaceFragmentWithTransition(new OnboardingFragment(),
                        R.id.fl_login_container, transitionDirection);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A registered fragment that returns true from handleBackPress keeps the activity open.
        if (dialogHost == null || !dialogHost.handleBackPress()) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginViewModel = initViewModel(this);
        loginViewModel.onStart();
        // With no stored state, the default 10000 falls into the default branch, so a first launch
        // shows onboarding.
        final int appState = AppUtils.getPrefInt("app_state_prefrences",
                10000);
        onScreenSelected(appState, TRANSITION_NONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginViewModel != null) {
            loginViewModel.onStop();
        }
    }

    @Override
    public void registerFragment(BaseFragment fragment) {
        // Keeps only the latest fragment; each registration replaces the previous one.
        dialogHost = fragment;
    }
}
