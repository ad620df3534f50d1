package firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import app.databinding.SettingsFragmentBinding;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

/**
 * Second step of the firmware update (60001): shows the selected device's current and offered
 * versions with the release notes. Its button marks the upgrade started, and FotaActivity then
 * shows the upload screen.
 */
public class UpdateConfirmFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_fota_confirmation, container, false);
        binding.setViewModel(ViewModelProviders.of(requireActivity()).get(FotaViewModel.class));
        return binding.getRoot();
    }

    /**
     * Back is left to FotaActivity: to the device list, or out when launched for one device.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }
}
