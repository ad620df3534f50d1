/*
 * Shows and controls the light of the device selected in a shared DeviceViewModel. onAttach gets
 * the view model, picks up the selected device's LightProperty and registers a property callback.
 * onCreateView inflates the binding and loads the colour temperature labels, and onViewCreated
 * resolves the parent host and binds the listeners. Each user action changes lightProperty
 * locally, sends a command through the view model, then calls scheduleRefresh. scheduleRefresh
 * re-renders the whole screen through refreshUi on the UI thread, and device or connection changes
 * from the view model take that same path.
 */
package app.device.ui;

import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import connection.ConnectionState;
import app.databinding.LightFragmentBinding;
import androidx.appcompat.content.res.AppCompatResources;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PeripheralCommand;
import app.resources.AppViewModelFactory;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.LightProperty;
import com.dratalor.syrotix.model.PeripheralType;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;

import java.util.Locale;

public class LightControlFragment extends Fragment {

    private final static String TAG = "o0";

    /**
     * Labels loaded in onCreateView. temperatureStep and temperatureCount map slider progress (0
     * to 100 in steps) onto an index into this array.
     */
    private String[] colorTemperatures;
    /**
     * Example: with 5 labels, temperatureStep is 100 / 5 = 20 and temperatureCount is 5.
     */
    private int temperatureStep, temperatureCount;

    private Device device;
    /**
     * Found from the device through AppUtils.findPeripheralProperty. The methods below dereference
     * it directly, so they rely on a device having been selected.
     */
    private LightProperty lightProperty;
    private LightFragmentBinding binding;
    private DeviceViewModel viewModel;
    /**
     * modeBackgrounds and modeColors are read in parallel by applyMode with index 0 manual, 1 TV,
     * 2 party, 3 relax, 4 off. Their order and length must stay in step with that mapping.
     */
    private int modeBackgrounds[] = new int[]{R.drawable.manual_bg, R.drawable.tv_bg, R.drawable.party_bg, R.drawable.relax_bg, R.drawable.off_bg};
    private int modeColors[] = new int[]{R.color.manual_mode, R.color.tv_mode, R.color.party_mode, R.color.relax_mode, R.color.off_mode};
    /**
     * Set from setUserVisibleHint. applyMode recolours the status bar and host theme only while
     * this is true, so a page that is not shown leaves the window colour alone.
     */
    private boolean isUserVisible;

    /**
     * Assigned in onViewCreated from the parent fragment, not from the activity.
     */
    private FanHostCallback hostActivity;

    /**
     * Swaps a slider's progress drawable between its enabled and disabled style. It also rewrites
     * both slider labels from the current mode, whichever slider is passed.
     */
    private void updateSliderStyle(SeekBar seekBar, boolean enable) {
        // requireContext and getString throw once the fragment is detached, and a posted refresh
        // can still run after that.
        if (!isAdded()) return;
        // A newly loaded drawable starts with empty bounds. Restoring the old bounds below keeps
        // it drawn at the slider's current size without waiting for a layout pass.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        Drawable newStyle = null;
        if (seekBar.equals(binding.brightnessControl.speedSeekBar)) {
            if (enable)
                newStyle = AppCompatResources.getDrawable(requireContext(), R.drawable.style_brightness);
            else
                newStyle = AppCompatResources.getDrawable(requireContext(), R.drawable.style_brightness_disabled);
        } else if (seekBar.equals(binding.temperatureControl.brightnessSeekBar)) {
            if (enable)
                newStyle = AppCompatResources.getDrawable(requireContext(), R.drawable.style_temperature);
            else
                newStyle = AppCompatResources.getDrawable(requireContext(), R.drawable.style_temperature_disabled);
        }

        // In manual mode the labels show the live brightness and the mapped temperature label, and
        // the other listed modes show fixed strings. OFF has no case here, so in that mode the
        // labels keep their previous text.
        switch (lightProperty.getMode()) {

            case MANUAL:
                binding.brightnessControl.fanLabelText.setText(String.format(getString(R.string.brightness_manual_mode_label), lightProperty.getBrightness()));
                binding.temperatureControl.brightnessValue.setText(formatTemperature(lightProperty.getColorTemperature()));
                break;
            case TV:
                binding.brightnessControl.fanLabelText.setText(getString(R.string.brightness_tv_mode_label));
                binding.temperatureControl.brightnessValue.setText(getString(R.string.temperature_tv_mode_label));
                break;
            case PARTY:
                binding.brightnessControl.fanLabelText.setText(getString(R.string.brightness_party_mode_label));
                binding.temperatureControl.brightnessValue.setText(getString(R.string.temperature_party_mode_label));
                break;
            case RELAX:
                binding.brightnessControl.fanLabelText.setText(getString(R.string.brightness_relax_mode_label));
                binding.temperatureControl.brightnessValue.setText(getString(R.string.temperature_relax_mode_label));
                break;

        }
        // Only the two sliders matched above get a drawable; any other seek bar leaves newStyle
        // null and keeps its style.
        if (newStyle != null) {
            seekBar.setProgressDrawable(newStyle);
            seekBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Divides progress by the step and clamps the index into the label range. Example with 5
     * labels and step 20: progress 45 gives 2, progress 100 gives 5, which is clamped to 4 (the
     * last label). This needs onCreateView to have set the step and the labels.
     */
    private String formatTemperature(int progress) {
        int idx = progress / temperatureStep;
        if (idx < 0) idx = 0;
        if (idx >= temperatureCount) idx = temperatureCount - 1;

        return getString(R.string.temperature_manual_mode_label, colorTemperatures[idx]);
    }

    /**
     * Scoping to the activity makes every fragment of that activity get the same DeviceViewModel,
     * which is how selectedDevice is shared.
     */
    private DeviceViewModel obtainViewModel(FragmentActivity activity) {
        // Use a Factory to inject dependencies into the ViewModel
        return ViewModelProviders.of(activity,
                AppViewModelFactory.getInstance(activity.getApplication())).get(DeviceViewModel.class);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Records whether the latest progress change came from the user. onStopTrackingTouch sends
        // only if it did, so a touch without any drag sends nothing.
        boolean isTracking = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Programmatic setProgress calls from refreshUi arrive with b false. They reset
            // isTracking and return without touching the labels.
            isTracking = b;
            if (!b) return;

            int progress = i;
            if (seekBar.getId() == binding.brightnessControl.speedSeekBar.getId()) {
                // Live preview while dragging; the value is sent only when the finger lifts.
                binding.brightnessControl.fanLabelText.setText("Brightness: " + progress);

            } else if (seekBar.getId() == binding.temperatureControl.brightnessSeekBar.getId()) {
                binding.temperatureControl.brightnessValue.setText(formatTemperature(progress));
            }

        }

        // On touch down the raw progress number is shown. The first drag then replaces the
        // temperature text with the mapped label.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            if (seekBar.getId() == binding.brightnessControl.speedSeekBar.getId()) {
                binding.brightnessControl.fanLabelText.setText(String.format(Locale.US, "Brightness: %d", seekBar.getProgress()));

            } else if (seekBar.getId() == binding.temperatureControl.brightnessSeekBar.getId()) {
                binding.temperatureControl.brightnessValue.setText(String.format(Locale.US, "Temperature: %d", seekBar.getProgress()));

            }
        }

        // Stores the released value into lightProperty, then forces power on and manual mode
        // before sending.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!isTracking) return;
            if (seekBar.getId() == binding.brightnessControl.speedSeekBar.getId()) {
                lightProperty.setBrightness(seekBar.getProgress());

            } else if (seekBar.getId() == binding.temperatureControl.brightnessSeekBar.getId()) {
                lightProperty.setColorTemperature(seekBar.getProgress());

            }
            // Setting the state locally lets refreshUi show the manual styling at once instead of
            // waiting for the device to report back.
            lightProperty.switchOn();
            lightProperty.setMode(PeripheralCommand.MANUAL);
            // Brightness and temperature always travel together in one LIGHT_DATA bundle, so
            // moving one slider resends the other's current value.
            Bundle args = new Bundle();
            args.putInt("brightness", lightProperty.getBrightness());
            args.putInt("temperature", lightProperty.getColorTemperature());
            viewModel.sendCommand(device, PeripheralCommand.LIGHT_DATA, args);
            scheduleRefresh();

        }
    };

    /**
     * Updates the local power state, sends LIGHT_POWER with 1 for on and 0 for off, then
     * refreshes.
     */
    private void onPowerChanged(CompoundButton compoundButton, boolean isCheck) {
        // Only touch toggles count: refreshUi calls setChecked on this switch.
        if (!compoundButton.isPressed()) return;
        if (isCheck) {
            lightProperty.switchOn();
        } else {
            lightProperty.switchOff();
        }
        viewModel.sendCommandWithData(device, PeripheralCommand.LIGHT_POWER, isCheck ? 1 : 0);
        scheduleRefresh();
    }

    /**
     * Handler for the standalone party button. It has the same effect as choosing party through
     * modeClickListener.
     */
    private void onPartyClick(View view) {
        lightProperty.switchOn();
        lightProperty.setMode(PeripheralCommand.PARTY);
        viewModel.sendCommandToSelected(PeripheralCommand.PARTY);
        scheduleRefresh();
    }

    /**
     * Picks one of three looks. Connected and enabled with power on shows the mode's colours and
     * name; connected and enabled with power off shows the off look. Anything else disables the
     * controls and shows the connecting text.
     */
    private void refreshUi() {
        binding.setItem(lightProperty.getMode());
        if (viewModel.uiState.get() == ConnectionState.ResultState.CONNECTED && device.getIsEnabled()) {
            binding.setEnabled(true);
            if (lightProperty.isSwitchedOn()) {
                binding.setVisible(false);
                applyMode(lightProperty.getMode());
                String modeName = lightProperty.getMode().name();
                // Builds the status from the enum name, e.g. PARTY becomes "Party" plus a no-break
                // space and "Mode".
                binding.statusText.setText(String.format("%s%s\u00a0Mode", modeName.charAt(0), modeName.substring(1).toLowerCase()));
            } else {
                binding.setVisible(true);
                applyMode(PeripheralCommand.OFF);
                binding.statusText.setText(getString(R.string.light_off));
            }
        } else {
            binding.setEnabled(false);
            binding.setVisible(true);
            applyMode(PeripheralCommand.OFF);
            binding.statusText.setText(getString(R.string.connecting_device));
        }
        // This part runs in all three cases, so the controls show the last known values even while
        // disconnected.
        binding.brightnessText.setText(String.format(Locale.US, "%d", lightProperty.getBrightness()));
        // This fires onPowerChanged, but the isPressed check there ignores it.
        binding.brightnessControl.onOffSwitch.setChecked(lightProperty.isSwitchedOn());
        // setProgress reaches seekBarListener with fromUser false, so it neither sends nor
        // relabels.
        binding.brightnessControl.speedSeekBar.setProgress(lightProperty.getBrightness());
        binding.temperatureControl.brightnessSeekBar.setProgress(lightProperty.getColorTemperature());
        // Both sliders look enabled only while the light is on and in manual mode.
        updateSliderStyle(binding.brightnessControl.speedSeekBar, lightProperty.isSwitchedOn() && lightProperty.getMode() == PeripheralCommand.MANUAL);
        updateSliderStyle(binding.temperatureControl.brightnessSeekBar, lightProperty.isSwitchedOn() && lightProperty.getMode() == PeripheralCommand.MANUAL);

        // Only the trailing "%" is shrunk to 75%. When the humidity is an empty string the text
        // view keeps whatever it showed before.
        SpannableStringBuilder humidityString = new SpannableStringBuilder(device.getHumidity() + "%");
        if (!"".equals(device.getHumidity())) {
            humidityString.setSpan(new RelativeSizeSpan(0.75f), humidityString.length() - 1, humidityString.length(), 0);
            binding.humidityText.setText(humidityString);
        }
        if (!"".equals(device.getTemperature())) {
            SpannableStringBuilder tempString = new SpannableStringBuilder(device.getTemperature() + "\u00b0C");
            tempString.setSpan(new RelativeSizeSpan(0.75f), tempString.length() - 1, tempString.length(), 0);
            binding.temperatureText.setText(tempString);
        }

    }

    /**
     * The null check covers a detach before onAttach has set the view model.
     */
    private void unregisterObservers() {
        if(viewModel != null) {
            viewModel.selectedDevice.removeOnPropertyChangedCallback(viewModelCallback);
            viewModel.uiState.removeOnPropertyChangedCallback(viewModelCallback);
        }
    }

    /**
     * A device change re-resolves lightProperty and refreshes. A connection state change refreshes
     * only once a device is known, and a change to a null device leaves the old device data in
     * place.
     */
    private Observable.OnPropertyChangedCallback viewModelCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            if (observable.equals(viewModel.selectedDevice)) {
                device = viewModel.selectedDevice.get();
                if (device != null) {
                    lightProperty = (LightProperty) AppUtils.findPeripheralProperty(device, PeripheralType.LIGHT);
                    scheduleRefresh();
                }

            } else if (observable == viewModel.uiState && device != null) {
                scheduleRefresh();
            }
        }
    };

    /**
     * One listener is shared by the TV, party and relax buttons. Any view that is neither TV nor
     * party falls through to RELAX.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The local state is set before sending so the following refresh shows the new mode
            // right away.
            PeripheralCommand cmd = PeripheralCommand.RELAX;

            if (view == binding.guestPhoneBinding.tvButton) {
                cmd = PeripheralCommand.TV;
            } else if (view == binding.guestPhoneBinding.partyButton) {
                cmd = PeripheralCommand.PARTY;
            }
            lightProperty.setMode(cmd);
            lightProperty.switchOn();
            viewModel.sendCommandToSelected(cmd);
            scheduleRefresh();

        }
    };

    /**
     * Maps a mode to an index into modeBackgrounds and modeColors. PARTY keeps the initial 2, and
     * any mode not listed falls back to 0 (manual).
     */
    private void applyMode(PeripheralCommand mode) {
        int idx = 2;
        switch (mode) {
            case MANUAL:
                idx = 0;
                break;
            case TV:
                idx = 1;
                break;
            case PARTY:
                break;
            case RELAX:
                idx = 3;
                break;
            case OFF:
                idx = 4;
                break;
            default:
                idx = 0;
                break;
        }
        // Only the page the user is looking at recolours the shared window and the host theme.
        if (isUserVisible) {
            Window w = requireActivity().getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            w.setStatusBarColor(getResources().getColor(modeColors[idx]));
            // hostActivity is set in onViewCreated, so this relies on the view having been
            // created.
            hostActivity.setThemeColor(modeColors[idx]);

        }
        // The background is updated whether or not the page is visible.
        binding.backgroundLayout.setBackgroundResource(modeBackgrounds[idx]);
    }

    /**
     * Called after the first scheduleRefresh in onViewCreated.
     */
    private void bindListeners() {
        binding.brightnessControl.onOffSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPowerChanged(buttonView, isChecked));
        binding.guestPhoneBinding.tvButton.setOnClickListener(modeClickListener);
        binding.guestPhoneBinding.partyButton.setOnClickListener(modeClickListener);
        binding.guestPhoneBinding.relaxButton.setOnClickListener(modeClickListener);
        binding.brightnessControl.speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
        binding.temperatureControl.brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
        binding.partyButton.setOnClickListener(view -> onPartyClick(view));
    }

    private void registerObservers() {
        viewModel.selectedDevice.addOnPropertyChangedCallback(viewModelCallback);
        viewModel.uiState.addOnPropertyChangedCallback(viewModelCallback);
    }

    /**
     * Posts refreshUi to the UI thread so that view model callbacks from other threads can use it.
     * requireActivity throws when detached; that is caught and logged, so the refresh is dropped.
     * refreshUi itself runs later, outside this try.
     */
    private void scheduleRefresh() {
        try {
            requireActivity().runOnUiThread(() -> refreshUi());
        } catch (Exception e) {
            AppLog.error(TAG, "Error updating UI", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The labels and the step must be ready before any formatTemperature call.
        colorTemperatures = getResources().getStringArray(R.array.color_temperature);
        temperatureCount = colorTemperatures.length;
        // Integer division, e.g. 3 labels give a step of 33 and progress 99 maps to index 3, which
        // is clamped to 2.
        temperatureStep = (100 / colorTemperatures.length);

        binding = LightFragmentBinding.inflate(inflater, container, false);
        // lightProperty is found for the selected device; it stays null while none is selected.
        if (lightProperty != null) {
            binding.setItem(lightProperty.getMode());
        }
        // Both sliders start in their enabled style; refreshUi swaps them to the disabled style
        // when needed.
        binding.brightnessControl.speedSeekBar.setProgressDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.style_brightness));
        binding.temperatureControl.brightnessSeekBar.setProgressDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.style_temperature));
        return binding.getRoot();
    }

    /**
     * Stops listening to the view model, forgets the device and restores the default status bar
     * colour that applyMode may have changed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterObservers();
        device = null;
        Window w = requireActivity().getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        w.setStatusBarColor(getResources().getColor(R.color.statusbar));
    }

    /**
     * Pager visibility hint. A refresh on becoming visible lets applyMode apply this page's status
     * bar and theme colours.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isUserVisible = isVisibleToUser;
        if (isVisibleToUser) {
            scheduleRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getParentFragment() must return a FanHostCallback, otherwise this cast throws ClassCastException.
        hostActivity = (FanHostCallback) getParentFragment();

        // The refresh is queued before the listeners are bound. Its setChecked and setProgress
        // calls run later on the UI thread, and the isPressed and fromUser checks ignore them.
        scheduleRefresh();
        bindListeners();
    }

    /**
     * Runs before onCreateView, so the initial mode can be set on the binding as soon as it is
     * inflated.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        viewModel = obtainViewModel(requireActivity());
        device = viewModel.selectedDevice.get();
        if (device != null)
            lightProperty = (LightProperty) AppUtils.findPeripheralProperty(device, PeripheralType.LIGHT);
        registerObservers();
    }

}
