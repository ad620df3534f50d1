package firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.DeviceListBinding;
import app.ui.base.BaseFragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

import devices.DeviceItemAdapter;

/**
 * First step of the firmware update (60000): lists the selected place's devices that have an update
 * waiting. Picking one selects it in the activity's FotaViewModel, and FotaActivity then shows the
 * confirmation.
 */
public class DeviceSelectFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeviceListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_fota_device_list, container, false);
        FotaViewModel viewModel = ViewModelProviders.of(requireActivity()).get(FotaViewModel.class);
        // The adapter must be in place before the first binding pass hands it the list.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(new DeviceItemAdapter(viewModel));
        binding.setViewModel(viewModel);
        viewModel.loadDevicesWithUpdates();
        return binding.getRoot();
    }

    /**
     * FotaActivity finishes itself on back from this screen.
     */
    @Override
    public boolean handleBackPress() {
        return false;
    }
}
