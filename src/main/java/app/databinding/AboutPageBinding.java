/*
 * Holds direct references to the views of the about page layout. Each reference is set once in the
 * constructor and exposed as a public final field. The static inflate methods build the view tree
 * from R.layout.fragment_about_page and return the binding attached to it. The three-argument form
 * supplies DataBindingUtil's default component and then calls the four-argument form. No layout
 * variables are declared, so callers only read the view fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public abstract class AboutPageBinding extends ViewDataBinding {
  public final Button faqsButton;

  public final Button privacyButton;

  public final Button termsButton;

  public final Button userManualButton;

  public final Button warrantyButton;

  public final ConstraintLayout bannerLayout;

  public final ImageView logoImage;

  public final ScrollView scrollContainer;

  public final View toolbar;

  public final TextView titleText;

  public final TextView footerText;

  public final TextView versionText;

  /**
   * The views arrive in the same order as the fields. Several share a type, so a swapped argument
   * would still compile but would point a field at the wrong view.
   */
  protected AboutPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button faqsButton, Button privacyButton, Button termsButton, Button userManualButton,
      Button warrantyButton, ConstraintLayout bannerLayout, ImageView logoImage,
      ScrollView scrollContainer, View toolbar, TextView titleText, TextView footerText,
      TextView versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.faqsButton = faqsButton;
    this.privacyButton = privacyButton;
    this.termsButton = termsButton;
    this.userManualButton = userManualButton;
    this.warrantyButton = warrantyButton;
    this.bannerLayout = bannerLayout;
    this.logoImage = logoImage;
    this.scrollContainer = scrollContainer;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.footerText = footerText;
    this.versionText = versionText;
  }

  public static AboutPageBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // attachToRoot behaves as in LayoutInflater: true adds the inflated tree to root, and false
    // uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AboutPageBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_about_page, root, attachToRoot, component);
  }
}
