/*
 * Shows the pending device serials as rows of model name, "modelNo-slNo" and installation cost,
 * and asks the view model to remove a serial when its row is tapped. replaceItems swaps the whole
 * list and redraws every row.
 */
package app.installation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ActionRowBinding;
import app.syrotix.util.AppLog;
import app.syrotix.util.DataAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.DeviceSerial;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;

import java.util.List;

public class DeviceSerialAdapter extends DataAdapter<DeviceSerialAdapter.DeviceViewHolder, DeviceSerial> {

	private List<DeviceSerial> devices;
	private final ServiceViewModel viewModel;

	public DeviceSerialAdapter(Context context, ServiceViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows.
		return devices!=null?devices.size():0;
	}

	@Override
	public void replaceItems(List<DeviceSerial> items) {
		AppLog.debug("TAG","Refresh Device List "+items);
		this.devices = items;
		// Rebinding every row also refreshes the positions captured by the click handlers.
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(DeviceViewHolder holder, int position) {
		DeviceSerial deviceSerial = devices.get(position);
		holder.binding.modelNameText.setText(deviceSerial.getModelName());
		// Model number "A1" and serial "B2" display as "A1-B2".
		holder.binding.serialText.setText(String.format("%s-%s",deviceSerial.getModelNo(), deviceSerial.getSlNo()));
		holder.binding.costText.setText(String.format("Installation cost: %s",deviceSerial.getInstallationCost()));
		// The click handler carries the position this row was bound with.
		holder.binding.rowLayout.setOnClickListener(view -> onDeviceClicked(position, view));
	}

	private void onDeviceClicked(int position, View view) {
        // Removal is by index in the view model; this adapter's list changes only when
        // replaceItems is called again.
        viewModel.removePendingSerial(position);
	}

	@Override
	public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DeviceViewHolder(DataBindingUtil.inflate(
				LayoutInflater.from(parent.getContext()), R.layout.list_installation_device, parent, false));
	}

	class DeviceViewHolder extends RecyclerView.ViewHolder {

		ActionRowBinding binding;

		DeviceViewHolder(ViewDataBinding view) {
			super(view.getRoot());
			this.binding = (ActionRowBinding) view;
			view.executePendingBindings();
		}

	}

}
