/*
 * Holds typed views for one place list item and declares no layout variables. rootLayout is the
 * item's root ConstraintLayout, because the subclass passes the tree root for it.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class PlaceItemBinding2 extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView placeIcon;

  public final TextView guestLabel;

  public final TextView addressText;

  public final TextView placeName;

  public final View selectedPlaceView;

  /**
   * Arguments follow the field order. Three of them are TextViews, so swapping guestLabel,
   * addressText or placeName would compile but mislabel the item.
   */
  protected PlaceItemBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView placeIcon, TextView guestLabel, TextView addressText,
      TextView placeName, View selectedPlaceView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.placeIcon = placeIcon;
    this.guestLabel = guestLabel;
    this.addressText = addressText;
    this.placeName = placeName;
    this.selectedPlaceView = selectedPlaceView;
  }
}
