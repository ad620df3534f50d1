/*
 * Sends a subject and message to support for the signed-in user. The submit button validates both
 * fields, calls ServiceViewModel.contactUs with the user's id, and keeps spinning. The result
 * comes back through the observable feedbackSent flag, which statusObserver watches only between
 * onStart and onStop. True shows a tick, waits half a second, clears the flag and leaves the
 * screen; false only resets the button. The view models come from the activity, so the flag is
 * shared with anything else using that ServiceViewModel.
 */
package app.ui.screens;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.TalkToUsBinding;
import app.syrotix.util.AppUtils;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

public class ContactUsFragment extends BaseFragment {

    private ServiceViewModel viewModel;
    private UserAccountViewModel userViewModel;
    private CountDownTimer timer;
    private CircularProgressButton submitButton;
    private TalkToUsBinding binding;


    /**
     * The button spins only after validation passes; userViewModel.user must already hold a user,
     * since its id is read directly.
     */
    private void submitMessage(View view) {
        if (validateForm()) {
            submitButton.startLoading();
            viewModel.contactUs(userViewModel.user.get().getId(), binding.subjectInput.getText().toString(), binding.messageInput.getText().toString());
        } else AppUtils.showSnackbar("Validation Error");

    }

    /**
     * Taken from the activity's ViewModel store, so other fragments of the same activity see these
     * instances; with no activity both stay null.
     */
    private void initViewModels(FragmentActivity activity) {
        if (activity != null) {
            AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
            viewModel = ViewModelProviders.of(activity, factory).get(ServiceViewModel.class);
            userViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
        }
    }

    private void unsubscribeStatus() {
        if (viewModel != null) {
            viewModel.feedbackSent.removeOnPropertyChangedCallback(statusObserver);
        }
    }

    /**
     * Reacts to changes of feedbackSent while subscribed; reused across start and stop cycles.
     */
    private Observable.OnPropertyChangedCallback statusObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == viewModel.feedbackSent) {
                // runOnUiThread runs the update at once on the main thread or posts it there from
                // any other thread.
                requireActivity().runOnUiThread(() -> showFeedbackResult());
            }
        }

        private void showFeedbackResult() {
            if (viewModel.feedbackSent.get()) {
                submitButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary),
                        BitmapFactory.decodeResource(
                                requireContext().getResources(),
                                R.drawable.tick));
                timer = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag stops a later visit from seeing the old true. The
                        // observer is still subscribed here, so this change also runs
                        // showFeedbackResult with false, which resets the button.
                        viewModel.feedbackSent.set(false);
                        handleBackPress();
                    }
                }.start();
            } else submitButton.resetButton();


        }
    };

    private void setupListeners() {
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The number is the current length of the message, e.g. 42 after 42 characters,
                // followed by the char_remaining text.
                binding.charCountText.setText(s.length() + " " + getString(R.string.char_remaining));
            }
        });
        binding.submitButton.setOnClickListener(this::submitMessage);

    }

    /**
     * Runs on every onCreateView, so each new view starts with empty fields and a count of 0.
     */
    private void resetForm() {
        binding.charCountText.setText("0 " + getString(R.string.char_remaining));
        binding.subjectInput.setText(null);
        binding.messageInput.setText(null);

    }


    /**
     * Both fields are checked without stopping at the first failure, so every empty field gets its
     * own error; setError draws the icon at the bounds set here.
     */
    private boolean validateForm() {
        boolean validation = true;
        boolean subjectIsFilled = binding.subjectInput.getText() != null && binding.subjectInput.length() > 0;
        boolean messageIsFilled = binding.messageInput.getText() != null && binding.messageInput.length() > 0;
        Drawable icon = getResources().getDrawable(R.drawable.ic_warning_icon);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        if (!messageIsFilled) {
            binding.messageInput.setError("Please enter message", icon);
            validation = false;
        }
        if (!subjectIsFilled) {
            binding.subjectInput.setError("Please enter subject", icon);
            validation = false;
        }
        return validation;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = TalkToUsBinding.inflate(inflater, container, false);
        initViewModels(getActivity());

        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle("Talk to us");
        submitButton = binding.submitButton;

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        resetForm();
        setupListeners();
        return binding.getRoot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns the button to idle when the fragment is destroyed.
        if (submitButton != null) submitButton.resetButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a pending success timer so it cannot clear the flag or navigate after detach.
        if (timer != null) timer.cancel();
        drawerCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    private DataCallback drawerCallback;

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unsubscribe in onStop; results that arrive while the screen is stopped
        // are not shown when it starts again.
        subscribeStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribeStatus();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if ((context instanceof DrawerActivity) ) {
            drawerCallback = (DataCallback) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void subscribeStatus() {
        viewModel.feedbackSent.addOnPropertyChangedCallback(statusObserver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean handleBackPress() {
        // Back closes the host activity with the back transition and reports the press as handled.
        finishActivity(BaseActivity.TRANSITION_BACK);
        return true;
    }
}
