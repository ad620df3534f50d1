/*
 * Registers a new user's name and e-mail. The fragment shares the activity-scoped
 * UserAccountViewModel, whose fields the layout binds. On submit it checks the trimmed values,
 * then saves them through the view model and tells the host activity which screen comes next
 * through DataCallback. The reset link and a successful save both call that DataCallback, which
 * onAttach picks up only when the context implements it.
 */
package login;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import api.ApiResult;
import app.databinding.RegisterBinding;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppUtils;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import network.NetworkUtils;

/**
 * Registration step of the login flow (10003, login status 3): a new user gives a name and an
 * e-mail. The layout binds both into viewModel.user; they are saved with PATCH
 * /app/v1/user/{userId} and the flow moves on to the login success step (10004).
 */
public class LoginFragment extends BaseFragment {

    private RegisterBinding binding;
    private UserAccountViewModel viewModel;
    private DataCallback listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DataCallback) {
            listener = (DataCallback) context;
        }
        // The view model is scoped to the activity, so other fragments of the same activity share
        // its user, phone and country code fields.
        viewModel = ViewModelProviders.of(requireActivity(),
                AppViewModelFactory.getInstance(requireActivity().getApplication())).get(UserAccountViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RegisterBinding.inflate(inflater, container, false);
        binding.setViewModel(viewModel);
        if (binding.toolbar != null) {
            AppCompatActivity activity = (AppCompatActivity) requireActivity();
            activity.setSupportActionBar(binding.toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        // phoneInput and resetAuthLink are the layout's et_phone_number and tv_reset_auth
        binding.countryCodePicker.setCountryForPhoneCode(Integer.valueOf(viewModel.countryCode.get()));
        binding.phoneInput.setText(viewModel.phone.get());
        // Reset goes back to screen 10001 with a backward transition.
        binding.resetAuthLink.setOnClickListener(v -> listener.onScreenSelected(10001, BaseActivity.TRANSITION_BACK));
        binding.submitButton.setOnClickListener(this::onRegisterClick);
        return binding.getRoot();
    }

    private void onRegisterClick(View view) {
        User user = viewModel.user.get();
        if (user == null) return;
        if (!NetworkUtils.isConnected) {
            AppUtils.showSnackbar(getString(R.string.no_internet));
            return;
        }
        String name = user.getUserName() == null ? "" : user.getUserName().trim();
        String email = user.getEmailId() == null ? "" : user.getEmailId().trim();
        if (name.isEmpty()) {
            AppUtils.showSnackbar("Invalid name");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AppUtils.showSnackbar("Invalid Email");
        } else {
            // The trimmed values are written back into the shared user before the save, so the
            // view model holds them when updateBasicInfo runs.
            user.setUserName(name);
            user.setEmailId(email);
            // startLoading puts the button in its busy state; showSuccess or resetButton in the
            // callback ends it.
            binding.submitButton.startLoading();
            viewModel.updateBasicInfo(new ApiResult.ApiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only the exact result "success" counts; any other string, null included,
                    // takes the failure path.
                    if ("success".equals(result)) {
                        binding.submitButton.showSuccess(ContextCompat.getColor(requireContext(), R.color.pink_primary),
                                BitmapFactory.decodeResource(requireContext().getResources(), R.drawable.tick));
                        listener.onScreenSelected(10004, BaseActivity.TRANSITION_FORWARD);
                    } else {
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    binding.submitButton.resetButton();
                    AppUtils.showSnackbar("Registration failed");
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the loading button here ties it to the view's lifetime, not the fragment's.
        binding.submitButton.dispose();
    }

    @Override
    public boolean handleBackPress() {
        // The user is logged in but not registered yet: back offers to leave the app.
        showExitDialog();
        // Returning true tells the host that the back press is handled here.
        return true;
    }
}
