/*
 * Binds each device of the list given to replaceItems into a list_item_fota_device row. The row
 * and its button both call viewModel.selectDevice with that row's device. The adapter keeps the
 * list it is given and does not copy it, and every replacement redraws all rows.
 */
package devices;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.DeviceItemBinding;
import app.syrotix.util.DataAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

import java.util.List;

/**
 * Lists the devices that have a firmware update (list_item_fota_device). Tapping a row or its
 * update button selects the device in the FotaViewModel, which moves the flow to confirmation.
 */
public class DeviceItemAdapter extends DataAdapter<DeviceItemAdapter.DeviceItemViewHolder, Device> {

    /**
     * Null until replaceItems() is first called with a list.
     */
    private List<Device> devices;
    private final FotaViewModel viewModel;

    public DeviceItemAdapter(FotaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        // Reports zero while devices is null, so no row is bound before the first list arrives.
        return devices != null ? devices.size() : 0;
    }

    @Override
    public void replaceItems(List<Device> items) {
        this.devices = items;
        // Redraws every row, since the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceItemViewHolder(DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.list_item_fota_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceItemViewHolder holder, int position) {
        // position is always below getItemCount, so devices is non-null whenever this runs.
        Device device = devices.get(position);
        holder.binding.setDevice(device);
        // The version offered, as "major.minor.revision".
        holder.binding.modelText.setText(device.getFirmwareVerMajorUpdate() + "."
                + device.getFirmwareVerMinorUpdate() + "." + device.getFirmwareVerRevisionUpdate());
        // Each bind sets new listeners that capture this row's device, so a recycled holder never
        // selects the device it showed before.
        holder.binding.connectButton.setOnClickListener(view -> viewModel.selectDevice(device));
        holder.binding.getRoot().setOnClickListener(view -> viewModel.selectDevice(device));
        // Applies the binding at once, so the row shows this device in the current frame instead
        // of after the next pending pass.
        holder.binding.executePendingBindings();
    }

    static class DeviceItemViewHolder extends RecyclerView.ViewHolder {

        final DeviceItemBinding binding;

        DeviceItemViewHolder(DeviceItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
