/*
 * Runs the code-entry step of a phone-number change on a UserAccountViewModel shared across the
 * host activity. That view model supplies newCountryCode and newPhone and receives the typed code
 * through its bound otp field. A verify tap checks the network and the code, then calls
 * updateUser. On success, onNumberChanged copies the new number into countryCode and phone, starts
 * a sync, shows a tick and, after a 500 ms timer, asks the drawer host for screen 30000. Resend
 * asks sendVerification for a new code and restarts the countdown. Teardown stops the countdown,
 * cancels the timer and drops the drawer callback, so no late navigation reaches a gone host.
 */
package screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.remote.requestpojo.EditUserApi;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import api.ApiResult;
import app.databinding.ChangePhoneOtpBinding;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppUtils;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import network.NetworkUtils;

/**
 * Second step of changing the phone number (30002): takes the code sent to the new number chosen
 * in ChangePhoneFragment and sends it with the old and new numbers (PATCH /app/v1/user/{userId}).
 * On success the user is synced again and the profile (30000) is shown.
 */
public class OptionsFragment extends BaseFragment {

    /**
     * Inflated in onCreateView; the request callbacks use it after the calls return.
     */
    private ChangePhoneOtpBinding binding;
    private UserAccountViewModel viewModel;
    /**
     * Set only when the host is a DrawerActivity, and cleared in onDetach.
     */
    private DataCallback drawerCallback;
    /**
     * Created only after a successful change, and cancelled in onDetach.
     */
    private CountDownTimer timer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any other host leaves drawerCallback null, so the navigation at the end of a successful
        // change is skipped.
        if (context instanceof DrawerActivity) {
            drawerCallback = (DataCallback) getActivity();
        }
        // The view model is scoped to the activity, so it is the same instance other fragments get
        // through the same factory. This is how the new number reaches this screen.
        viewModel = ViewModelProviders.of(requireActivity(),
                AppViewModelFactory.getInstance(requireActivity().getApplication())).get(UserAccountViewModel.class);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This call is needed for onOptionsItemSelected to receive the up (home) item.
        setHasOptionsMenu(true);
        binding = ChangePhoneOtpBinding.inflate(inflater, container, false);
        // The field is bound to otp, which still holds the code typed at login
        viewModel.otp.set("");
        binding.setViewModel(viewModel);
        // If the layout has no toolbar, no action bar is set and no up arrow is shown.
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.verify_phone));
            AppCompatActivity activity = (AppCompatActivity) requireActivity();
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        // For example, code 91 and phone 9876500003 are shown as "91 9876500003".
        binding.tvPhoneNumber.setText(viewModel.newCountryCode + " " + viewModel.newPhone);
        binding.btnVerify.setOnClickListener(this::onVerifyClick);
        // The loading button runs the same handler as btnVerify.
        binding.etLogin.setOnClickListener(this::onVerifyClick);
        binding.tvResend.setOnClickListener(this::onResendClick);
        // Marks the view-model countdown as running each time the view is made; onDestroyView
        // clears it.
        viewModel.setCountdownRunning(true);
        return binding.getRoot();
    }

    /**
     * Only a four-digit code is sent; offline, only a snackbar is shown.
     */
    private void onVerifyClick(View view) {
        // A null text counts as empty, and spaces are trimmed, so " 1234 " is sent as 1234.
        String otp = binding.etOtp.getText() == null ? "" : binding.etOtp.getText().toString().trim();
        // The network is checked first, so offline even a wrong-length code only gets the
        // no-internet snackbar.
        if (!NetworkUtils.isConnected) {
            AppUtils.showSnackbar(getString(R.string.no_internet));
        } else if (otp.length() != 4) {
            AppUtils.showSnackbar("Enter the 4 digit code");
        } else {
            // The button stays loading until a reply arrives: a failure resets it, and a success
            // turns it into the tick.
            binding.etLogin.startLoading();
            // updateUser adds the old and new numbers to the code.
            viewModel.updateUser(new EditUserApi<>("OTP", otp), new ApiResult.ApiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    onNumberChanged();
                }

                @Override
                public void onFailure() {
                    binding.etLogin.resetButton();
                    AppUtils.showSnackbar("Could not change the number");
                }
            });
        }
    }

    /**
     * The view model is updated before the context check, so the new number and the sync happen
     * even when the view is gone.
     */
    private void onNumberChanged() {
        viewModel.countryCode.set(viewModel.newCountryCode);
        viewModel.phone.set(viewModel.newPhone);
        AppUtils.startSync();
        // The screen may have been left while the request was out; the number is changed anyway.
        if (getContext() == null) return;
        binding.etLogin.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary),
                BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));
        AppUtils.showSnackbar("Phone number changed");
        // Shows the tick for 500 ms before going back to the profile.
        timer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // onDetach clears the callback, so a detached fragment doesn't navigate.
                if (drawerCallback != null) {
                    drawerCallback.onScreenSelected(30000, BaseActivity.TRANSITION_FORWARD);
                }
            }
        }.start();
    }

    private void onResendClick(View view) {
        if (!NetworkUtils.isConnected) {
            AppUtils.showSnackbar(getString(R.string.no_internet));
            return;
        }
        // The code is resent to the new number, not the current one.
        viewModel.sendVerification(viewModel.newCountryCode, viewModel.newPhone, new ApiResult.ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Clears the old code and restarts the countdown. A failed resend changes neither.
                binding.etOtp.setText(null);
                viewModel.setCountdownRunning(true);
            }

            @Override
            public void onFailure() {
                AppUtils.showSnackbar("Could not resend the code");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow goes through the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a pending success timer from firing after the fragment has left its host.
        if (timer != null) timer.cancel();
        drawerCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.setCountdownRunning(false);
        binding.etLogin.dispose();
    }

    @Override
    public boolean handleBackPress() {
        // Opens screen 30001 with a back transition; returning true marks the back press as
        // handled.
        drawerCallback.onScreenSelected(30001, BaseActivity.TRANSITION_BACK);
        return true;
    }
}
