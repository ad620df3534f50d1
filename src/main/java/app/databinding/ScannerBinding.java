/*
 * Holds typed references to the scanner layout's views. These include a CameraSourcePreview inside
 * a FrameLayout, a GraphicOverlay, an EditText, a Spinner, a CircularProgressButton, and several
 * overlay and label views. No variables or inflate helper are declared, so a subclass supplies the
 * views to the constructor and callers only read the fields.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.utils.camera.CameraSourcePreview;
import com.dratalor.syrotix.utils.camera.GraphicOverlay;

public abstract class ScannerBinding extends ViewDataBinding {
  public final ConstraintLayout topLayout;

  public final ConstraintLayout bottomLayout;

  public final CircularProgressButton scanButton;

  public final View overlayTop;

  public final View overlayBottom;

  public final EditText codeInput;

  public final FrameLayout previewContainer;

  public final GraphicOverlay graphicOverlay;

  public final CameraSourcePreview cameraPreview;

  public final View overlayDivider;

  public final Spinner categorySpinner;

  public final ScrollView scrollContainer;

  public final TextView titleText;

  public final TextView hintText;

  public final TextView errorText;

  /**
   * Fifteen views arrive in field order. overlayTop, overlayBottom and overlayDivider are all
   * plain Views, and three parameters are TextViews, so a swap still compiles but points a field
   * at the wrong view.
   */
  protected ScannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout topLayout, ConstraintLayout bottomLayout,
      CircularProgressButton scanButton, View overlayTop, View overlayBottom, EditText codeInput,
      FrameLayout previewContainer, GraphicOverlay graphicOverlay, CameraSourcePreview cameraPreview,
      View overlayDivider, Spinner categorySpinner, ScrollView scrollContainer, TextView titleText,
      TextView hintText, TextView errorText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.topLayout = topLayout;
    this.bottomLayout = bottomLayout;
    this.scanButton = scanButton;
    this.overlayTop = overlayTop;
    this.overlayBottom = overlayBottom;
    this.codeInput = codeInput;
    this.previewContainer = previewContainer;
    this.graphicOverlay = graphicOverlay;
    this.cameraPreview = cameraPreview;
    this.overlayDivider = overlayDivider;
    this.categorySpinner = categorySpinner;
    this.scrollContainer = scrollContainer;
    this.titleText = titleText;
    this.hintText = hintText;
    this.errorText = errorText;
  }
}
