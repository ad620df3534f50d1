/*
 * Dialog for registering the selected device by model and serial number, which are typed in or
 * filled from a scanned QR code. onCreate gets the shared DeviceDiscoveryViewModel, closes the
 * dialog when selectedDevice becomes null and prepares a camera permission request. onResume
 * checks the permission, and once it is granted startCameraSource starts the preview.
 * onCreateDialog builds the view, the barcode processor, a looping scan-line animation and the
 * model spinner. A valid submit copies the model details into the selected device, notifies
 * observers, dismisses and pops the activity's back stack.
 */
package app.device.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.barcode.BarcodeWrapper;
import app.databinding.ScannerBinding;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PermissionRequester;
import app.resources.AppViewModelFactory;
import camera.detector.CameraSource;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.ModelMaster;
import com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel;
import com.dratalor.syrotix.utils.camera.BarcodeScanProcessor;
import com.dratalor.syrotix.utils.camera.CameraSourcePreview;
import com.dratalor.syrotix.utils.camera.GraphicOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanDialogFragment extends DialogFragment {
    private final static String TAG = "u0";

    private ScannerBinding binding;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    private DeviceDiscoveryViewModel viewModel;
    private CameraSource cameraSource;

    private ObjectAnimator scanLineAnimator;
    private PermissionRequester permissionHelper;
    /**
     * modelNames holds a placeholder at index 0, so spinner position p refers to modelList entry p
     * - 1.
     */
    private List<ModelMaster> modelList;
    private ArrayList<String> modelNames;
    private Observable.OnPropertyChangedCallback deviceCallback;

    /**
     * Creates the CameraSource once and installs the barcode processor. It does not start the
     * camera; startCameraSource does that after the permission is granted.
     */
    private void startScanner() {
        if (cameraSource == null) {
            cameraSource = new CameraSource(requireActivity(), graphicOverlay);
        }

        try {

            cameraSource.setFrameProcessor(new BarcodeScanProcessor(new BarcodeScanProcessor.BarcodeResultListener() {
                @Override
                public void onBarcodesDetected(List<BarcodeWrapper> barcodes) {
                    // Only the first detected barcode is read. The expected text is
                    // "model~serial", e.g. "M1~12345678901" selects M1 in the spinner and fills in
                    // 12345678901.
                    String scanData = barcodes.get(0).getRawValue();
                    if (scanData != null) {
                        boolean inValid = false;
                        String details[] = scanData.split("~");
                        // The text is invalid when it has fewer than two "~" parts or the model is
                        // not in the list. Parts after the second are ignored.
                        if (details.length < 2 || !modelNames.contains(details[0])) {
                            inValid = true;
                        } else {
                            // indexOf on modelNames is already a spinner position because the
                            // placeholder is part of that list.
                            binding.categorySpinner.setSelection(modelNames.indexOf(details[0]));
                            binding.codeInput.setText(details[1]);
                        }
                        if (inValid) {
                            AppLog.debug(TAG, "Can't fetch Device details. Invalid QR Code");
                            AppUtils.showSnackbar("Invalid QR Code");
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            }));
        } catch (Exception e) {
            AppLog.error(TAG, "createCameraSource can not create camera source", e);
        }
    }

    /**
     * Activity scope shares selectedDevice with the screens that opened this dialog.
     */
    private void initViewModel(FragmentActivity activity) {
        // Use a Factory to inject dependencies into the ViewModel
        viewModel = ViewModelProviders.of(activity,
                AppViewModelFactory.getInstance(activity.getApplication())).get(DeviceDiscoveryViewModel.class);
    }

    /**
     * Validates the spinner choice and the serial, then writes them into the device. Name, config
     * JSON and version are copied from the first ModelMaster with a matching id; with no match,
     * only model and serial are set.
     */
    private void onSubmit(Device device, View view) {
        String selectedModel = binding.categorySpinner.getSelectedItem().toString();
        String selectedSl = binding.codeInput.getText().toString();
        if (isValidInput(binding.categorySpinner.getSelectedItemPosition(), selectedSl)) {
            device.setModelNo(selectedModel);
            device.setSlNo(selectedSl);
            for (ModelMaster model : modelList) {
                if (model.getModelId().equals(selectedModel)) {
                    device.setName(model.getModelName());
                    device.setConfigData(model.getConfigurationJson());
                    device.setCnfVersionUpdate(model.getVersion());
                    break;
                }
            }
            // The device was changed in place rather than replaced, so observers must be told
            // explicitly.
            viewModel.selectedDevice.notifyChange();
            dismiss();
            requireActivity().getSupportFragmentManager().popBackStack();
        } else
            AppUtils.showSnackbar("Invalid Model Name or Serial No");
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {
        // If start fails, the source is released and cleared, and later resumes skip starting the
        // camera.
        if (cameraSource != null) {
            try {
                // These checks only log; start is still called.
                if (cameraPreview == null) {
                    AppLog.debug(TAG, "startCameraSource resume: Preview is null ");
                }
                if (graphicOverlay == null) {
                    AppLog.debug(TAG, "startCameraSource resume: graphOverlay is null ");
                }
                cameraPreview.start(cameraSource, graphicOverlay);
                // The animator exists only after the first layout pass, and the layout listener
                // starts it itself on creation.
                if (scanLineAnimator != null)
                    scanLineAnimator.start();

            } catch (IOException e) {
                AppLog.debug(TAG, "startCameraSource : Unable to start camera source." + e.getMessage());
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Stops the preview and the scan line but keeps cameraSource, which onResume can start again
     * and onDestroy releases.
     */
    private void stopCameraSource() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
        if (scanLineAnimator != null)
            scanLineAnimator.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deviceCallback is registered in onCreate; removing it stops a later selection change
        // from calling dismiss on a destroyed fragment.
        if (deviceCallback != null) {
            viewModel.selectedDevice.removeOnPropertyChangedCallback(deviceCallback);
        }
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCameraSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume because onPause stopped the preview. The helper calls
        // startCameraSource once the permission is granted.
        permissionHelper.checkPermission();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.ScanDialogStyle);
        // Inflated without a parent because the builder hosts the view.
        binding = (ScannerBinding) DataBindingUtil.inflate(LayoutInflater.from(requireContext()), R.layout.fragment_add_device_scan, null, false);
        binding.scanButton.setText(R.string.bt_ok);
        cameraPreview = binding.cameraPreview;
        graphicOverlay = binding.graphicOverlay;
        startScanner();

        View topLayout = binding.topLayout;
        View dividerLayout = binding.overlayDivider;

        // View heights are zero until layout, so the animator is built on the first global layout.
        // The listener removes itself to build it only once.
        topLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // scan line moves between a quarter and three quarters of the layout height
                        float animateEndY = (float) (topLayout.getHeight() * 0.75);

                        // Example: a height of 400 moves the line from 100 to 300 and back,
                        // reversing indefinitely, each leg taking 1500 ms.
                        scanLineAnimator = ObjectAnimator.ofFloat(dividerLayout, "translationY",
                                topLayout.getHeight() >> 2, animateEndY);
                        scanLineAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                        scanLineAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                        scanLineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        scanLineAnimator.setDuration(1500);
                        scanLineAnimator.start();
                    }
                });


        // selectedDevice must be set when the dialog is created. Its interface version picks which
        // models are offered.
        Device device = viewModel.selectedDevice.get();
        modelList = viewModel.getModelMasters(device.getInterfaceVer());
        modelNames = new ArrayList<>();

        for (ModelMaster model : modelList) {
            modelNames.add(model.getModelId());
        }
        // The placeholder is inserted after filling, shifting every model one position down.
        modelNames.add(0, "Select Model");
        ArrayAdapter<String> aa = new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, modelNames) {
            // Every entry except the placeholder is drawn in the pink colour, so the placeholder
            // stands out from real models.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position != 0) {
                    CheckedTextView tv = (CheckedTextView) view;
                    tv.setTextColor(getResources().getColor(R.color.pink_primary));
                }
                return view;
            }
        };
        binding.categorySpinner.setAdapter(aa);

        // The device captured here is the one onSubmit writes into.
        binding.scanButton.setOnClickListener(v -> onSubmit(device, v));

        builder.setView(binding.getRoot());

        return builder.create();
    }

    // A model must be chosen and the serial number must have 11 characters
    private boolean isValidInput(int position, String sl) {
        // Example: a chosen model with "12345678901" passes, while position 0 (the placeholder) or
        // a 10-character serial fails.
        if (position != 0 && sl.length() == 11) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to the helper that made the request, which then runs its granted or
        // denied path.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateDialog, so viewModel is ready when the dialog reads selectedDevice.
        super.onCreate(savedInstanceState);
        initViewModel(requireActivity());

        deviceCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // Closes the dialog when the selection is cleared elsewhere.
                if(observable.equals(viewModel.selectedDevice)&& viewModel.selectedDevice.get() == null){
                    dismiss();
                }
            }
        };
        viewModel.selectedDevice.addOnPropertyChangedCallback(deviceCallback);

        // startCameraSource is the action run on grant; the rationale and denied texts are shown
        // by the helper when needed.
        permissionHelper = new PermissionRequester(this, Manifest.permission.CAMERA, this::startCameraSource)
                .setRationaleMessage("Camera Access", "Please allow Camera Permission to scan S/N Barcode.")
                .setRationaleNegative("Cancel", null)
                .setDeniedMessage("Camera Permission Disabled", "Please enable Camera Permission in Settings")
                .setDeniedNegative("Cancel", null);
    }
}
