/*
 * Runs the service feedback form: the user picks a star rating and types a comment, and
 * submitFeedback sends both through the shared ServiceViewModel. The result comes back through the
 * view model's feedbackSent observable, which ratingListener watches only between onResume and
 * onPause. When it becomes true, the submit button shows a success tick and the screen closes
 * after half a second; when it is false, the button resets. When opened through createIntent from
 * a notification, the up icon becomes a close icon, and leaving finishes the activity and restarts
 * notification sync; otherwise, leaving asks the hosting DrawerActivity to switch screens.
 */
package app.ui.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import app.resources.AppViewModelFactory;
import network.NetworkUtils;

import app.databinding.FeedbackFragmentBinding;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

public class FeedbackFragment extends BaseFragment {
    private static final String TAG = FeedbackFragment.class.getSimpleName();

    /**
     * Intent extra keys shared by createIntent and onCreateView; both must use the same strings
     * for the extras to be found.
     */
    private static String EXTRA_FCM_NOTIFICATION = "fcmNotification";
    private static String EXTRA_TICKET_ID = "ticket_id";

    private FeedbackFragmentBinding binding;
    private UserAccountViewModel userViewModel;
    private ServiceViewModel ticketViewModel;
    private CircularProgressButton submitButton;
    private CountDownTimer countDownTimer;
    /**
     * True only when the hosting activity's intent carries the notification flag; it decides both
     * the up icon and the path handleBackPress takes.
     */
    private boolean fromNotification;
    /**
     * Set in onAttach only when the host is a DrawerActivity and cleared in onDetach;
     * handleBackPress dereferences it on the non-notification path.
     */
    private DataCallback activityCallback;

    /**
     * Builds an intent that starts DrawerActivity on screen id 30008 with the ticket value and the
     * notification flag set. NO_HISTORY keeps that activity out of the history stack once the user
     * leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
     */
    public static Intent createIntent(Context context, String ticketEmail) {
        Intent i = new Intent(context, DrawerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra("fragment_id", 30008);
        i.putExtra(EXTRA_TICKET_ID, ticketEmail);
        i.putExtra(EXTRA_FCM_NOTIFICATION, true);
        return i;
    }

    private void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
        // Only changes made by the user are handled; the setRating call below fires this listener
        // again with fromUser false, so it does not loop.
        if (fromUser) {
            // Snaps the bar to a whole star, e.g. 3.5 rounds to 4 and 2.4 to 2. The same level is
            // used as the icon's drawable level and as the index into the feedback string array.
            int level = Math.round(rating);
            binding.ratingBar.setRating(level);
            AppLog.debug(TAG, String.valueOf(level));
            binding.iconImage.setImageLevel(level);
            binding.subtitleText.setText(getResources().getStringArray(R.array.feedback)[level]);
        }
    }

    private void submitFeedback(View v) {
        // The cast drops any fraction; a zero rating is turned away below with a snackbar, so any
        // rating that is sent is at least 1.
        final int rating = (int) binding.ratingBar.getRating();
        // Connectivity is checked first, then whether a star was chosen; only when both pass does
        // the button start loading and the request go out.
        if (NetworkUtils.isConnected) {
            if (binding.ratingBar.getRating() > 0) {
                submitButton.startLoading();
                // Needs the signed-in user already loaded in userViewModel; the result arrives
                // later through feedbackSent, not as a return value.
                ticketViewModel.sendFeedback(userViewModel.user.get().getId(), rating,
                        binding.commentInput.getText().toString());
            } else {
                AppUtils.showSnackbar("Please Rate!");
            }
        } else {
            AppUtils.showSnackbar(getString(R.string.no_internet));
        }
    }

    private void initViewModels(FragmentActivity activity) {
        AppViewModelFactory factory = AppViewModelFactory.getInstance(activity.getApplication());
        // Both view models are scoped to the activity, so values such as feedbackEmail, which
        // NotificationAdapter sets, are shared with other screens of that activity.
        ticketViewModel = ViewModelProviders.of(activity, factory).get(ServiceViewModel.class);
        userViewModel = ViewModelProviders.of(activity, factory).get(UserAccountViewModel.class);
    }

    private void removeRatingObserver() {
        if (ticketViewModel != null) {
            ticketViewModel.feedbackSent.removeOnPropertyChangedCallback(ratingListener);
        }
    }

    private Observable.OnPropertyChangedCallback ratingListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Reacts only to feedbackSent changes and runs the button update on the UI thread,
            // whatever thread set the value.
            if (sender == ticketViewModel.feedbackSent) {
                requireActivity().runOnUiThread(this::updateSubmitButton);
            }
        }

        private void updateSubmitButton() {
            if (ticketViewModel.feedbackSent.get()) {
                submitButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary),
                        BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));
                // A single 500 ms countdown lets the success state show before the screen closes;
                // the timer is kept in a field so onDestroyView can cancel it.
                countDownTimer = new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Do nothing
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag before leaving stops a later visit from seeing the old
                        // success. If the listener is still attached, this change fires it again
                        // and the button is reset.
                        ticketViewModel.feedbackSent.set(false);
                        handleBackPress();
                    }
                }.start();
            } else {
                submitButton.resetButton();
            }
        }
    };

    private void setupListeners() {
        binding.ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);
        binding.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the comment's current length followed by the char_remaining string, e.g.
                // "12 " and that string after twelve characters.
                binding.titleText.setText(String.format("%s %s", String.valueOf(editable.length()),
                        getString(R.string.char_remaining)));
            }
        });
        submitButton.setOnClickListener(this::submitFeedback);
    }

    /**
     * Empties the form and clears feedbackSent, so a stale true from an earlier submit cannot
     * start the success path once the observer is added in onResume.
     */
    private void resetForm() {
        binding.titleText.setText(String.format("0 %s", getString(R.string.char_remaining)));
        binding.ratingBar.setRating(0);
        binding.iconImage.setImageLevel(0);
        binding.subtitleText.setText(getResources().getStringArray(R.array.feedback)[0]);
        binding.commentInput.setText(null);
        ticketViewModel.feedbackSent.set(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = FeedbackFragmentBinding.inflate(inflater, container, false);
        initViewModels(requireActivity());
        final Intent i = requireActivity().getIntent();
        fromNotification = i.getBooleanExtra(EXTRA_FCM_NOTIFICATION, false);
        // A ticket value in the intent overrides feedbackEmail in the shared view model; without
        // one, whatever was stored there before is kept.
        if (i.getStringExtra(EXTRA_TICKET_ID) != null) {
            ticketViewModel.feedbackEmail = i.getStringExtra(EXTRA_TICKET_ID);
        }
        binding.setViewModel(ticketViewModel);
        final Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle("How was our service");
        submitButton = binding.submitButton;
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            // When opened from a notification, the up arrow is shown as a close icon, matching
            // handleBackPress finishing the activity.
            if (fromNotification) {
                activity.getSupportActionBar().setHomeAsUpIndicator(getResources()
                        .getDrawable(R.drawable.ic_close, null));
            }
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        resetForm();
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending close, so onFinish cannot call handleBackPress after the view is gone;
        // the button then releases its resources through dispose.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (submitButton != null) {
            submitButton.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer lives only while the fragment is resumed; onPause removes it, so results
        // that arrive while paused do not touch the button.
        addRatingObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeRatingObserver();
    }

    @Override
    public boolean handleBackPress() {
        if (fromNotification) {
            finishActivity(BaseActivity.TRANSITION_DOWN);
            AppUtils.startNotificationsSync();
        } else {
            // Outside the notification path, the drawer host switches to screen 30012 with the
            // back transition; this requires onAttach to have set activityCallback.
            activityCallback.onScreenSelected(30012, BaseActivity.TRANSITION_BACK);
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DrawerActivity) {
            activityCallback = (DataCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityCallback = null;
    }

    private void addRatingObserver() {
        ticketViewModel.feedbackSent.addOnPropertyChangedCallback(ratingListener);
    }
}
