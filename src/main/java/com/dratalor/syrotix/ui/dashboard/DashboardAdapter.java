/*
 * Shows each Device as a RecyclerView card: devices that have a command converter get a fan and
 * light control card, and the rest get a card asking the user to update. On the control card, a
 * switch or seek bar first changes the FanProperty or LightProperty found on the device. It then
 * sends a command through DeviceViewModel, and refreshControls redraws the whole card from the
 * changed properties. Holders share the adapter's devices list and look up their device by adapter
 * position when an event fires. replaceItems swaps that list and rebinds every card.
 */
package com.dratalor.syrotix.ui.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FanProperty;
import com.dratalor.syrotix.model.LightProperty;
import com.dratalor.syrotix.model.PeripheralData;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.model.Property;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;

import app.ui.base.BaseActivity;
import connection.ConnectionState;
import app.databinding.DeviceBinding;
import app.databinding.DeviceStatusBinding;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.DataAdapter;
import app.syrotix.util.PeripheralCommand;

import java.util.List;
import java.util.Locale;

public class DashboardAdapter extends DataAdapter<DashboardAdapter.DeviceViewHolder, Device> {
    /**
     * Holders read this list by adapter position at event time, so it must stay in step with what
     * the RecyclerView shows; replaceItems replaces it as a whole.
     */
    private List<Device> devices;
    private final DeviceViewModel viewModel;
    /**
     * Used for strings, colors and drawables, and checked in onCardClick to reach the hosting
     * Dashboard.
     */
    private Context context;

    /**
     * The number of color temperature labels, used to clamp the label index in formatTemperature.
     */
    private int temperatureCount;
    /**
     * How many progress units each temperature label covers.
     */
    private int temperatureStep;
    private String[] temperatureLabels;

    private static final String TAG = "a";

    DashboardAdapter(List<Device> items, DeviceViewModel viewModel, Context context) {
        this.devices = items;
        this.viewModel = viewModel;
        this.context = context;

        temperatureLabels = context.getResources().getStringArray(R.array.color_temperature);
        temperatureCount = temperatureLabels.length;
        // The cast applies to 100 only, and integer division truncates: 4 labels give a step of
        // 25, while 3 labels give 33.
        temperatureStep = (int) 100 / temperatureLabels.length;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.bind(devices.get(position));
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any value other than 0 gets the unsupported layout,
        // so the holder's binding class always matches the layout inflated here.
        if (viewType == 0) {
            return new FanLightViewHolder(DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.dashboard_item, parent, false), viewModel);
        } else {
            return new UnsupportedDeviceViewHolder(DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.layout_device_info, parent, false));
        }
    }

    // Devices without a command converter are shown as unsupported (view type 1)
    @Override
    public int getItemViewType(int position) {
        Device device = devices.get(position);
        if (device.getCommandConverter() == null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Keeps the generic binding, which each subclass casts to the binding class of the layout that
     * onCreateViewHolder inflated for it.
     */
    abstract class DeviceViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        abstract void bind(Device device);

        DeviceViewHolder(ViewDataBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }
    }

    class FanLightViewHolder extends DeviceViewHolder {

        /**
         * Listeners are attached once per holder and never capture a device; each looks up the
         * device at event time, so a recycled holder acts on whichever device it is showing.
         */
        FanLightViewHolder(ViewDataBinding binding, final DeviceViewModel viewModel) {
            super(binding);
            this.viewModel = viewModel;
            final DeviceStatusBinding statusBinding = (DeviceStatusBinding) this.binding;

            View.OnClickListener clickListener = this::onCardClick;
            statusBinding.statusButton.clRoot.setOnClickListener(clickListener);
            statusBinding.statusButton.btNext.setOnClickListener(clickListener);

            // Switch changes pass through onFanPowerChanged, which ignores changes the user did
            // not press.
            statusBinding.powerButton.switchToggle.setOnCheckedChangeListener(this::onFanPowerChanged);

            statusBinding.powerButton.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Set by every progress change, including setProgress calls from refreshControls,
                // because fromUser only limits the label update; it is never reset.
                boolean changed = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    changed = true;
                    if (fromUser) {
                        // While dragging, only the label changes; the property, the command and
                        // the final label wait until the touch ends.
                        statusBinding.powerButton.tvValue.setText("Speed: " + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    AppLog.debug(TAG, "Fan position " + getAdapterPosition());
                    // Nothing is sent when getAdapterPosition() is -1.
                    if (changed && getAdapterPosition() != -1) {
                        Device device = devices.get(getAdapterPosition());
                        FanProperty property = (FanProperty) AppUtils.findPeripheralProperty(device, PeripheralType.FAN);
                        property.setSpeed(seekBar.getProgress());

                        // A speed above zero turns the fan on, forces MANUAL mode and checks the
                        // switch; this setChecked sends no FAN_POWER because onFanPowerChanged
                        // requires a pressed button. A speed of 0 leaves the on/off state and mode
                        // unchanged.
                        if (seekBar.getProgress() > 0) {
                            property.switchOn();
                            property.setMode(PeripheralCommand.MANUAL);
                            statusBinding.powerButton.switchToggle.setChecked(true);
                        }

                        // The speed goes out as a single integer value with the FAN_SPEED command.
                        viewModel.sendCommandWithData(device, PeripheralCommand.FAN_SPEED,
                                seekBar.getProgress());
                        // Redraws the card from the changed property, so the label shows the mode
                        // text rather than the drag text.
                        refreshControls(FanLightViewHolder.this, device);
                    }
                }
            });

            statusBinding.onlineButton.onOffSwitch.setOnCheckedChangeListener(this::onLightPowerChanged);

            statusBinding.onlineButton.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                boolean changed = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    changed = true;
                    if (fromUser) {
                        statusBinding.onlineButton.fanLabelText.setText(String.format(Locale.US,
                                "Brightness: %d", progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    AppLog.debug(TAG, "Light position " + getAdapterPosition());
                    if (changed && getAdapterPosition() != -1) {
                        Device device = devices.get(getAdapterPosition());
                        LightProperty property = (LightProperty) AppUtils.findPeripheralProperty(device, PeripheralType.LIGHT);
                        property.setBrightness(seekBar.getProgress());
                        // Unlike the fan bar, moving the brightness bar turns the light on for any
                        // value, 0 included.
                        property.switchOn();

                        // sendLightData sends brightness together with the stored color
                        // temperature.
                        sendLightData(device, property);
                        refreshControls(FanLightViewHolder.this, device);
                    }
                }
            });

            statusBinding.selectButton.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                boolean changed = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    changed = true;
                    if (fromUser) {
                        statusBinding.selectButton.brightnessValue.setText(formatTemperature(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    AppLog.debug(TAG, "Light position " + getAdapterPosition());
                    if (changed && getAdapterPosition() != -1) {
                        Device device = devices.get(getAdapterPosition());
                        LightProperty property = (LightProperty) AppUtils.findPeripheralProperty(device, PeripheralType.LIGHT);
                        // The raw progress is stored; formatTemperature maps it to a label only
                        // for display.
                        property.setColorTemperature(seekBar.getProgress());
                        property.switchOn();

                        sendLightData(device, property);
                        refreshControls(FanLightViewHolder.this, device);
                    }
                }
            });
        }

        /**
         * Picks the bar by identity against the three bars in the binding and casts property to
         * match, so callers must pass the FanProperty for the fan bar and the LightProperty for
         * the two light bars. It swaps in an enabled or disabled drawable and writes the mode
         * label beside the bar.
         */
        private void styleSeekBar(FanLightViewHolder holder, SeekBar seekBar, boolean enabled, Property property) {
            DeviceStatusBinding statusBinding = (DeviceStatusBinding) holder.binding;
            Drawable drawable = null;
            // Bounds are read before the drawable is replaced, so that the new drawable can be
            // given the same area as the old one.
            Rect bounds = seekBar.getProgressDrawable().getBounds();

            if (seekBar.equals(statusBinding.powerButton.seekBar)) {
                FanProperty property1 = (FanProperty) property;
                drawable = AppCompatResources.getDrawable(context,
                        enabled ? R.drawable.style_fan_speed : R.drawable.style_fan_speed_disabled);

                // Modes with no case here leave the label text as it was.
                switch (property1.getMode()) {
                    case MANUAL:
                        statusBinding.powerButton.tvValue.setText(String.format(
                                context.getResources().getString(R.string.manual_mode_label), property1.getSpeed()));
                        break;
                    case OTTO:
                        statusBinding.powerButton.tvValue.setText(context.getResources().getString(R.string.otto_mode_label));
                        break;
                    case BREEZE:
                        statusBinding.powerButton.tvValue.setText(context.getResources().getString(R.string.breeze_mode_label));
                        break;
                    case TURBO:
                        statusBinding.powerButton.tvValue.setText(context.getResources().getString(R.string.turbo_mode_label));
                        break;
                }
            } else if (seekBar.equals(statusBinding.onlineButton.speedSeekBar)) {
                LightProperty property1 = (LightProperty) property;
                drawable = AppCompatResources.getDrawable(context,
                        enabled ? R.drawable.style_brightness : R.drawable.style_brightness_disabled);

                switch (property1.getMode()) {
                    case MANUAL:
                        statusBinding.onlineButton.fanLabelText.setText(String.format(
                                context.getResources().getString(R.string.brightness_manual_mode_label), property1.getBrightness()));
                        break;
                    case TV:
                        statusBinding.onlineButton.fanLabelText.setText(context.getResources().getString(R.string.brightness_tv_mode_label));
                        break;
                    case PARTY:
                        statusBinding.onlineButton.fanLabelText.setText(context.getResources().getString(R.string.brightness_party_mode_label));
                        break;
                    case RELAX:
                        statusBinding.onlineButton.fanLabelText.setText(context.getResources().getString(R.string.brightness_relax_mode_label));
                        break;
                }
            } else if (seekBar.equals(statusBinding.selectButton.brightnessSeekBar)) {
                LightProperty property1 = (LightProperty) property;
                drawable = AppCompatResources.getDrawable(context,
                        enabled ? R.drawable.style_temperature : R.drawable.style_temperature_disabled);

                switch (property1.getMode()) {
                    case MANUAL:
                        statusBinding.selectButton.brightnessValue.setText(formatTemperature(property1.getColorTemperature()));
                        break;
                    case TV:
                        statusBinding.selectButton.brightnessValue.setText(context.getResources().getString(R.string.temperature_tv_mode_label));
                        break;
                    case PARTY:
                        statusBinding.selectButton.brightnessValue.setText(context.getResources().getString(R.string.temperature_party_mode_label));
                        break;
                    case RELAX:
                        statusBinding.selectButton.brightnessValue.setText(context.getResources().getString(R.string.temperature_relax_mode_label));
                        break;
                }
            }

            if (drawable != null) {
                seekBar.setProgressDrawable(drawable);
                seekBar.getProgressDrawable().setBounds(bounds);
            }
        }

        /**
         * Linear scan that compares the type's value with each entry's type id; an empty list
         * gives false.
         */
        private boolean hasPeripheral(List<PeripheralData> peripheralList, PeripheralType peripheralType) {
            for (PeripheralData data : peripheralList) {
                if (peripheralType.getValue() == data.getPeripheralTypeId()) {
                    return true;
                }
            }
            return false;
        }

        // Maps seek bar progress onto one of the color temperature labels
        private String formatTemperature(int progress) {
            // With 5 labels the step is 20: progress 45 gives index 2, and progress 100 gives 5,
            // which is clamped to 4, the last label.
            int temperatureIndex = progress / temperatureStep;
            if (temperatureIndex < 0)
                temperatureIndex = 0;
            else if (temperatureIndex >= temperatureCount)
                temperatureIndex = temperatureCount - 1;

            return context.getString(R.string.temperature_manual_mode_label, temperatureLabels[temperatureIndex]);
        }

        /**
         * The view model passed to the constructor, used for commands, the selected device and the
         * connection state.
         */
        private final DeviceViewModel viewModel;

        /**
         * Records the tapped device as the selected device and, when the context is the Dashboard
         * activity, asks it to move forward to the device screen.
         */
        private void onCardClick(View view) {
            if (getAdapterPosition() != -1) {
                Device device = devices.get(getAdapterPosition());
                viewModel.selectedDevice.set(device);
                if (context instanceof Dashboard) {
                    ((Dashboard) context).onDataSelected(device,
                            20004, BaseActivity.TRANSITION_FORWARD);
                }
            }
        }

        private void onFanPowerChanged(CompoundButton compoundButton, boolean b) {
            // isPressed limits this to user taps, so the setChecked calls in refreshControls and
            // in the fan bar listener do not send power commands.
            if (compoundButton.isPressed() && getAdapterPosition() != -1) {
                Device device = devices.get(getAdapterPosition());
                FanProperty fanProperty = (FanProperty)
                        AppUtils.findPeripheralProperty(device, PeripheralType.FAN);

                if (b) {
                    fanProperty.switchOn();
                } else {
                    fanProperty.switchOff();
                }

                // Power is sent as 1 for on and 0 for off.
                viewModel.sendCommandWithData(device, PeripheralCommand.FAN_POWER, b ? 1 : 0);
                refreshControls(this, device);
            }
        }

        private void onLightPowerChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton.isPressed() && getAdapterPosition() != -1) {
                Device device = devices.get(getAdapterPosition());
                LightProperty fanProperty = (LightProperty)
                        AppUtils.findPeripheralProperty(device, PeripheralType.LIGHT);

                if (b) {
                    fanProperty.switchOn();
                } else {
                    fanProperty.switchOff();
                }

                // The light power command uses the same 1/0 encoding as the fan power command.
                viewModel.sendCommandWithData(device, PeripheralCommand.LIGHT_POWER, b ? 1 : 0);
                refreshControls(this, device);
            }
        }

        /**
         * Brightness and temperature always travel together in one LIGHT_DATA bundle, so changing
         * either bar also resends the other's stored value.
         */
        private void sendLightData(Device device, LightProperty property) {
            Bundle bundle = new Bundle();
            bundle.putInt("brightness", property.getBrightness());
            bundle.putInt("temperature", property.getColorTemperature());
            viewModel.sendCommand(device, PeripheralCommand.LIGHT_DATA, bundle);
        }

        /**
         * Rebuilds the card from the device alone: which peripherals are present, the connection
         * state and the stored fan and light properties. Every handler calls it after changing a
         * property, and bind calls it on every bind, so the card never keeps its own copy of
         * device state.
         */
        private void refreshControls(FanLightViewHolder holder, Device device) {
            DeviceStatusBinding statusBinding = (DeviceStatusBinding) holder.binding;
            List<PeripheralData> peripheralList = device.getPeripheralList();
            boolean fanOnline = hasPeripheral(peripheralList, PeripheralType.FAN);
            boolean lightOnline = hasPeripheral(peripheralList, PeripheralType.LIGHT);

            // These binding variables follow only whether a fan or a light peripheral is listed,
            // not whether it is on.
            statusBinding.setMasterOn(fanOnline);
            statusBinding.setSelected(lightOnline);

            if (fanOnline) {
                FanProperty fanProperty = (FanProperty)
                        AppUtils.findPeripheralProperty(device, PeripheralType.FAN);
                String modeString = fanProperty.getMode().name();

                // Shows the live status only when the device is enabled and the view model reports
                // CONNECTED; otherwise the card shows the connecting text and icon.
                if (device.getIsEnabled() &&
                        viewModel.uiState.get() == ConnectionState.ResultState.CONNECTED) {
                    statusBinding.setFanOn(true);

                    if (fanProperty.isSwitchedOn()) {
                        // The mode name is turned into title case with a no-break space before
                        // "Mode": BREEZE gives "B" plus "reeze", which makes "Breeze Mode".
                        statusBinding.statusButton.infoText.setText(
                                String.format("%s%s\u00A0Mode",
                                        modeString.charAt(0),
                                        modeString.substring(1).toLowerCase()));
                        statusBinding.statusButton.deviceImage.setImageResource(R.drawable.ic_fan_normal);
                    } else {
                        statusBinding.statusButton.infoText.setText(context.getString(R.string.device_off));
                        statusBinding.statusButton.deviceImage.setImageResource(R.drawable.ic_fan_off);
                    }
                } else {
                    statusBinding.statusButton.infoText.setText(context.getString(R.string.connecting_to_device));
                    statusBinding.statusButton.deviceImage.setImageResource(R.drawable.ic_fan_connecting);
                    statusBinding.setFanOn(false);
                }

                // This can fire the switch listener, but onFanPowerChanged ignores it because the
                // switch is not pressed.
                statusBinding.powerButton.switchToggle.setChecked(fanProperty.isSwitchedOn());
                // The bar is drawn as enabled only when the fan is on and in MANUAL mode; in the
                // automatic modes the label shows the mode name instead of the speed.
                styleSeekBar(holder, statusBinding.powerButton.seekBar,
                        fanProperty.isSwitchedOn() && fanProperty.getMode() == PeripheralCommand.MANUAL,
                        fanProperty);

                // setProgress runs the bar's onProgressChanged with fromUser false, which sets
                // changed but leaves the label as styleSeekBar wrote it.
                statusBinding.powerButton.seekBar.setProgress(fanProperty.getSpeed());
            }

            if (lightOnline) {
                LightProperty lightProperty = (LightProperty) AppUtils.findPeripheralProperty(device, PeripheralType.LIGHT);

                // Light controls are refreshed only when a light peripheral is listed; otherwise
                // they keep whatever they last showed.
                statusBinding.onlineButton.onOffSwitch.setChecked(lightProperty.isSwitchedOn());

                statusBinding.onlineButton.speedSeekBar.setProgress(lightProperty.getBrightness());
                styleSeekBar(holder, statusBinding.onlineButton.speedSeekBar,
                        lightProperty.isSwitchedOn() && lightProperty.getMode() == PeripheralCommand.MANUAL,
                        lightProperty);

                statusBinding.selectButton.brightnessSeekBar.setProgress(lightProperty.getColorTemperature());
                // Both light bars share one rule: enabled only when the light is on and in MANUAL
                // mode.
                styleSeekBar(holder, statusBinding.selectButton.brightnessSeekBar,
                        lightProperty.isSwitchedOn() && lightProperty.getMode() == PeripheralCommand.MANUAL,
                        lightProperty);
            }
        }

        @Override
        void bind(Device device) {
            // refreshControls runs before executePendingBindings(), so the state it sets on the binding is in place at
            // that call.
            DeviceStatusBinding statusBinding = (DeviceStatusBinding) this.binding;
            statusBinding.setDevice(device);
            refreshControls(this, device);

            statusBinding.executePendingBindings();
        }
    }

    /**
     * Card for devices without a command converter; tapping anywhere on it opens the store page so
     * the user can update.
     */
    class UnsupportedDeviceViewHolder extends DeviceViewHolder {
        UnsupportedDeviceViewHolder(ViewDataBinding binding) {
            super(binding);
            ((DeviceBinding) binding).clRoot.setOnClickListener(this::onUpgradeClick);
        }

        @Override
        void bind(Device device) {
            DeviceBinding binding = (DeviceBinding) this.binding;
            binding.setDevice(device);

            // The same color tints the info text and the "(Unsupported)" suffix below.
            int textColor = context.getResources().getColor(R.color.pink_primary);
            binding.infoText.setTextColor(textColor);
            binding.infoText.setText(context.getString(R.string.update_to_operate));
            binding.deviceImage.setImageResource(R.drawable.ic_fan_connecting);
            binding.executePendingBindings();

            // The name is read back from the view after executePendingBindings(), so the suffix is added to the text
            // the view shows at that point.
            String label = binding.deviceName.getText().toString();
            // For a name such as "Hub", the spans run from index 3 to the end, so only "
            // (Unsupported)" is drawn smaller, at 0.75 size, and in the accent color.
            String unsupportedText = label + " (Unsupported)";
            SpannableString unsupportedString = new SpannableString(unsupportedText);
            unsupportedString.setSpan(new RelativeSizeSpan(0.75f),
                    label.length(), unsupportedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            unsupportedString.setSpan(new ForegroundColorSpan(textColor),
                    label.length(), unsupportedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.deviceName.setText(unsupportedString);
        }

        /**
         * Opens the store listing through AppUtils with the adapter's context.
         */
        private void onUpgradeClick(View view) {
            AppUtils.openPlayStore(context);
        }
    }

    @Override
    public void replaceItems(List<Device> devices) {
        AppLog.debug("TAG", "Refresh dashboard " + devices);
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no cards.
        return devices.size();
    }
}
