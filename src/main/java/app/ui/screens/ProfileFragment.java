/*
 * Shows the user's profile from a UserAccountViewModel scoped to the host activity, and switches
 * between read-only and edit modes through the binding's editable flag and two options-menu items.
 * onCreateView binds the view model, sets up the toolbar and wires the click handlers, and
 * onResume reloads the user each time the screen returns. The edit item calls enableEditing; the
 * save item runs saveProfile, which validates the name and email, goes back to read-only and sends
 * the update, re-entering edit mode if the update fails. Logout opens a non-cancelable dialog, and
 * number changes are forwarded through the DataCallback listener.
 */
package app.ui.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.drawer.DrawerActivity;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import api.ApiResult.ApiCallback;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.databinding.FragmentUserProfileBinding;
import network.NetworkUtils;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

public class ProfileFragment extends BaseFragment {

    /**
     * Created in onCreateView; every view access below goes through it, so handlers must not run
     * before the view exists.
     */
    private FragmentUserProfileBinding binding;
    private UserAccountViewModel viewModel;
    /**
     * Holds the host activity as a DataCallback only while attached to a DrawerActivity; it is
     * null before onAttach, under any other host and after onDetach.
     */
    private DataCallback listener;
    /**
     * Saved in onCreateOptionsMenu; enableEditing and saveProfile look up the edit and save items
     * here, so both need the options menu to have been created first.
     */
    private Menu menu;
    /**
     * The last logout dialog shown, kept only so onDestroyView can dismiss it if it is still open.
     */
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUserProfileBinding.inflate(inflater, container, false);
        // If getActivity() returns null, obtainViewModel returns null and the binding gets no view model.
        viewModel = obtainViewModel(getActivity());
        binding.setViewModel(viewModel);
        // The screen always opens read-only; only the edit menu item turns editing on.
        binding.setEditable(false);
        Toolbar toolbar = (Toolbar) binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle(R.string.nav_profile);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.bindClickListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a logout dialog that is still showing when onDestroyView runs.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public boolean handleBackPress() {
        // Closes the host activity with the back transition and returns true so the back press
        // counts as handled.
        this.finishActivity(BaseActivity.TRANSITION_BACK);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three items runs its action, and every case then falls through to the
        // superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.handleBackPress();
                break;
            case R.id.edit_user:
                enableEditing();
                break;
            case R.id.save_edited_user:
                this.saveProfile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user each time onResume runs, so the view shows current data.
        this.viewModel.loadUser();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context check decides the cast, but the listener is taken from getActivity().
        if (context instanceof DrawerActivity)
            listener = (DataCallback) this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and menu stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        // Clearing first drops items added by the activity or other fragments, so only the
        // edit_user menu is shown.
        menu.clear();
        inflater.inflate(R.menu.edit_user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onChangeNumberClick(View view) {
        // Asks the host to show another screen with a forward transition; the screen code is
        // passed through unchanged.
        listener.onScreenSelected(30001, BaseActivity.TRANSITION_FORWARD);
    }

    private void onVerifyEmailClick(View view) {
        // The result is shown only as a snackbar; the view model decides what is sent.
        this.viewModel.sendVerificationEmail(new ApiCallback<String>() {
            @Override
            public void onFailure() {
                AppUtils.showSnackbar("Error sending verification email");
            }

            @Override
            public void onSuccess(String e) {
                AppUtils.showSnackbar("Verification email sent");
            }
        });
    }

    /**
     * Hides the edit item, shows the save item and focuses the name field. It also runs when a
     * save fails, so the screen returns to the same state as a fresh edit.
     */
    private void enableEditing() {
        binding.setEditable(true);
        MenuItem editItem = this.menu.findItem(R.id.edit_user);
        editItem.setEnabled(false);
        editItem.setVisible(false);
        MenuItem saveEditItem = this.menu.findItem(R.id.save_edited_user);
        saveEditItem.setEnabled(true);
        saveEditItem.setVisible(true);
        binding.userNameInput.requestFocus();
        // Putting the selection at the text length puts the cursor after the last character, for
        // example at 3 for "Ann".
        binding.userNameInput.setSelection(binding.userNameInput.getText().length());
    }

    private void saveProfile() {
        // When offline nothing changes: the screen stays in edit mode and only a snackbar is
        // shown.
        if (NetworkUtils.isConnected) {
            if (validateInput()) {
                // The screen returns to read-only before the request finishes; the failure
                // callback undoes this.
                binding.setEditable(false);
                MenuItem saveItem = this.menu.findItem(R.id.save_edited_user);
                saveItem.setEnabled(false);
                saveItem.setVisible(false);
                MenuItem editItem = this.menu.findItem(R.id.edit_user);
                editItem.setEnabled(true);
                editItem.setVisible(true);

                this.viewModel.updateBasicInfo(new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        AppUtils.showSnackbar("Saved User profile");
                    }
                    @Override
                    public void onFailure() {
                        AppUtils.showSnackbar("Error saving User profile");
                        // Turns edit mode back on so the user can try saving again.
                        enableEditing();
                    }
                });
            }
        }
        else
            AppUtils.showSnackbar(getString(R.string.no_internet));
    }

    private void onLogoutClick(View view) {
        // Kept so onDestroyView can dismiss it.
        dialog = showLogoutDialog();
    }

    /**
     * The clicked view is ignored; only the dialog is closed.
     */
    private static void dismissDialog(DialogInterface dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Hiding both buttons and showing the logging-out text leaves nothing to press while
     * AppUtils.logout(false) runs.
     */
    private void onLogoutConfirmed(Button negativeBtn, Button positiveBtn, TextView textMessage, View view) {
        negativeBtn.setVisibility(View.GONE);
        positiveBtn.setVisibility(View.GONE);
        textMessage.setText(getString(R.string.logging_out));
        AppUtils.logout(false);
    }

    /**
     * Runs from the show listener, once the dialog is on screen. The buttons belong to the custom
     * layout, not to AlertDialog, so a click closes the dialog only through dismissDialog.
     */
    private void setupLogoutDialog(Button positive, Button negative, TextView message, DialogInterface dialog) {
        positive.setOnClickListener(v -> onLogoutConfirmed(negative, positive, message, v));
        negative.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private AlertDialog showLogoutDialog() {
        // Inflated with no parent because the dialog takes ownership of this view through setView.
        View dialogView = LayoutInflater.from(this.requireActivity()).inflate(R.layout.dialog_generic, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle);
        // With cancel turned off, back presses and outside taps leave the dialog open; only the No
        // button closes it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        ((TextView)(dialogView.findViewById(R.id.tv_title))).setText("LOGOUT");
        TextView textMessage = dialogView.findViewById(R.id.tv_message);
        textMessage.setText(getString(R.string.logout_message));
        Button positiveBtn = (Button) dialogView.findViewById(R.id.bt_positive);
        positiveBtn.setText(getString(R.string.bt_yes));
        Button negativeBtn = (Button) dialogView.findViewById(R.id.bt_negative);
        negativeBtn.setText(getString(R.string.btn_no));
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(dialog -> setupLogoutDialog(positiveBtn, negativeBtn, textMessage, dialog));
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Scoped to the activity, so other fragments in the same activity get the same instance;
     * returns null when there is no activity.
     */
    private UserAccountViewModel obtainViewModel(FragmentActivity activity) {
        if (activity != null)
            return ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(UserAccountViewModel.class);
        return null;
    }

    private void bindClickListeners() {
        binding.changeNumberText.setOnClickListener(this::onChangeNumberClick);
        binding.editHintText.setOnClickListener(this::onVerifyEmailClick);
        binding.logoutButton.setOnClickListener(this::onLogoutClick);
    }

    /**
     * Both checks always run, so an invalid name and an invalid email can each raise a snackbar in
     * one call.
     */
    private boolean validateInput() {
        AppLog.debug("User Profile",binding.userNameInput.getText().toString() + "-----------" + binding.emailInput.getText().toString());
        String originalName = binding.userNameInput.getText().toString().trim();
        String originalEmail = binding.emailInput.getText().toString().trim();
        // Trimming first means a name of only spaces, such as "   ", counts as empty and fails.
        boolean userNameValid = !originalName.isEmpty();
        boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(originalEmail).matches() && !originalEmail.isEmpty();
        if(!emailValid)
            AppUtils.showSnackbar("Invalid Email");
        if(!userNameValid)
            AppUtils.showSnackbar("Invalid name");

        return emailValid && userNameValid;
    }
}
