/*
 * Verifies the one-time code sent to the phone number held in the shared UserAccountViewModel,
 * taking the code from the user's input or from an SMS that the Play services SMS retriever reads.
 * onAttach gets the activity-scoped view model, starts observing its status and starts the
 * retriever. onSmsRetrieverReady then registers smsReceiver and sets isReady. Both the auto-read
 * code and button taps go through verifyOtp, and the screen reacts only to status changes in
 * viewModelCallback. onDestroy removes the callback, cancels the last timer and unregisters the
 * receiver if it was registered.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.data.source.remote.requestpojo.LoginApi;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.login.LoginActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

import api.ApiResult;
import app.databinding.PhoneOtpFragmentBinding;
import com.google.android.gms.tasks.Task;
import network.NetworkUtils;
import app.resources.AppViewModelFactory;
import app.sms.SmsCodeRetriever;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpVerificationFragment extends BaseFragment {

    private static final String logTag = "j";

    private UserAccountViewModel viewModel;

    private PhoneOtpFragmentBinding binding;

    private TextView resendText;

    private CircularProgressButton verifyOtpButton;

    private Button submitButton;

    /**
     * Set in onAttach only when the host is LoginActivity, and used to switch screens by code:
     * 10001 going back, 10003 and 10004 going forward.
     */
    private DataCallback listener;

    /**
     * Holds whichever timer was started last, either the resend cooldown or the navigation delay,
     * so onDestroy cancels only that one.
     */
    private CountDownTimer resendTimer;

    /**
     * True only after registerReceiver ran in onSmsRetrieverReady. Unregistering a receiver that
     * was never registered throws, so onDestroy checks this first.
     */
    private boolean receiverRegistered;

    /**
     * On SUCCESS it takes the first run of four digits in the message, so "Code 4821 expires soon"
     * gives "4821", shows it in the input and verifies it at once. TIMEOUT is only logged, and
     * other status codes are ignored.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                final Bundle extras = intent.getExtras();
                // A broadcast without extras or without a status is dropped.
                if (extras == null) return;

                final Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                if (status == null) return;

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS: {
                        final String sms = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                        AppLog.debug(logTag, "SMS auto-retrieved");
                        final Matcher matcher = Pattern.compile("\\d{4}").matcher(sms);
                        if (matcher.find()) {
                            AppLog.debug(logTag, "Extracted OTP");
                            // Setting the text also runs the TextWatcher, so viewModel.otp and the
                            // submit button follow the auto-filled code before verifyOtp starts.
                            binding.otpInput.setText(matcher.group(0));
                            verifyOtp(matcher.group(0));
                        }
                        break;
                    }
                    case CommonStatusCodes.TIMEOUT: {
                        AppLog.error(logTag, "SMSRetriever SMS timeout");
                        break;
                    }
                }
            }
        }
    };

    /**
     * Wires the OTP input, both verify buttons and the resend text. onCreateView must call it
     * after verifyOtpButton and submitButton are found, because their listeners are set here.
     */
    private void initListeners() {

        // resendText is first looked up here, so resetState can only run after this method.
        resendText = binding.getRoot().findViewById(R.id.resend_otp);

        // Handle button state on otp input changes

        binding.otpInput.addTextChangedListener(new TextWatcher() {

            // afterTextChanged runs after onTextChanged, so viewModel.otp already holds the
            // new text here. Exactly four characters enables submitting; any other length disables
            // it and resets the progress button.
            public void afterTextChanged(Editable editable) {
                boolean isOtpValid = !TextUtils.isEmpty(viewModel.otp.get())
                        && (viewModel.otp.get().length() == 4);
                if (isOtpValid) {
                    submitButton.setEnabled(true);
                    verifyOtpButton.resetButton(this::setNextLabel);

                } else {
                    submitButton.setEnabled(false);
                    verifyOtpButton.resetButton();
                }
            }

            private void setNextLabel() {
                verifyOtpButton.setText(getString(R.string.next));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // viewModel.otp is given every edit, and afterTextChanged reads it back from
                // there.
                viewModel.otp.set(s.toString());
            }
        });

        // Both verify buttons share one handler, so either path checks connectivity first and then
        // reads the current input.
        submitButton.setOnClickListener(this::onVerifyClicked);

        verifyOtpButton.setOnClickListener(this::onVerifyClicked);

        resendText.setOnClickListener(this::onResendClicked);
    }

    /**
     * Reads the code straight from the input rather than from viewModel.otp. Without a connection
     * it only shows a snackbar.
     */
    private void onVerifyClicked(View v) {
        if (NetworkUtils.isConnected) {
            verifyOtp(binding.otpInput.getText().toString());
        } else {
            AppUtils.showSnackbar(getString(R.string.no_internet));
        }
    }

    /**
     * Asks again for a code for the stored country code and phone. The resend text is disabled,
     * and a one-second timer with ignored ticks enables it again. On success the input is cleared,
     * the progress button is reset and resetState puts status back to 1.
     */
    private void onResendClicked(View view) {
        if(!NetworkUtils.isConnected){
            AppUtils.showSnackbar(getString(R.string.no_internet));
            return;
        }
        resendText.setEnabled(false);
        resendTimer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                resendText.setEnabled(true);
            }
        }.start();
        // Send phone number again to get the OTP
        viewModel.sendVerification(viewModel.countryCode.get(), viewModel.phone.get(), new ApiResult.ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                AppLog.debug(logTag, "Resend Done");
                // Reset the view
                binding.otpInput.setText(null);
                verifyOtpButton.resetButton();
                resetState();
            }

            @Override
            public void onFailure() {
                // Failure is only logged; the timer still re-enables the resend text.
                AppLog.debug(logTag, "Resend Failed");
            }
        });
    }

    /**
     * Completion handler of the retriever task started in onAttach. It runs later, after the
     * fragment may have been removed, so the receiver is registered only while the fragment is
     * added and not detached. Every branch sets isReady, and updateVerifyButton then applies it.
     */
    private void onSmsRetrieverReady(Task<Void> task) {
        if (task.isSuccessful()) {
            AppLog.debug(logTag, "Registering for auto-retrieval of OTP");
            if (isAdded() && !isDetached()) {
                // Only broadcasts from senders that hold the Play services SEND permission reach
                // the receiver. The null scheduler delivers them on the main thread.
                // From API 33 the receiver must be marked exported, as Play services sends it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requireContext().registerReceiver((smsReceiver), new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"),
                            "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED);
                } else
                requireContext().registerReceiver((smsReceiver), new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"),
                        "com.google.android.gms.auth.api.phone.permission.SEND", null);
                // Recorded so that onDestroy unregisters the receiver only when this registration
                // happened.
                receiverRegistered = true;
                viewModel.isReady.set(true);
            } else {
                AppLog.debug(logTag, "can't auto retrieve SMS : frag not attached");
                viewModel.isReady.set(false);
            }
        } else {
            AppLog.debug(logTag, "failed to get sms retriever client");
            viewModel.isReady.set(false);
        }

        updateVerifyButton();
    }

    /**
     * The view model is scoped to the activity, so any fragment of the same activity asking for
     * UserAccountViewModel gets this instance. That is how countryCode and phone set by
     * PhoneNumberFragment reach this screen.
     */
    private UserAccountViewModel obtainViewModel(final androidx.fragment.app.FragmentActivity activity) {
        // Use a Factory to inject dependencies into the ViewModel
        AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
        return ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
    }

    /**
     * Returns the screen to waiting for a code: status 1 makes viewModelCallback reset the
     * progress button, the OTP is cleared, the view model's countdown flag is set and resend is
     * enabled. It uses resendText, so it must follow initListeners.
     */
    private void resetState() {
        viewModel.status.set(1);

        // Clear the entered OTP
        viewModel.otp.set("");

        viewModel.setCountdownRunning(true);
        // Reset the button after clicking
        resendText.setEnabled(true);
    }

    /**
     * Applies isReady: when ready the progress button is reset, otherwise the submit button is
     * disabled. It returns early when the fragment is not added, since the retriever callback can
     * arrive after removal.
     */
    private void updateVerifyButton() {
        if (!isAdded()) return;

        if (viewModel.isReady.get()) {
            verifyOtpButton.resetButton();
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Observes status only, and posts the handling to the UI thread because the change may be
     * reported from another thread.
     */
    private final androidx.databinding.Observable.OnPropertyChangedCallback viewModelCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
        private void handleViewModelState() {
            final int newState = viewModel.status.get();

            // Status 1 means waiting for input. Any other value counts as a result and shows the
            // tick.
            if (newState == 1) {
                verifyOtpButton.resetButton();
            } else {
                verifyOtpButton.showSuccess(
                        ContextCompat.getColor(requireContext(), R.color.pink_primary),
                        BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));

                // A 500 ms delay lets the tick show before the screen changes; ticks are ignored.
                // Afterwards the keyboard is hidden if the view still exists. Then 2 opens
                // Dashboard, 3 and 4 ask the listener for screens 10003 and 10004, and any other
                // value only hides the keyboard.
                resendTimer = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (getView() != null) {
                            final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        if(newState == 2){
                            AppUtils.putPrefInt("app_state_prefrences", 20000);
                            final Intent mainActivity = new Intent(getContext(), Dashboard.class);
                            // NEW_TASK with CLEAR_TASK finishes the activities already in the
                            // task, so back from Dashboard does not return to login.
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivityWithTransition(mainActivity, BaseActivity.TRANSITION_FORWARD);
                        } else if(newState == 3) {
                            listener.onScreenSelected(10003, BaseActivity.TRANSITION_FORWARD);
                        } else if(newState == 4) {
                            listener.onScreenSelected(10004, BaseActivity.TRANSITION_FORWARD);
                        }

                    }
                }.start();
            }
        }

        @Override
        public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
            if (sender.equals(viewModel.status)) {
                requireActivity().runOnUiThread(this::handleViewModelState);
            }
        }
    };

    /**
     * Shared by the SMS receiver and the verify buttons. Nothing comes back here; the outcome
     * shows up only through status changes in viewModelCallback.
     */
    private void verifyOtp(String otp) {
        AppLog.debug(logTag, "OTP entered");
        verifyOtpButton.resetButton();
        viewModel.prepareLogin(requireContext(), new LoginApi<>("OTP", otp));

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets the toolbar's up arrow reach onOptionsItemSelected; onCreateOptionsMenu clears all
        // other items.
        setHasOptionsMenu(true);

        // Inflate view and obtain an instance of the binding class

        binding = PhoneOtpFragmentBinding.inflate(inflater, container, false);

        // viewModel is already set, because onAttach runs before onCreateView.
        binding.setViewModel(viewModel);

        verifyOtpButton = binding.getRoot().findViewById(R.id.cpbt_verify_otp);

        submitButton = binding.getRoot().findViewById(R.id.bt_verify_otp);

        // Applies any isReady value already known; onSmsRetrieverReady applies it again when the
        // task completes.
        updateVerifyButton();

        // Set up the Toolbar.
        final Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        final AppCompatActivity activity = ((AppCompatActivity) requireActivity());
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitle(getString(R.string.verify_phone));

        initListeners();

        // Must follow initListeners, which finds the resendText that resetState enables.
        resetState();

        // Shows the stored country code and phone joined by a space.
        binding.phoneText.setText(viewModel.countryCode.get() + " " + viewModel.phone.get());

        return binding.getRoot();
    }

    /**
     * Each step is guarded, because the fragment may be destroyed before the field it uses was
     * ever set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (viewModel != null) {
            // Stop listening to view model state changes
            viewModel.status.removeOnPropertyChangedCallback(viewModelCallback);
        }

        if (verifyOtpButton != null) {
            verifyOtpButton.dispose();
        }

        if(resendTimer != null) {
            resendTimer.cancel();
        }

        if (receiverRegistered) {
            // Runs only when registration succeeded, as receiverRegistered records.
            requireContext().unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow is handled like the back key.
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before onCreateView. The retriever is started here, so its result can arrive while the
     * view is being built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginActivity) {
            listener = (DataCallback) requireActivity();
        }

        viewModel = obtainViewModel(requireActivity());

        // Listen to view model state changes
        viewModel.status.addOnPropertyChangedCallback(viewModelCallback);

        // The result goes to onSmsRetrieverReady, which registers the receiver on success and
        // clears isReady on failure.
        SmsCodeRetriever.getClient(requireActivity())
                .startRetriever()
                .addOnCompleteListener(this::onSmsRetrieverReady);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears inherited menu items, so the toolbar carries only the up arrow.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Goes back to screen 10001 and consumes the event.
     */
    @Override
    public boolean handleBackPress() {
        listener.onScreenSelected(10001, BaseActivity.TRANSITION_BACK);

        return true; // back event consumed
    }
}
