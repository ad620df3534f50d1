/*
 * Binds a list of devices to cards in a RecyclerView and keeps one selection in the view model's
 * selectedIndex. Clicking a card or its radio button records the device in the view model, enables
 * that card's connect button, stores the device's list position and rebinds every row.
 * onBindViewHolder then checks the radio and enables connect only on the row whose position equals
 * selectedIndex. Each connect button calls the view model's toggleDeviceSelection.
 */
package app.device.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.DeviceCardBinding;
import app.syrotix.util.AppLog;
import app.syrotix.util.DataAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel;

import java.util.List;

public class DeviceListAdapter extends DataAdapter<DeviceListAdapter.DeviceViewHolder, Device> {
    private final static String TAG = "l";

    private List<Device> devices;
    private final DeviceDiscoveryViewModel viewModel;

    /**
     * Handles clicks from bound cards, and the clicked view's id picks the case. For the radio
     * button, the connect button is found through the radio's parent. For the whole card, the
     * radio and the connect button are both looked up inside the clicked view.
     */
    private final ItemClickListener itemClickListener = new ItemClickListener<Device>() {
        @Override
        public void onItemClick(Device item, View view) {

            if (view.getId() == R.id.rb_device) {
                AppLog.debug(TAG, "RADIO BUTTON CLICKED");
                viewModel.updateDevice(item);
                View btConnect = ((View) view.getParent()).findViewById(R.id.bt_connect);
                btConnect.setEnabled(true);
                // indexOf returns -1 for a device that is no longer in the list, which leaves no
                // row selected after the rebind.
                viewModel.selectedIndex.set(devices.indexOf(item));
                // Rebinding every row clears the check and connect state of the previously
                // selected row.
                notifyDataSetChanged();
            }

            if (view.getId() == R.id.cl_view) {
                AppLog.debug(TAG, "View is clicked ");
                viewModel.updateDevice(item);
                RadioButton button = view.findViewById(R.id.rb_device);
                button.setChecked(true);
                View btConnect = view.findViewById(R.id.bt_connect);
                btConnect.setEnabled(true);
                viewModel.selectedIndex.set(devices.indexOf(item));
                notifyDataSetChanged();
            }
        }
    };

    DeviceListAdapter(List<Device> devices, DeviceDiscoveryViewModel viewModel) {
        this.devices = devices;
        this.viewModel = viewModel;
    }

    @Override
    public void replaceItems(List<Device> devices) {
        AppLog.debug("TAG", "Refresh device " + devices);
        // selectedIndex is kept, so after a swap it points at whatever device sits at that
        // position in the new list.
        this.devices = devices;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        holder.bind(devices.get(holder.getAdapterPosition()));
        holder.binding.setListener(itemClickListener);
        holder.binding.executePendingBindings();
        // Selection comes from position alone, e.g. selectedIndex 2 checks the third row and
        // disables connect on all other rows.
        boolean selected = holder.getAdapterPosition() == viewModel.selectedIndex.get();
        holder.binding.selectCheck.setChecked(selected);
        holder.binding.connectButton.setEnabled(selected);
        holder.binding.connectButton.setOnClickListener((view) -> this.onConnectClicked(view));
    }

    private void onConnectClicked(View v) {
        viewModel.toggleDeviceSelection();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Have the inflater inflate the item layout
        return new DeviceViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.list_item_devices, parent, false));

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final DeviceCardBinding binding;

        DeviceViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            // The layout inflated in onCreateViewHolder must produce a DeviceCardBinding, or this
            // cast throws.
            this.binding = (DeviceCardBinding) binding;
            this.binding.executePendingBindings();
        }

        void bind(Device device) {
            // A null device leaves the device bound earlier in place.
            if (device != null) {
                binding.setDevice(device);
            }
        }
    }
}
