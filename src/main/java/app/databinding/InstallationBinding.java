/*
 * Groups typed references to every view of the installation layout, along with three layout
 * variables: a ServiceViewModel, a PlaceViewModel and a Place. The constructor assigns each view
 * once, and the fields are final, so they never change for the life of the binding. The concrete
 * subclass stores the variables through the abstract setters, and getPlace reads the stored Place
 * back. inflate creates R.layout.fragment_installation via ViewDataBinding.inflateInternal, and
 * the three-argument form fills in DataBindingUtil's default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class InstallationBinding extends ViewDataBinding {
  public final Button backButton;

  public final Button nextButton;

  public final CircularProgressButton submitButton;

  public final ConstraintLayout dateSection;

  public final ConstraintLayout installerSection;

  public final ConstraintLayout locationSection;

  public final ConstraintLayout ownerSection;

  public final ConstraintLayout photoSection;

  public final ConstraintLayout productSection;

  public final ConstraintLayout serialSection;

  public final ConstraintLayout notesSection;

  public final TextView titleText;

  public final ImageView iconLeft;

  public final ImageView iconRight;

  public final ConstraintLayout footerLayout;

  public final RecyclerView placeList;

  public final Spinner placeSpinner;

  public final ScrollView scrollContainer;

  public final View divider;

  public final TextView ownerLabel;

  public final TextView installerLabel;

  public final TextView dateLabel;

  public final TextView addressLabel;

  public final TextView photoLabel;

  public final TextView productLabel;

  public final TextView serialLabel;

  public final TextView locationLabel;

  public final TextView notesLabel;

  public final TextView statusLabel;

  public final TextView timeLabel;

  public final TextView nameLabel;

  public final TextView phoneLabel;

  /**
   * The three variable fields start null and are filled by the subclass's setters.
   */
  protected ServiceViewModel mViewModel;

  protected PlaceViewModel mPlaceViewModel;

  protected Place mPlace;

  /**
   * Thirty-two views arrive in the same order as the fields. Many ConstraintLayout and TextView
   * parameters sit in a row, so a misordered caller still compiles but binds the wrong view. Keep
   * both lists aligned when editing either one.
   */
  protected InstallationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button backButton, Button nextButton, CircularProgressButton submitButton,
      ConstraintLayout dateSection, ConstraintLayout installerSection,
      ConstraintLayout locationSection, ConstraintLayout ownerSection,
      ConstraintLayout photoSection, ConstraintLayout productSection,
      ConstraintLayout serialSection, ConstraintLayout notesSection, TextView titleText,
      ImageView iconLeft, ImageView iconRight, ConstraintLayout footerLayout,
      RecyclerView placeList, Spinner placeSpinner, ScrollView scrollContainer, View divider,
      TextView ownerLabel, TextView installerLabel, TextView dateLabel, TextView addressLabel,
      TextView photoLabel, TextView productLabel, TextView serialLabel, TextView locationLabel,
      TextView notesLabel, TextView statusLabel, TextView timeLabel, TextView nameLabel,
      TextView phoneLabel) {
    // super receives the tree root and the count of observed fields the subclass reports.
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.nextButton = nextButton;
    this.submitButton = submitButton;
    this.dateSection = dateSection;
    this.installerSection = installerSection;
    this.locationSection = locationSection;
    this.ownerSection = ownerSection;
    this.photoSection = photoSection;
    this.productSection = productSection;
    this.serialSection = serialSection;
    this.notesSection = notesSection;
    this.titleText = titleText;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.footerLayout = footerLayout;
    this.placeList = placeList;
    this.placeSpinner = placeSpinner;
    this.scrollContainer = scrollContainer;
    this.divider = divider;
    this.ownerLabel = ownerLabel;
    this.installerLabel = installerLabel;
    this.dateLabel = dateLabel;
    this.addressLabel = addressLabel;
    this.photoLabel = photoLabel;
    this.productLabel = productLabel;
    this.serialLabel = serialLabel;
    this.locationLabel = locationLabel;
    this.notesLabel = notesLabel;
    this.statusLabel = statusLabel;
    this.timeLabel = timeLabel;
    this.nameLabel = nameLabel;
    this.phoneLabel = phoneLabel;
  }

  /**
   * Each abstract setter is implemented by the concrete binding, which stores the value and
   * decides whether a rebind follows.
   */
  public abstract void setViewModel(ServiceViewModel viewModel);

  public abstract void setPlaceViewModel(PlaceViewModel placeViewModel);

  public abstract void setPlace(Place place);

  /**
   * Returns whatever Place was last stored in mPlace, or null if none has been stored. Of the
   * three variables, only Place has a getter here.
   */
  public Place getPlace() {
    return mPlace;
  }

  /**
   * Inflates with the default component. Pass attachToRoot false when root should only supply
   * layout parameters, as with LayoutInflater.
   */
  public static InstallationBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InstallationBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_installation, root, attachToRoot, component);
  }
}
