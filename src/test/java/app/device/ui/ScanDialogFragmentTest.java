/*
 * Drives the Dashboard's scan dialog in Robolectric with a fake camera and built preview frames,
 * and provides helpers reused by other tests. The test seeds the shared DeviceDiscoveryViewModel
 * with a selected device and, through reflection, a model list for its interface version. It then
 * opens the dialog and feeds frames until its fields change. startCamera brings up the preview
 * surface and reaches into the fragment for its Camera. qrFrame builds an NV21 frame holding a QR
 * code, and field reads the private fields both rely on.
 */
package app.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.ModelMaster;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.dashboard.Dashboard;
import com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import app.resources.AppViewModelFactory;
import app.ui.base.BaseActivity;

import static app.login.Account.toasts;
import static com.dratalor.syrotix.ui.TestSession.await;

@RunWith(RobolectricTestRunner.class)
public class ScanDialogFragmentTest {

    /**
     * The Dashboard's scan dialog (20007) for a device without a serial: a "model~serial" QR code
     * in a camera frame fills the model and serial, and OK copies the model's data onto the device.
     */
    @Test
    public void qrCodeFillsModelAndSerialAndOkCopiesModelOntoDevice() throws Exception {
        new TestSession(null).stop(); // WorkManager started, no stored data
        RuntimeEnvironment.getApplication().getSharedPreferences("dratalor_preferences", 0).edit()
                .putInt("app_state_prefrences", 20000).commit();
        // The permission is granted before the Dashboard is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Same activity and factory, so the device and models set below are seen by any fragment
        // that asks for the view model the same way.
        DeviceDiscoveryViewModel viewModel = ViewModelProviders.of(dashboard,
                AppViewModelFactory.getInstance(dashboard.getApplication())).get(DeviceDiscoveryViewModel.class);
        Device device = new Device();
        device.setInterfaceVer("0009");
        viewModel.selectedDevice.set(device);
        // The models that the device-details reply lists for a device whose serial is "NA".
        ModelMaster model = new Gson().fromJson("{\"prod_model_no\":\"MDL000001\",\"interface_ver\":\"0009\","
                + "\"model_name\":\"Ceiling fan\",\"version\":3,\"model_configuration\":\"{\\\"speeds\\\":5}\"}", ModelMaster.class);
        ((Map<String, Object>) field(viewModel, "modelMasterMap")).put("0009", Arrays.asList(model));

        dashboard.onScreenSelected(20007, BaseActivity.TRANSITION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment scan = dashboard.getSupportFragmentManager().findFragmentByTag("scanFrag");
        Dialog dialog = ((ScanDialogFragment) scan).getDialog();
        Camera camera = startCamera(scan, (ViewGroup) dialog.findViewById(R.id.preview));
        EditText serial = dialog.findViewById(R.id.et_serial_number);
        // OK without a model and serial, and a code naming a model the device doesn't offer, are refused.
        dialog.findViewById(R.id.cpbt_add_device_serial).performClick();
        assertTrue(toasts().contains("Invalid Model Name or Serial No"));
        // This code names a model that is absent from the list for 0009.
        byte[] unknown = qrFrame(camera.getParameters().getPreviewSize(), "MDL999999~SRL00000009");
        // Keeps feeding the frame until the toast appears.
        await(() -> {
            shadowOf(camera).invokePreviewCallback(unknown);
            return toasts().contains("Invalid QR Code");
        });
        // A refused code leaves the serial field empty.
        assertEquals("", serial.getText().toString());
        byte[] frame = qrFrame(camera.getParameters().getPreviewSize(), "MDL000001~SRL00000001");
        await(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return serial.getText().length() > 0;
        });
        assertEquals("SRL00000001", serial.getText().toString());
        // The model part of the code selects the matching spinner entry.
        assertEquals("MDL000001", ((Spinner) dialog.findViewById(R.id.sp_product_code)).getSelectedItem());

        dialog.findViewById(R.id.cpbt_add_device_serial).performClick();
        // Idling runs the click's work and the dismissal before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MDL000001", device.getModelNo());
        assertEquals("SRL00000001", device.getSlNo());
        assertEquals("Ceiling fan", device.getName());
        assertEquals("{\"speeds\":5}", device.getConfigData());
        // The model's version is copied into cnfVersionUpdate.
        assertEquals(3, device.getCnfVersionUpdate());
        // OK also removes the dialog fragment.
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("scanFrag"));
    }

    /** Lets the preview's surface come up and returns the camera that the fragment's source opened. */
    public static Camera startCamera(Fragment fragment, ViewGroup preview) throws Exception {
        // Registers one back-facing camera at index 0, so the fragment's camera source has a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calling surfaceCreated on each registered callback stands in for the surface appearing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the private cameraSource, then its private camera.
        return (Camera) field(field(fragment, "cameraSource"), "camera");
    }

    /** An NV21 frame, white, holding one QR code with the given text. */
    public static byte[] qrFrame(Camera.Size size, String text) throws Exception {
        // NV21 holds width*height luma bytes, then half as many interleaved chroma bytes. For
        // 640x480 that is 307200 plus 153600, 460800 in all.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // Luma at 0xFF makes the frame white, and chroma at 0x80 is neutral, so the frame has no
        // colour.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Dark modules get luma 0. The row-major index (y+10)*width+10+x stays inside the
                // luma plane only when the preview is at least 210 by 210.
                if (code.get(x, y)) nv21[(y + 10) * size.width + 10 + x] = 0;
            }
        }
        return nv21;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
