/*
 * Lets the user replace their stored phone number. The field and country picker are seeded from
 * the activity-scoped UserAccountViewModel, and each edit is copied into its pending newPhone. The
 * submit button validates the number and opens a confirmation dialog, and only that dialog's OK
 * reaches submitPhoneChange, which builds the new country code, rejects an unchanged number and
 * calls verifyCode. Success shows a tick and, half a second later, asks the host's DataCallback to
 * switch screens, while failure unlocks the field. From the submit click until the dialog or the
 * request ends, the field stays disabled.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.SmartHomeApp;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import app.databinding.ChangePhoneBinding;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import api.ApiResult;
import network.NetworkUtils;

import java.util.Objects;

public class ChangePhoneFragment extends BaseFragment {

    private static final String TAG = "t";

    private ChangePhoneBinding binding;
    private UserAccountViewModel viewModel;
    private Snackbar snackbar;
    private Animation shakeAnimation;
    /**
     * Half-second delay before moving on after a successful request; cancelled in onDetach so its
     * onFinish cannot run once the fragment has left its activity.
     */
    private CountDownTimer timer;
    /**
     * Set in onAttach only when the host is a DrawerActivity and cleared in onDetach; both back
     * navigation and the move after success go through it.
     */
    private DataCallback drawerCallback;

    /**
     * Connectivity is checked before the number. On a valid number the button starts spinning and
     * the field is locked before the dialog opens, so the number the dialog shows cannot change
     * while it is up.
     */
    private void onVerifyClick(View view) {
        if (NetworkUtils.isConnected) {
            if (isPhoneValid()) {
                binding.submitButton.startLoading();
                binding.phoneNumberInput.setEnabled(false);
                showConfirmDialog();
            } else {
                binding.phoneNumberInput.startAnimation(shakeAnimation);
            }
        } else AppUtils.showSnackbar(getString(R.string.no_internet));
    }

    /**
     * Only calling code 91 allows submission. Any other code disables the button and field and
     * shows an indefinite snackbar, which stays until a later change back to 91 dismisses it.
     */
    private void updateCountryState() {
        AppLog.debug(TAG, binding.countryCodePicker.getSelectedCountryCode());
        if (!binding.countryCodePicker.getSelectedCountryCode().equals("91")) {
            snackbar = Snackbar.make(binding.getRoot(), R.string.non_indian_message, Snackbar.LENGTH_INDEFINITE);
            binding.submitButton.setEnabled(false);
            binding.phoneLayout.setEnabled(false);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(SmartHomeApp.getAppContext(), R.color.pink_primary));
            // The snackbar's message view is recoloured white so it reads on the pink background.
            TextView snackbarActionTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarActionTextView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        } else {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
            binding.phoneLayout.setEnabled(true);
            binding.submitButton.setEnabled(true);
        }
    }

    private void setupListeners() {
        binding.phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the pending newPhone equal to the field on every keystroke; resetButton
                // clears any loading or success look left from an earlier attempt.
                viewModel.newPhone = binding.phoneNumberInput.getText().toString();
                binding.submitButton.resetButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

                isPhoneValid();
            }
        });

        binding.submitButton.setOnClickListener(this::onVerifyClick);
        binding.countryCodePicker.setOnCountryChangeListener(this::updateCountryState);


    }

    @SuppressLint("SetTextI18n")
    private void showConfirmDialog() {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogLayout = inflater.inflate(R.layout.dialog_phone, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        dialogBuilder.setView(dialogLayout);
        TextView phone_number = dialogLayout.findViewById(R.id.tv_phone_number);
        // Shows the stored country code, a space, then the typed number.
        phone_number.setText(viewModel.countryCode.get() + " " + viewModel.newPhone);
        Button edit = dialogLayout.findViewById(R.id.edit_button);
        Button ok = dialogLayout.findViewById(R.id.ok_button);
        AlertDialog dialog = dialogBuilder.create();
        // The layout's own buttons are wired on show, where the DialogInterface to dismiss is at
        // hand. Edit, like cancelling the dialog, closes it and unlocks the field.
        dialog.setOnShowListener(dialogInterface -> {
            ok.setOnClickListener(view -> onConfirmClick(dialogInterface, view));
            edit.setOnClickListener(view -> onDismissClick(dialogInterface, view));
        });
        // Back or a tap outside cancels the dialog; onDismissClick does not use its view argument,
        // so null is passed.
        dialog.setOnCancelListener(dialogInterface -> onDismissClick(dialogInterface, null));
        dialog.show();


    }

    /**
     * The request starts before the dialog closes; the button keeps spinning until verifyCode's
     * callback answers.
     */
    private void onConfirmClick(DialogInterface dialogInterface, View view) {
        submitPhoneChange();
        dialogInterface.dismiss();

    }

    private void onDismissClick(DialogInterface dialog, View view) {
        dialog.dismiss();
        binding.submitButton.resetButton();
        binding.phoneNumberInput.setEnabled(true);

    }

    /**
     * Passes only when the number is non-empty, matches the platform PHONE pattern as a whole and
     * is at least 10 characters long, separators included: "98765 43210" has 11 characters and
     * passes, "123456789" has 9 and fails.
     */
    private boolean isPhoneValid() {
        return !TextUtils.isEmpty(viewModel.newPhone) && Patterns.PHONE.matcher(Objects.requireNonNull(viewModel.newPhone)).matches() && viewModel.newPhone.length() >= 10;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = ChangePhoneBinding.inflate(inflater, container, false);
        // Taken from the activity's ViewModel store, so the stored and pending values are shared
        // with the host's other screens.
        viewModel = createViewModel(getActivity());
        viewModel.status.set(0);
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle("Change Phone Number");
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Integer.valueOf accepts an optional leading plus sign, so a stored code such as "+91"
        // selects country 91; the stored code must be numeric in that form.
        binding.countryCodePicker.setCountryForPhoneCode(Integer.valueOf(viewModel.countryCode.get()));
        // Listeners are attached only after this, so seeding the field does not run the text
        // watcher; onStart later copies the field into newPhone.
        binding.phoneNumberInput.setText(viewModel.phone.get());
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.shake);
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(timer!=null)timer.cancel();
        drawerCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through the same handler as the back key.
        if (id == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Pending values are reset each time the screen starts; newPhone is taken from the field,
        // which keeps what it shows.
        viewModel.newCountryCode = "";
        viewModel.newPhone = binding.phoneNumberInput.getText().toString();
        super.onStart();
    }

    /**
     * Returns null when no activity is attached.
     */
    private UserAccountViewModel createViewModel(FragmentActivity activity) {
        if (activity != null) {
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            return ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
        }
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // Asks the host to show screen id 30000 with the back transition and reports the press as
        // handled; drawerCallback is set only for a DrawerActivity host.
        drawerCallback.onScreenSelected(30000, BaseActivity.TRANSITION_BACK);
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DrawerActivity) {
            drawerCallback = (DataCallback) getActivity();
        }
    }

    private void submitPhoneChange() {
        // Picker digits prefixed with a plus, e.g. "+91".
        viewModel.newCountryCode = "+" + binding.countryCodePicker.getSelectedCountryCode();
        // Code and number are compared as one joined string: "+91" with "9876543210" equals a
        // stored "+91" with "9876543210". A match undoes the locked state and shakes the field
        // instead of calling the server.
        if ((viewModel.newCountryCode + viewModel.newPhone).equals(viewModel.countryCode.get() + viewModel.phone.get())) {
            AppUtils.showSnackbar("New number must be different");
            binding.submitButton.resetButton();
            binding.phoneNumberInput.setEnabled(true);
            binding.phoneNumberInput.startAnimation(shakeAnimation);
        } else
            viewModel.verifyCode(viewModel.newCountryCode, viewModel.newPhone, new ApiResult.ApiCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // The screen may have been left while the request was out.
                    if (getContext() == null) return;
                    binding.submitButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary),
                            BitmapFactory.decodeResource(
                                    requireContext().getResources(),
                                    R.drawable.tick));
                    // A single 500 ms timer, with a tick interval equal to its length, lets the
                    // tick be seen before moving to screen 30002.
                    timer = new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            drawerCallback.onScreenSelected(30002, BaseActivity.TRANSITION_FORWARD);

                        }
                    }.start();
                }

                @Override
                public void onFailure() {
                    // The screen may have been left while the request was out, so nothing is
                    // touched without a context.
                    if (getContext() == null) return;
                    binding.phoneNumberInput.setEnabled(true);
                    // Unlocks the field, and once the button has reset, its completion callback
                    // puts the "next" label back.
                    binding.submitButton.resetButton(() -> resetSubmitText());
                }

                private void resetSubmitText() {
                    binding.submitButton.setText(getString(R.string.next));
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
