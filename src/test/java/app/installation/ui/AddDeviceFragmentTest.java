/*
 * Runs the installation flow's serial screen with a logged-in TestSession and a backend entry for
 * one model and serial. It reuses the fake camera and QR frame helpers from
 * ScanDialogFragmentTest. The test opens screen 50001 in an InstallationActivity and feeds a frame
 * while the camera previews. It then waits for the lookup to fill the model name, product code and
 * serial.
 */
package app.installation.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.TestSession;
import com.dratalor.syrotix.ui.installation.InstallationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.base.BaseActivity;

import static app.device.ui.ScanDialogFragmentTest.qrFrame;
import static app.device.ui.ScanDialogFragmentTest.startCamera;
import static app.login.Account.shown;
import static com.dratalor.syrotix.ui.TestSession.await;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceFragmentTest {

    /** The installation's serial step: a scanned "model~serial" code is looked up on the server and fills the form. */
    @Test
    public void scannedCodeIsLookedUpAndFillsTheForm() throws Exception {
        TestSession session = new TestSession("9876500003");
        // The finally block stops the session even when an assertion fails.
        try {
            session.login();
            // The backend knows MDL000001 with SRL00000001 under the name Ceiling fan; that name
            // must end up in the screen's model-name field.
            session.backend.addSerial("MDL000001", "SRL00000001", "Ceiling fan", "500", null);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            InstallationActivity activity = Robolectric.buildActivity(InstallationActivity.class).setup().get();
            activity.onScreenSelected(50001, BaseActivity.TRANSITION_FORWARD);
            Fragment fragment = shown(activity, R.id.cl_installation_container);
            View view = fragment.getView();
            // The preview view is found inside this fragment's own view.
            Camera camera = startCamera(fragment, (ViewGroup) view.findViewById(R.id.preview));
            byte[] frame = qrFrame(camera.getParameters().getPreviewSize(), "MDL000001~SRL00000001");
            TextView modelName = view.findViewById(R.id.tv_model_name);
            // Feeds the same frame on each round while the camera previews, and the wait ends once
            // previewing stops.
            await(() -> {
                if (!shadowOf(camera).isPreviewing()) {
                    return true; // scanning stops once a code is submitted
                }
                shadowOf(camera).invokePreviewCallback(frame);
                return false;
            });
            TextView serial = view.findViewById(R.id.et_serial_number);
            // The form is filled after the scan, so a second wait holds until the serial field has
            // text.
            await(() -> serial.getText().length() > 0);
            assertEquals("Ceiling fan", modelName.getText().toString());
            assertEquals("MDL000001", ((TextView) view.findViewById(R.id.et_product_code)).getText().toString());
            assertEquals("SRL00000001", serial.getText().toString());
        } finally {
            session.stop();
        }
    }
}
