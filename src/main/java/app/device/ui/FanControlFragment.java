/*
 * Drives a fan control screen. It reads the fan peripheral of the view model's selected device,
 * renders power, mode, speed, intensity, humidity and temperature, and turns user input into
 * commands sent through the view model. onAttach loads the device and fan property and registers
 * deviceObserver. onCreateView builds the binding and the rotation animator, and onViewCreated
 * configures the animator and wires the listeners. Listeners change the shared fanProperty, send a
 * command, then call scheduleUiUpdate, which redraws the whole screen from fanProperty through
 * refreshUi. onDetach unregisters, clears the device and stops the animator.
 */
package app.device.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import connection.ConnectionState;
import app.databinding.FanFragmentBinding;
import app.resources.AppViewModelFactory;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PeripheralCommand;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FanProperty;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.ui.SmartHomeApp;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;

import androidx.appcompat.content.res.AppCompatResources;

public class FanControlFragment extends Fragment {

    private final static String TAG = "k0";
    private FanFragmentBinding binding;

    private Device device;
    private DeviceViewModel viewModel;
    private FanProperty fanProperty;

    private FanHostCallback host;
    private ObjectAnimator rotationAnimator;
    private float animationSpeed = 0f;

    /**
     * Indexed by the colorIndex chosen in applyModeStyle, in the order manual, otto, breeze,
     * turbo, off; colorRes must keep the same order.
     */
    private int[] backgroundRes = new int[]{
            R.drawable.manual_bg,
            R.drawable.otto_bg,
            R.drawable.breeze_bg,
            R.drawable.turbo_bg,
            R.drawable.off_bg
    };

    private int[] colorRes = new int[]{
            R.color.manual_mode,
            R.color.otto_mode,
            R.color.breeze_mode,
            R.color.turbo_mode,
            R.color.off_mode
    };

    /**
     * Indexed directly by the intensity seek bar's progress, so that progress must stay within 0
     * to 6 to match these seven icons.
     */
    private int[] intensityIcons = new int[]{
            R.drawable.ic_intensity_range1,
            R.drawable.ic_intensity_range2,
            R.drawable.ic_intensity_range3,
            R.drawable.ic_intensity_range4,
            R.drawable.ic_intensity_range5,
            R.drawable.ic_intensity_range6,
            R.drawable.ic_intensity_range7
    };

    /**
     * Set from setUserVisibleHint; applyModeStyle recolors the status bar and the host theme only
     * while this is true.
     */
    private boolean isUserVisible;

    private final SeekBar.OnSeekBarChangeListener speedSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether the last progress change came from the user. refreshUi's setProgress
        // calls report fromUser false, which resets this flag, so no command goes out for
        // programmatic updates.
        boolean userDragging = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            userDragging = fromUser;
            if (fromUser && seekBar.getId() == binding.speedPanel.seekBar.getId()) {
                // Live label while dragging; the next refreshUi replaces it with the mode-specific
                // string.
                binding.speedPanel.tvValue.setText("Speed: " + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (userDragging) {
                if (seekBar.getId() == binding.speedPanel.seekBar.getId()) {
                    // Dragging the speed bar forces manual mode and power on before the new speed
                    // is sent, so the redraw shows the manual label and the enabled style.
                    fanProperty.setSpeed(seekBar.getProgress());
                    setMode(PeripheralCommand.MANUAL);
                    fanProperty.switchOn();
                    viewModel.sendCommandWithData(device,PeripheralCommand.FAN_SPEED,seekBar.getProgress());
                } else if (seekBar.getId() == binding.intensitySeekBar.getId()) {
                    // The intensity bar is stored as a factor relative to its midpoint; see
                    // saveFactor.
                    saveFactor(seekBar.getProgress());
                }
                scheduleUiUpdate();
            }
        }
    };

    private Observable.OnPropertyChangedCallback deviceObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(final Observable observable, int i) {
            // A new selection replaces device and fanProperty before redrawing; a null selection
            // keeps the previous ones and skips the redraw.
            if (observable.equals(viewModel.selectedDevice)) {
                device = viewModel.selectedDevice.get();
                if (device == null) return;
                fanProperty = (FanProperty) AppUtils.findPeripheralProperty(device, PeripheralType.FAN);
                scheduleUiUpdate();
            } else if (observable == viewModel.uiState && device != null) {
                scheduleUiUpdate();
            }
        }
    };

    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // setListeners registers this listener only on the three mode buttons, and each one
            // maps to its own mode command.
            PeripheralCommand command = null;
            if (view == binding.modeGroup.ottoButton) {
                command = PeripheralCommand.OTTO;
            } else if (view == binding.modeGroup.breezeButton) {
                command = PeripheralCommand.BREEZE;
            } else if (view == binding.modeGroup.turboButton) {
                command = PeripheralCommand.TURBO;
            }
            setMode(command);
            // Choosing a mode also powers the fan on locally, so the redraw shows it running.
            fanProperty.switchOn();
            if(command!=null){
                viewModel.sendCommandToSelected(command);
            }
            scheduleUiUpdate();

        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @SuppressLint("ApplySharedPref")
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_reset:
                    // Saving the midpoint gives factor 0 for the current mode.
                    saveFactor(binding.intensitySeekBar.getMax() / 2);
                    break;

                case R.id.bt_modify:
                    // Oscillating becomes true while timerOn is unset or false and false while it
                    // is true, which refreshUi sets when the fan is off or not connected.
                    binding.setOscillating(!Boolean.TRUE.equals(binding.getTimerOn()));

                    // Each press of "modify" uses up one of the remaining hints of the customize dot
                    SharedPreferences preferences = SmartHomeApp.getPreferences();
                    // commit writes synchronously, hence the suppressed ApplySharedPref lint. From
                    // the default 3, the third press leaves 0 and hides the customize view.
                    preferences.edit().putInt("key_customize_dot", preferences.getInt("key_customize_dot", 3) - 1).commit();
                    updateCustomizeVisibility();
                    break;

                case R.id.bt_done:
                    binding.setOscillating(false);
                    updateCustomizeVisibility();
                    break;
                default:
                    break;
            }

            scheduleUiUpdate();
        }
    };


    private void updateSpeedSeekBar(SeekBar seekBar, boolean isOn) {

        if (isAdded()) {

            // The current bounds are copied onto the replacement drawable so it draws in the same
            // area as the old one.
            Rect bounds = seekBar.getProgressDrawable().getBounds();
            Drawable drawable = null;
            // Only the speed panel's bar gets a new drawable and label; any other bar is left
            // unchanged.
            if (seekBar.equals(binding.speedPanel.seekBar)) {
                drawable = AppCompatResources
                        .getDrawable(requireContext(), isOn ? R.drawable.style_fan_speed : R.drawable.style_fan_speed_disabled);

                // Manual mode shows the numeric speed through the format string. The other listed
                // modes show a fixed label, and any other mode keeps the current text.
                switch (fanProperty.getMode()) {
                    case MANUAL:
                        binding.speedPanel.tvValue.setText(String.format(getString(R.string.manual_mode_label), fanProperty.getSpeed()));
                        break;
                    case OTTO:
                        binding.speedPanel.tvValue.setText(getString(R.string.otto_mode_label));
                        break;
                    case BREEZE:
                        binding.speedPanel.tvValue.setText(getString(R.string.breeze_mode_label));
                        break;
                    case TURBO:
                        binding.speedPanel.tvValue.setText(getString(R.string.turbo_mode_label));
                        break;
                    default:
                        break;
                }
            }

            if (drawable != null) {
                seekBar.setProgressDrawable(drawable);
                seekBar.getProgressDrawable().setBounds(bounds);
            }
        }
    }


    private void startRotation() {
        // Infinite repeats with a linear interpolator give constant-speed spinning, and the update
        // listener keeps the duration in step with animationSpeed on every frame.
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.addUpdateListener(this::adjustAnimatorDuration);
    }

    private void initViewModel(FragmentActivity activity) {
        viewModel = ViewModelProviders.of(activity, AppViewModelFactory.getInstance(activity.getApplication())).get(DeviceViewModel.class);
    }

    // Rescales the rotation duration to the current speed while keeping the relative play position
    private void adjustAnimatorDuration(ValueAnimator valueAnimator) {
        // One turn lasts 10000 / animationSpeed ms, e.g. speed 50 gives animationSpeed 5 and 2000
        // ms. The 10 ms tolerance skips resetting on frames where the speed has not changed.
        if (fanProperty.isSwitchedOn() && Math.abs(valueAnimator.getDuration() - (10000f / animationSpeed)) > 10) {
            long currentTime = valueAnimator.getCurrentPlayTime();
            long old = valueAnimator.getDuration();
            valueAnimator.setDuration((long) (10000f / animationSpeed));
            // Scaling the play time by new over old duration keeps the blade angle: 1000 ms into a
            // 4000 ms turn becomes 500 ms into a 2000 ms turn.
            valueAnimator.setCurrentPlayTime(currentTime * valueAnimator.getDuration() / old);
        }
    }

    private void onPowerChanged(CompoundButton button, boolean isChecked) {

        // isPressed filters out the setChecked call in refreshUi, so redrawing the switch does not
        // send a power command back to the device.
        if (!button.isPressed()) return;

        if (button.getId() == binding.speedPanel.switchToggle.getId()) {
            // The device receives 1 for on and 0 for off.
            int powerOn = binding.speedPanel.switchToggle.isChecked() ? 1 : 0;
            if (powerOn == 1) fanProperty.switchOn();
            else fanProperty.switchOff();

            viewModel.sendCommandWithData(device, PeripheralCommand.FAN_POWER, powerOn);
        }
        scheduleUiUpdate();
    }

    private void refreshUi() {
        // The binding's viewModel variable holds the mode currently shown, so oscillation stops
        // only when fanProperty reports a different mode.
        if (fanProperty.getMode() != binding.getViewModel()) {
            binding.setOscillating(false);
        }
        binding.setViewModel(fanProperty.getMode());

        updateCustomizeVisibility();

        // Only a connected, enabled device shows its real state; otherwise the screen shows
        // connecting, power disabled and the off style.
        if (viewModel.uiState.get() == ConnectionState.ResultState.CONNECTED && device.getIsEnabled()) {
            binding.setPowerOn(true);
            if (fanProperty.isSwitchedOn()) {
                binding.setTimerOn(false);
                applyModeStyle(fanProperty.getMode());

                String mode = fanProperty.getMode().name();
                // Turns the enum name into title case joined by a non-breaking space, e.g. TURBO
                // becomes "Turbo Mode" that stays on one line.
                String label = String.format("%s%s\u00A0Mode", String.valueOf(mode.charAt(0)), mode.substring(1).toLowerCase());
                binding.statusText.setText(label);
            } else {
                binding.setTimerOn(true);
                applyModeStyle(PeripheralCommand.OFF);
                binding.statusText.setText(getString(R.string.device_off));
            }
        } else {
            binding.setTimerOn(true);
            binding.setPowerOn(false);
            binding.statusText.setText(getString(R.string.connecting_device));
            applyModeStyle(PeripheralCommand.OFF);
        }

        binding.speedPanel.switchToggle.setChecked(fanProperty.isSwitchedOn());
        binding.speedPanel.seekBar.setProgress(fanProperty.getSpeed());
        updateSpeedSeekBar(binding.speedPanel.seekBar, fanProperty.isSwitchedOn() && fanProperty.getMode() == PeripheralCommand.MANUAL);

        // The span shrinks only the final character, the percent sign, to 75 percent, and the text
        // is set only when humidity is not the empty string.
        SpannableStringBuilder humText = new SpannableStringBuilder(device.getHumidity() + "%");
        if (!"".equals(device.getHumidity())) {
            humText.setSpan(new RelativeSizeSpan(0.75f), humText.length() - 1, humText.length(), 0);

            binding.humidityText.setText(humText);
        }

        if (!"".equals(device.getTemperature())) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(device.getTemperature() + "°C");
            // The span covers only the final C of the unit.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), 0);

            binding.temperatureText.setText(spannableStringBuilder);
        }

        int progress;

        // Every mode other than OTTO shows the breeze factor. Progress is the midpoint plus the
        // factor, e.g. max 6 and factor -2 give 1, the inverse of toFactor.
        if (fanProperty.getMode() == PeripheralCommand.OTTO) {
            progress = (binding.intensitySeekBar.getMax() / 2) + fanProperty.getOttoFactor();
        } else {
            progress = (binding.intensitySeekBar.getMax() / 2) + fanProperty.getBreezeFactor();
        }
        binding.intensitySeekBar.setProgress(progress);
        // Reads the progress back from the bar, which SeekBar clamps to its range, so the icon
        // matches the value the bar accepted.
        binding.intensityIcon.setImageResource(intensityIcons[binding.intensitySeekBar.getProgress()]);

        updateAnimation();
    }

    private void unobserve() {
        if (viewModel != null) {
            viewModel.selectedDevice.removeOnPropertyChangedCallback(deviceObserver);
            viewModel.uiState.removeOnPropertyChangedCallback(deviceObserver);
        }
    }

    private void updateCustomizeVisibility() {
        // Visible only while timerOn is not true (unset counts as false), the device's converter
        // allows customizing the current mode, and hint presses remain.
        binding.customizeView.setVisibility(!Boolean.TRUE.equals(binding.getTimerOn()) && device.getCommandConverter().isCommandSupported(binding.getViewModel()) && SmartHomeApp.getPreferences().getInt("key_customize_dot", 3) > 0 ? View.VISIBLE : View.GONE);
    }

    private int toFactor(int progress) {
        // Centers progress on the bar's midpoint: with max 6, progress 3 gives 0 and progress 5
        // gives 2.
        return progress - (binding.intensitySeekBar.getMax() / 2);
    }

    private void saveFactor(int progress) {
        int factor = toFactor(progress);

        // OTTO mode updates the otto factor and sends PERS_OTTO. Every other mode updates the
        // breeze factor and sends PERS_BREEZE, both carrying the factor under the key "factor".
        PeripheralCommand command = PeripheralCommand.PERS_OTTO;
        if (fanProperty.getMode() == PeripheralCommand.OTTO) {
            fanProperty.setOttoFactor(factor);
        } else {
            fanProperty.setBreezeFactor(factor);
            command = PeripheralCommand.PERS_BREEZE;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("factor", factor);

        viewModel.sendSelectedCommand(command, bundle);
    }

    private void setMode(PeripheralCommand mode) {
        // Only a real change of mode stops oscillation and rechecks the customize view.
        if (fanProperty.getMode() != mode) {
            binding.setOscillating(false);
            fanProperty.setMode(mode);
            updateCustomizeVisibility();
        }
    }

    private void applyModeStyle(PeripheralCommand mode) {
        // colorIndex picks the background, the status bar color and the theme color from the
        // parallel arrays.
        int colorIndex = 0;
        switch (mode) {
            case MANUAL:
                colorIndex = 0;
                // Speed is divided by 10 with a floor of 3: speed 20 gives 3, speed 45 gives 4.5.
                animationSpeed = fanProperty.getSpeed() / 10f >= 3f ? (float) fanProperty.getSpeed() / 10f : 3f;
                break;
            case OTTO:
                colorIndex = 1;
                animationSpeed = fanProperty.getSpeed() / 10f >= 3f ? (float) fanProperty.getSpeed() / 10f : 3f;
                break;
            case BREEZE:
                animationSpeed = fanProperty.getSpeed() / 10f >= 3f ? (float) fanProperty.getSpeed() / 10f : 3f;
                colorIndex = 2;
                break;
            case TURBO:
                colorIndex = 3;
                animationSpeed = 20f;
                break;
            case OFF:
                colorIndex = 4;
                // A tiny positive value keeps 10000 / animationSpeed finite in
                // adjustAnimatorDuration when the off style is shown while the fan is still
                // switched on, e.g. while disconnected.
                animationSpeed = 0.000001f;
                break;
            default:
                colorIndex = 0;
                animationSpeed = fanProperty.getSpeed() / 10f >= 3f ? (float) fanProperty.getSpeed() / 10f : 3f;
                break;
        }
        // A switched-off fan always stops the fan view, whatever the mode.
        if (!fanProperty.isSwitchedOn()) {
            animationSpeed = 0f;
        }

        if (isUserVisible) {
            Window window = requireActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorRes[colorIndex]));
            host.setThemeColor(colorRes[colorIndex]);

        }
        binding.backgroundLayout.setBackgroundResource(backgroundRes[colorIndex]);
        binding.houseIcon.setImageResource(R.drawable.ic_house);
        binding.fanView.setSpeed(animationSpeed * -1);
    }

    private void setListeners() {
        binding.doneButton.setOnClickListener(buttonClickListener);
        binding.modifyButton.setOnClickListener(buttonClickListener);
        binding.resetButton.setOnClickListener(buttonClickListener);
        // Both seek bars share speedSeekBarListener, which tells them apart by id.
        binding.speedPanel.switchToggle.setOnCheckedChangeListener((button, isChecked) -> onPowerChanged(button, isChecked));
        binding.modeGroup.ottoButton.setOnClickListener(modeClickListener);
        binding.modeGroup.breezeButton.setOnClickListener(modeClickListener);
        binding.modeGroup.turboButton.setOnClickListener(modeClickListener);
        binding.speedPanel.seekBar.setOnSeekBarChangeListener(speedSeekBarListener);
        binding.intensitySeekBar.setOnSeekBarChangeListener(speedSeekBarListener);
    }

    private void observe() {
        viewModel.selectedDevice.addOnPropertyChangedCallback(deviceObserver);
        viewModel.uiState.addOnPropertyChangedCallback(deviceObserver);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        binding = FanFragmentBinding.inflate(layoutInflater, viewGroup, false);
        binding.setDevice(device);
        // onAttach reads fanProperty from the selected device; both stay null while none is selected.
        if (fanProperty != null) {
            binding.setViewModel(fanProperty.getMode());
        }
        binding.setOscillating(false);
        if (device != null) {
            updateCustomizeVisibility();
        }

        binding.speedPanel.seekBar.setProgressDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.style_fan_speed));
        // A recreated view needs an animator bound to the new fan image, so any previous animator
        // loses its listeners and is ended first.
        if (rotationAnimator != null) {
            rotationAnimator.removeAllListeners();
            rotationAnimator.removeAllUpdateListeners();
            rotationAnimator.end();
        }
        rotationAnimator = ObjectAnimator.ofFloat(binding.fanImage,
                "rotation", 0f, 360f);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unobserve();
        device = null;
        rotationAnimator.removeAllListeners();
        rotationAnimator.removeAllUpdateListeners();
        rotationAnimator.end();

        // Resets the status bar from the mode color to the app's default color.
        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.statusbar));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isUserVisible = isVisibleToUser;
        if (isUserVisible) {
            // Becoming visible redraws, so the status bar and host theme take this fragment's mode
            // color.
            scheduleUiUpdate();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        binding.modeGroup.modeFrontView.bringToFront();
        binding.getRoot().invalidate();
        // The parent fragment must implement FanHostCallback, or this cast throws; applyModeStyle
        // passes the theme color through host.
        host = (FanHostCallback) getParentFragment();
        scheduleUiUpdate();
        startRotation();
        setListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is scoped to the activity, which supplies the selected device to this
        // fragment.
        initViewModel(requireActivity());
        if (viewModel != null) {
            device = viewModel.selectedDevice.get();
            if (device != null) {
                fanProperty = (FanProperty) AppUtils.findPeripheralProperty(device, PeripheralType.FAN);
            }
        }
        // Registered even when no device is selected yet, so a later selection fills device and
        // fanProperty through deviceObserver.
        observe();
    }


    private void updateAnimation() {
        if (fanProperty.isSwitchedOn()) {
            // The animator is started once and afterwards only paused and resumed, so rotation
            // continues from the paused angle.
            if (!rotationAnimator.isStarted()) {
                rotationAnimator.start();
            } else {
                rotationAnimator.resume();
            }
        } else {
            rotationAnimator.pause();
        }
    }

    private void scheduleUiUpdate() {
        try {
            // On the UI thread runOnUiThread runs refreshUi at once, so exceptions it throws are
            // logged here too; when the fragment is not attached, requireActivity throws and
            // nothing is redrawn.
            requireActivity().runOnUiThread(this::refreshUi);
        } catch (Exception e) {
            AppLog.error(TAG, "Error updating UI", e);
        }
    }

}
