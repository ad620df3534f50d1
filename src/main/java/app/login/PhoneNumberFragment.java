/*
 * Collects the login phone number and accepts only country code 91 with at least ten characters
 * that match Android's phone pattern. A valid tap on send stores the country code in the shared
 * UserAccountViewModel and opens a confirm dialog. Confirming calls verifyCode, and on success the
 * listener is asked for screen 10002. viewModelCallback watches status: 2 opens Dashboard, 3 and 4
 * ask for screens 10003 and 10004, and onStart resets status to 0. Choosing another country shows
 * a persistent snackbar and disables the back button and bottom container until 91 is chosen
 * again.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.SmartHomeApp;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.login.LoginActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import api.ApiResult;
import app.databinding.PhoneVerifyFragmentBinding;
import network.NetworkUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

public class PhoneNumberFragment extends BaseFragment {
    private UserAccountViewModel viewModel;
    private PhoneVerifyFragmentBinding binding;

    /**
     * Set in onAttach for LoginActivity hosts and nulled in onDetach, so every use checks it
     * first.
     */
    private DataCallback listener;

    private ImageButton sendOtpButton;
    private CountDownTimer resendTimer;
    /**
     * Kept so the notice for countries other than 91 can be dismissed when the country returns to
     * 91 or on detach.
     */
    private Snackbar termsSnackbar;

    /**
     * Added in onCreateView and removed in onDetach. listener is nulled in onDetach, so the 3 and 4 routes
     * check it before use.
     */
    private final androidx.databinding.Observable.OnPropertyChangedCallback viewModelCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
            if (sender.equals(viewModel.status)) {
                final int newState = viewModel.status.get();

                if (newState == 3
                        && listener != null) {
                    listener.onScreenSelected(10003, BaseActivity.TRANSITION_FORWARD);
                } else if (newState == 2) {

                    // Status 2 does not need the listener. It stores the app state preference,
                    // then starts Dashboard in a new task that clears the current one.
                    AppUtils.putPrefInt("app_state_prefrences", 20000);

                    final Intent mainActivity = new Intent(getContext(), Dashboard.class);
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityWithTransition(mainActivity, BaseActivity.TRANSITION_FORWARD);
                } else if (newState == 4
                        && listener != null) {
                    listener.onScreenSelected(10004, BaseActivity.TRANSITION_FORWARD);
                }
            }
        }
    };

    /**
     * Must run after sendOtpButton is found in onCreateView.
     */
    private void initListeners() {
        // Validate the phone input on changes
        binding.phoneInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
                isPhoneValid();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps viewModel.phone in step with every edit, so isPhoneValid and the dialog
                // read the current text.
                viewModel.phone.set(s.toString());
            }
        });

        // Set listeners

        sendOtpButton.setOnClickListener(this::onSendClicked);

        binding.countryPicker.setOnCountryChangeListener(() -> updateCountryState());

        binding.subtitleText.setOnClickListener(this::onTermsClicked);
    }

    /**
     * Without a connection only a snackbar shows. A valid number stores the country code with a
     * leading plus before the dialog opens, because the dialog title reads it. The button then
     * stays unclickable until the dialog is dismissed. An invalid number shakes the input.
     */
    private void onSendClicked(View v) {
        if(!NetworkUtils.isConnected){
            AppUtils.showSnackbar(getString(R.string.no_internet));
            return;
        }
        if (isPhoneValid()) {
            viewModel.countryCode.set("+" + binding.countryPicker.getSelectedCountryCode());
            showConfirmDialog();
            sendOtpButton.setClickable(false);
        }else{
            Animation shake = AnimationUtils.loadAnimation(requireContext(),R.anim.shake);
            binding.phoneInput.startAnimation(shake);
        }
    }


    /**
     * Runs on every country change. Any code other than 91 shows an indefinite pink snackbar with
     * white text and disables the back button and bottom container. 91 dismisses a shown snackbar
     * and enables both again.
     */
    private void updateCountryState() {
        AppLog.debug("PhoneNumAuth", binding.countryPicker.getSelectedCountryCode());
        if (!binding.countryPicker.getSelectedCountryCode().equals("91")) {
            termsSnackbar = Snackbar.make(binding.containerMiddle,
                    R.string.non_indian_message,
                    Snackbar.LENGTH_INDEFINITE);

            binding.backButton.setEnabled(false);

            binding.containerBottom.setEnabled(false);

            termsSnackbar.getView().setBackgroundColor(
                    ContextCompat.getColor(SmartHomeApp.getAppContext(), R.color.pink_primary));

            ((TextView) termsSnackbar.getView().findViewById(R.id.snackbar_text))
                    .setTextColor(Color.WHITE);

            termsSnackbar.setActionTextColor(Color.WHITE);

            termsSnackbar.show();
        } else {
            if (termsSnackbar != null && termsSnackbar.isShown()) termsSnackbar.dismiss();

            binding.containerBottom.setEnabled(true);

            binding.backButton.setEnabled(true);
        }
    }

    /**
     * Opens the terms page in whatever app handles ACTION_VIEW for web links.
     */
    private void onTermsClicked(View v) {
        final Intent openTerms =
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/pages/terms_and_conditions/"));

        startActivity(openTerms);
    }

    /**
     * Sends the number and then dismisses the dialog. The dismiss runs onDialogDismissed, which
     * makes the send button clickable again.
     */
    private void onDialogConfirm(DialogInterface dialog, View v) {
        sendPhoneNumber();
        dialog.dismiss();
    }

    /**
     * Called from the dialog's show listener, once its buttons exist on screen.
     */
    private void bindDialogButtons(Button positiveButton, Button negativeButton, DialogInterface dialog) {
        positiveButton.setOnClickListener(v -> onDialogConfirm(dialog, v));

        negativeButton.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Activity-scoped, so the OTP screen later gets this same instance with countryCode and phone.
     * Returns null only for a null activity.
     */
    private UserAccountViewModel obtainViewModel(final androidx.fragment.app.FragmentActivity activity) {
        UserAccountViewModel viewModel = null;

        if (activity != null) {

            // Use a Factory to inject dependencies into the ViewModel
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            viewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
        }

        return viewModel;
    }

    /**
     * Reads the code and number from the widgets again and stores them in the view model, so the
     * OTP screen and its resend use what was confirmed. Failure re-enables sending and shows a
     * snackbar. Success hides the keyboard if the view exists, moves to screen 10002 when a
     * listener is attached and re-enables sending.
     */
    private void sendPhoneNumber() {

        final String code = "+" + binding.countryPicker.getSelectedCountryCode();
        final String number = binding.phoneInput.getText().toString();


        viewModel.countryCode.set(code);
        viewModel.phone.set(number);

        viewModel.verifyCode(code, number, new ApiResult.ApiCallback<String>() {
            @Override
            public void onFailure() {
                sendOtpButton.setClickable(true);
                AppLog.debug("PhoneNumAuth", "Fail callback");
                AppUtils.showSnackbar("Please Try Again");
            }

            @Override
            public void onSuccess(String response) {
                AppLog.debug("PhoneNumAuth", "Success callback");
                if (getView() != null) { // hide keyboard
                    final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (listener != null)
                    listener.onScreenSelected(10002, BaseActivity.TRANSITION_FORWARD);

                sendOtpButton.setClickable(true);

            }
        });
    }

    /**
     * Shows a custom dialog titled with the country code and phone joined by a space. The edit
     * button only dismisses it.
     */
    @SuppressLint("SetTextI18n")
    private void showConfirmDialog() {

        // Inflated without a parent, because the dialog hosts the view.
        final View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_phone, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        builder.setView(dialogView);

        final TextView titleView = dialogView.findViewById(R.id.tv_phone_number);
        titleView.setText(viewModel.countryCode.get() + " " + viewModel.phone.get());

        final Button negativeButton = dialogView.findViewById(R.id.edit_button);
        final Button positiveButton = dialogView.findViewById(R.id.ok_button);

        final Dialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> bindDialogButtons(positiveButton, negativeButton, dialogInterface));

        dialog.setOnDismissListener(this::onDialogDismissed);

        dialog.show();
    }

    /**
     * All four checks must pass. With country 91, a ten-digit entry that matches the pattern
     * passes. A five-digit entry fails the length check, and any other country fails whatever is
     * typed.
     */
    private boolean isPhoneValid() {
        return (!(TextUtils.isEmpty(viewModel.phone.get())))
                && (binding.countryPicker.getSelectedCountryCode().equals("91"))
                && Patterns.PHONE.matcher(viewModel.phone.get()).matches()
                && (viewModel.phone.get().length() >= 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Get the view model from phone authentication activity

        viewModel = obtainViewModel(requireActivity());

        // Inflate view and obtain an instance of the binding class

        binding = PhoneVerifyFragmentBinding.inflate(inflater, container, false);

        // Clears a phone and country code left in the shared view model by an earlier pass, so
        // stale values are not shown or sent.
        viewModel.phone.set(null);

        viewModel.countryCode.set(null);

        viewModel.status.addOnPropertyChangedCallback(viewModelCallback);

        binding.setViewModel(viewModel);

        sendOtpButton = binding.getRoot().findViewById(R.id.bt_send_otp);

        initListeners();

        return binding.getRoot();
    }

    /**
     * Cancels the timer, drops the listener, stops observing status and hides the country
     * snackbar.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (resendTimer != null) {
            resendTimer.cancel();
        }

        listener = null;

        if (viewModel != null) {
            // Stop listening to view model state changes
            viewModel.status.removeOnPropertyChangedCallback(viewModelCallback);
        }

        if (termsSnackbar != null && termsSnackbar.isShown()) termsSnackbar.dismiss();
    }

    /**
     * Sets status to 0 on every start, a value viewModelCallback ignores, so navigation only
     * follows a status set after this point.
     */
    @Override
    public void onStart() {
        super.onStart();

        viewModel.status.set(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a LoginActivity host is cast to DataCallback. Otherwise listener stays null and the
        // routes that need it are skipped.
        if (context instanceof LoginActivity) {
            listener = (DataCallback) requireActivity();
        }
    }

    private static void dismissDialog(DialogInterface dialog, View v) {
        dialog.dismiss();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        sendOtpButton.setClickable(true);
    }

    /**
     * Returns false, so the back press is not consumed here.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
