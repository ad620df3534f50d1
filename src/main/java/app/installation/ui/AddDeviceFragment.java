/*
 * Lets the user add a device to the view model's pending serial list, either by scanning a QR code
 * with the camera or by typing a product code and serial number. Scanned and typed pairs both go
 * through submitSerial, which asks the device view model to fetch the serial, plays a tone and
 * stops the camera. When the view model's selectedSerial changes, the property callback fills the
 * form, or restarts the camera if the value went back to null. Submitting with a selected serial
 * adds it to pendingSerials and navigates back through the activity callback. The camera source is
 * created by startCamera, which the permission helper built in onCreate calls; onResume starts the
 * preview and onPause stops it.
 */
package app.installation.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import app.barcode.BarcodeWrapper;
import app.databinding.FragmentAddSerialBinding;
import api.ApiResult;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.syrotix.util.PermissionRequester;
import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import camera.detector.CameraSource;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.DeviceSerial;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.installation.InstallationActivity;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;
import com.dratalor.syrotix.utils.camera.BarcodeScanProcessor;
import com.dratalor.syrotix.utils.camera.CameraSourcePreview;
import com.dratalor.syrotix.utils.camera.GraphicOverlay;

import java.io.IOException;
import java.util.List;

public class AddDeviceFragment extends BaseFragment {

	private static final String TAG = "d";
	private FragmentAddSerialBinding 	binding;
	private ServiceViewModel deviceViewModel;
	private UserAccountViewModel userViewModel;
	private BaseFragment.DataCallback listener;
	private PermissionRequester permissionHelper;
	private CameraSource cameraSource = null;
	private ToneGenerator toneGenerator;
	private CameraSourcePreview cameraPreview;
	private View container, scanLine;
	private ObjectAnimator scanAnimator;
	private GraphicOverlay graphicOverlay;
	/**
	 * Kept in a field so that unregisterListener removes the same instance that observeDevice
	 * added.
	 */
	private Observable.OnPropertyChangedCallback deviceListener = new DeviceListenerImpl();

	private class DeviceListenerImpl extends Observable.OnPropertyChangedCallback{

		@Override
		public void onPropertyChanged(Observable observable, int i) {
			// Only selectedSerial triggers an update, and runOnUiThread keeps the view changes on
			// the main thread whichever thread set the value.
			if(observable.equals(deviceViewModel.selectedSerial)){
				requireActivity().runOnUiThread(this::updateFields);
			}
		}

		private void updateFields() {
			DeviceSerial deviceSerial = deviceViewModel.selectedSerial.get();
			// A null serial means the selection was cleared, so scanning resumes instead of
			// filling the form.
			if(deviceSerial!=null){
				binding.productCodeInput.setText(deviceSerial.getModelNo());
				binding.serialNumberInput.setText(deviceSerial.getSlNo());
				binding.modelNameText.setText(deviceSerial.getModelName());
			}else
				startCameraSource();
		}

	}

	private void stopCamera(){
		if(cameraPreview!=null)
			cameraPreview.stop();

		if(scanAnimator!=null)
			scanAnimator.cancel();
	}

	/**
	 * contains compares by equals, so an equal serial is not added twice; in both cases the screen
	 * then navigates back with 50000 and TRANSITION_BACK.
	 */
	private void registerDevice() {
		if(!deviceViewModel.pendingSerials.contains(deviceViewModel.selectedSerial.get())){
			deviceViewModel.pendingSerials.add(deviceViewModel.selectedSerial.get());
		}else {
			AppUtils.showSnackbar("Device already added");
		}
		listener.onScreenSelected(50000, BaseActivity.TRANSITION_BACK);
	}

	/**
	 * The camera source is created once and reused, but each call installs a new barcode
	 * processor; an exception from setFrameProcessor is logged, not rethrown.
	 */
	private void startCamera() {
		if (cameraSource == null) {
			cameraSource = new CameraSource(requireActivity(),graphicOverlay);
		}

		try {
			cameraSource.setFrameProcessor(new BarcodeScanProcessor(new BarcodeScanProcessor.BarcodeResultListener() {
				@Override
				public void onBarcodesDetected(List<BarcodeWrapper> list) {
					// Only the first barcode in the list is read.
					BarcodeWrapper barcodeWrapper = list.get(0);
					String barcodeValue = barcodeWrapper.getRawValue();
					if(barcodeValue!=null){
						// expected QR format: "<product code>~<serial number>"
						String[] serials = barcodeValue.split("~");
						if(serials.length<2){
							AppLog.debug(TAG, "Can't fetch Device details. Invalid QR Code");
							AppUtils.showSnackbar("Invalid QR Code");
							return;
						}
						String productCode = serials[0];
						String serialNo = serials[1];
						// Scanned values go straight to submitSerial with a null callback and skip
						// the length check that typed values get.
						submitSerial(productCode,serialNo,null);
					}
				}

				@Override
				public void onError(Exception e) {

				}
			}));
		} catch (Exception e) {
			AppLog.error(TAG,"createCameraSource can not create camera source", e);
		}

	}

	/**
	 * The button is disabled and re-enabled after 500 ms, so rapid taps submit once. With a serial
	 * already selected it registers at once; otherwise typed values are validated and fetched, and
	 * on success the tick shows for 500 ms before registerDevice runs.
	 */
	private void onSubmitClicked(View view){
		binding.addSerialButton.setEnabled(false);
		binding.addSerialButton.postDelayed(this::enableSubmit,500L);
		if(deviceViewModel.selectedSerial.get()!=null){
			registerDevice();
		}else
		{
			String modelNo = binding.productCodeInput.getText().toString();
			String serialNo = binding.serialNumberInput.getText().toString();
			if(isValidInput(modelNo,serialNo)){
				binding.addSerialButton.startLoading();
				submitSerial(modelNo,serialNo, new ApiResult.ApiCallback<DeviceSerial>() {
					@Override
					public void onSuccess(DeviceSerial deviceSerial) {
						binding.addSerialButton.showSuccess(ContextCompat.getColor(requireContext(),R.color.pink_primary),
								BitmapFactory.decodeResource(requireContext().getResources(),R.drawable.tick));
						binding.getRoot().postDelayed(() -> {
							registerDevice();
						},500L);
					}

					@Override
					public void onFailure() {
						binding.addSerialButton.resetButton();
					}
				});
			}else
				AppUtils.showSnackbar("Please enter valid Product Code and Serial Number");
		}

	}

	/**
	 * Lengths must match exactly with no trimming: "123456789" and "12345678901" pass, while a
	 * space or one character more or less fails.
	 */
	private boolean isValidInput(String modelNo, String serialNo) {
		return modelNo.length()==9 && serialNo.length()==11;
	}

	/**
	 * With no user loaded nothing happens: no fetch, no tone, and the camera keeps running.
	 */
	private void submitSerial(String modelNo, String serialNo, ApiResult.ApiCallback<DeviceSerial> callback) {
		User user = userViewModel.user.get();
		if (user != null) {
			deviceViewModel.fetchDeviceSerial(user.getId(), modelNo, serialNo,callback);
			// One generator is created on first submit and reused, at volume 100 on the 0–100 scale, for 150 ms.
			if (toneGenerator == null)
				toneGenerator = new ToneGenerator ( AudioManager.STREAM_MUSIC, 100);
			toneGenerator.startTone ( 44, 150 ) ;
			stopCamera();
		}
	}

	private void observeDevice() {
		deviceViewModel.selectedSerial.addOnPropertyChangedCallback(deviceListener);
	}

	private void setupSubmitListener() {
		binding.addSerialButton.setOnClickListener(this::onSubmitClicked);
	}

	private void enableSubmit() {
		binding.addSerialButton.setEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		binding = FragmentAddSerialBinding.inflate(inflater, parent, false);
		initViewModels(requireActivity());
		//setToolbar
		Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar_simple);
		AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
		appCompatActivity.setSupportActionBar(toolbar);
		if (appCompatActivity.getSupportActionBar() != null) {
			appCompatActivity.getSupportActionBar().setTitle("Add Details");
			appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));
			appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Clears any serial left in the activity-scoped view model so the form starts empty.
		deviceViewModel.selectedSerial.set(null);
		cameraPreview = binding.cameraPreview;
		graphicOverlay = binding.barcodeOverlay;
		// permissionHelper is built in onCreate(), which must run before this. startCamera is its
		// callback.
		permissionHelper.checkPermission();
		setupSubmitListener();
		container = binding.barcodeContainer;
		scanLine = binding.scannerBar;
		// Left null until the first layout pass builds it, so stopCamera and startCameraSource
		// skip it until then.
		scanAnimator = null;
		// The container has no height before layout, so the animator is built on the first layout
		// pass and the listener removes itself to run once. For a 400 px container the line moves
		// from 100 (400>>2) to 300 (0.75 × 400) and back, 1500 ms each way, without end.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				float to_y = (float) (container.getHeight()*0.75);
				float from_y = container.getHeight()>>2;
				scanAnimator = ObjectAnimator.ofFloat(scanLine, "translationY",from_y, to_y);
				scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
				scanAnimator.setRepeatCount(Animation.INFINITE);
				scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				scanAnimator.setDuration(1500);
				scanAnimator.start();
			}
		});
		return binding.getRoot();
	}

	/**
	 * Both view models come from the activity's scope, so they are shared with other fragments of
	 * the same activity.
	 */
	private void initViewModels(FragmentActivity baseActivity) {
		AppViewModelFactory viewModelFactory = AppViewModelFactory.getInstance(baseActivity.getApplication());
		deviceViewModel = ViewModelProviders.of(baseActivity, viewModelFactory).get(ServiceViewModel.class);
		userViewModel = ViewModelProviders.of(baseActivity, viewModelFactory).get(UserAccountViewModel.class);
	}

	@Override
	public boolean handleBackPress() {
		// Returning true marks the back press as handled.
		listener.onScreenSelected(50000, BaseActivity.TRANSITION_DOWN);
		return true;
	}

	@Override
	public void onDestroy() {
		// Nulling the tone generator after release makes submitSerial build a new one if it runs
		// again.
		super.onDestroy();
		if(cameraSource!=null)
			cameraSource.release();
		if(toneGenerator!=null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		// The view model lives with the activity, so its callback must be removed or it would keep
		// calling this fragment after detach.
		unregisterListener();
		binding.addSerialButton.dispose();
	}

	private void unregisterListener() {
		if(deviceViewModel!=null)
			deviceViewModel.selectedSerial.removeOnPropertyChangedCallback(deviceListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow in the toolbar acts as a back press.
		if(id==android.R.id.home)
			handleBackPress();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before startCamera has created a camera source, startCameraSource does nothing.
		startCameraSource();
		observeDevice();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// listener stays null unless the host is an InstallationActivity.
		if(context instanceof InstallationActivity) {
			listener = (BaseFragment.DataCallback) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Built here so it exists when onCreateView calls checkPermission; startCamera runs when
		// the camera permission is available.
		permissionHelper = new PermissionRequester(this, Manifest.permission.CAMERA, this::startCamera)
							.setRationaleMessage("Camera Access","Please allow Camera Permission to scan S/N Barcode.")
							.setRationaleNegative("Cancel",null)
							.setDeniedMessage("Camera Permission Disabled","Please enable Camera Permission in Settings")
							.setDeniedNegative("Cancel",null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are forwarded so the helper can run startCamera or show its denied dialog.
		permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	private void startCameraSource() {
		// A missing preview or overlay is only logged; start is still called with it.
		if (cameraSource != null) {
			try {
				if (cameraPreview == null) {
					AppLog.debug(TAG, "startCameraSource resume: Preview is null ");
				}
				if (graphicOverlay == null) {
					AppLog.debug(TAG, "startCameraSource resume: graphOverlay is null ");
				}
				cameraPreview.start(cameraSource,graphicOverlay);
				// The scan animation resumes only if the layout pass has already built it.
				if(scanAnimator!=null)
					scanAnimator.start();
			} catch (IOException e) {
				AppLog.debug(TAG, "startCameraSource : Unable to start camera source." + e.getMessage());
				// After a failed start the source is released and nulled, so only a later
				// startCamera call can create a new one.
				cameraSource.release();
				cameraSource = null;
			}
		}
	}

}
