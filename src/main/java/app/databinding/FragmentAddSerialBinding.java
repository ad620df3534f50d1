/*
 * Holds typed references to the views of the fragment_add_serial layout and creates the binding
 * from that layout. The two static inflate methods are the entry points: the three-argument form
 * supplies DataBindingUtil's default component and calls the four-argument form, which hands the
 * layout id to ViewDataBinding.inflateInternal. A concrete subclass finds each view and passes all
 * fifteen references to the protected constructor, which stores them in final fields that callers
 * then read directly. The class declares no bound variables, so it only exposes views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.utils.camera.CameraSourcePreview;
import com.dratalor.syrotix.utils.camera.GraphicOverlay;

public abstract class FragmentAddSerialBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout barcodeContainer;

  @NonNull
  public final ConstraintLayout clInstallation;

  @NonNull
  public final CircularProgressButton addSerialButton;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final EditText productCodeInput;

  @NonNull
  public final EditText serialNumberInput;

  @NonNull
  public final GraphicOverlay barcodeOverlay;

  @NonNull
  public final CameraSourcePreview cameraPreview;

  @NonNull
  public final View scannerBar;

  @NonNull
  public final ScrollView svContainer;

  @NonNull
  public final View tbInstallation;

  @NonNull
  public final TextView tvDivider;

  @NonNull
  public final TextView modelNameText;

  @NonNull
  public final TextView tvScanTitle;

  /**
   * Each parameter is assigned to the field of the same name, so a subclass must pass the views in
   * exactly this order. Several parameters share a type (two ConstraintLayouts, four Views, two
   * EditTexts, three TextViews), so a swap would still compile. The subclass in this package
   * passes 0 for _localFieldCount because it observes nothing.
   */
  protected FragmentAddSerialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout barcodeContainer, ConstraintLayout clInstallation,
      CircularProgressButton addSerialButton, View divider, View divider2,
      EditText productCodeInput, EditText serialNumberInput, GraphicOverlay barcodeOverlay,
      CameraSourcePreview cameraPreview, View scannerBar, ScrollView svContainer, View tbInstallation,
      TextView tvDivider, TextView modelNameText, TextView tvScanTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barcodeContainer = barcodeContainer;
    this.clInstallation = clInstallation;
    this.addSerialButton = addSerialButton;
    this.divider = divider;
    this.divider2 = divider2;
    this.productCodeInput = productCodeInput;
    this.serialNumberInput = serialNumberInput;
    this.barcodeOverlay = barcodeOverlay;
    this.cameraPreview = cameraPreview;
    this.scannerBar = scannerBar;
    this.svContainer = svContainer;
    this.tbInstallation = tbInstallation;
    this.tvDivider = tvDivider;
    this.modelNameText = modelNameText;
    this.tvScanTitle = tvScanTitle;
  }

  /**
   * root may be null, and attachToRoot decides whether the inflated view is added to it. Passing
   * the default component lets callers inflate without their own DataBindingComponent.
   */
  @NonNull
  public static FragmentAddSerialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated; it takes the component explicitly, and the layout id
   * R.layout.fragment_add_serial is what ties this binding to its layout.
   */
  @NonNull
  @Deprecated
  public static FragmentAddSerialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_add_serial, root, attachToRoot, component);
  }
}
