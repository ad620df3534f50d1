/*
 * Builds the About screen. onCreateView inflates the layout, installs its toolbar as the
 * activity's action bar with an up arrow, and shows the installed version. It also wires five
 * buttons, each of which opens a web page in a custom tab through AppUtils. The toolbar up arrow
 * and handleBackPress both end the hosting activity with the back transition.
 */
package app.ui.screens;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dratalor.syrotix.R;

import app.syrotix.util.AppUtils;

import app.databinding.AboutPageBinding;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

/**
 * A fragment to display general about info, version display in here
 */
public class AboutFragment extends BaseFragment {

    /**
     * Set in onCreateView; the click handlers and the version text read it, so they work only
     * after the view has been inflated.
     */
    private AboutPageBinding binding;

    private void setClickListeners() {
        binding.privacyButton.setOnClickListener(this::openPrivacyPolicy);
        binding.termsButton.setOnClickListener(this::openTerms);
        binding.userManualButton.setOnClickListener(this::openManual);
        binding.warrantyButton.setOnClickListener(this::openWarranty);
        binding.faqsButton.setOnClickListener(this::openFaq);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the activity route menu item selections, including the home arrow, to
        // onOptionsItemSelected here.
        setHasOptionsMenu(true);
        binding = AboutPageBinding.inflate(inflater, container, false);

        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
        toolbar.setTitle("About");
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String versionName;
        try {
            // Reads versionName for this app's own package from the package manager; flags 0 ask
            // for no extra package details.
            versionName = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the lookup fails, the label still gets a value, e.g. the app_version string
            // followed by " - NA".
            versionName = "NA";
        }
        binding.versionText.setText(String.format("%s - %s", getString(R.string.app_version), versionName));
        setClickListeners();
        return binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the activity, but the value returned still comes from the
            // superclass.
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openPrivacyPolicy(View v) {
        AppUtils.openCustomTab(requireContext(), "https://www.vendor.example/privacy-policy");
    }

    private void openTerms(View v) {
        AppUtils.openCustomTab(requireContext(), "https://www.vendor.example/terms-and-conditions");

    }

    private void openManual(View v) {
        // isSupported chooses between the two hosts; the manual, warranty and FAQ handlers all
        // make the same choice.
        String url = AppUtils.isSupported() ? "https://app-backend.example/manual"
                : "https://app-backend-dev.example/manual";
        AppUtils.openCustomTab(requireContext(), url);
    }

    private void openWarranty(View v) {
        String url = AppUtils.isSupported() ? "https://app-backend.example/warranty"
                : "https://app-backend-dev.example/warranty";
        AppUtils.openCustomTab(requireContext(), url);
    }

    private void openFaq(View v) {
        String url = AppUtils.isSupported() ? "https://app-backend.example/faq"
                : "https://app-backend-dev.example/faq";
        AppUtils.openCustomTab(requireContext(), url);
    }

    @Override
    public boolean handleBackPress() {
        // Ends the activity with the back transition and returns true to report the back press as
        // handled.
        finishActivity(BaseActivity.TRANSITION_BACK);
        return true;
    }
}
