/*
 * Holds typed references to the views of the service layout: three buttons, four card containers,
 * three dividers, a scroll container and seven text views, each set once in the constructor. No
 * layout variables are declared. inflate creates R.layout.fragment_service through
 * ViewDataBinding.inflateInternal, and the three-argument form uses DataBindingUtil's default
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public abstract class ServiceBinding extends ViewDataBinding {
  public final Button callButton;

  public final Button bookButton;

  public final Button reportButton;

  public final ConstraintLayout serviceCard1;

  public final ConstraintLayout serviceCard2;

  public final ConstraintLayout serviceCard3;

  public final ConstraintLayout serviceCard4;

  public final View divider1;

  public final View divider2;

  public final ScrollView scrollContainer;

  public final View divider3;

  public final TextView titleText;

  public final TextView descriptionText;

  public final TextView priceText;

  public final TextView dateText;

  public final TextView statusText;

  public final TextView timeText;

  public final TextView contactText;

  /**
   * Eighteen views arrive in field order. The ConstraintLayout cards, divider Views and TextViews
   * sit in runs of one type, so a misordered caller still compiles but wires the wrong view. Note
   * that divider3 follows scrollContainer, not divider2.
   */
  protected ServiceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button callButton, Button bookButton, Button reportButton,
      ConstraintLayout serviceCard1, ConstraintLayout serviceCard2,
      ConstraintLayout serviceCard3, ConstraintLayout serviceCard4, View divider1, View divider2,
      ScrollView scrollContainer, View divider3, TextView titleText, TextView descriptionText,
      TextView priceText, TextView dateText, TextView statusText, TextView timeText,
      TextView contactText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callButton = callButton;
    this.bookButton = bookButton;
    this.reportButton = reportButton;
    this.serviceCard1 = serviceCard1;
    this.serviceCard2 = serviceCard2;
    this.serviceCard3 = serviceCard3;
    this.serviceCard4 = serviceCard4;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.scrollContainer = scrollContainer;
    this.divider3 = divider3;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.priceText = priceText;
    this.dateText = dateText;
    this.statusText = statusText;
    this.timeText = timeText;
    this.contactText = contactText;
  }

  /**
   * attachToRoot follows LayoutInflater: true adds the inflated tree to root, and false uses root
   * only for layout parameters.
   */
  public static ServiceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ServiceBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_service, root, attachToRoot, component);
  }
}
