/*
 * Abstract binding for the app_bar_dashboard layout. It exposes the toolbar, app bar, drawer,
 * navigation view and user name and email texts as final fields, together with four nested
 * bindings for included layouts. It also declares five variables: three view models, a
 * drawer-opened flag and a click listener. Their setters are abstract, so the concrete subclass
 * decides how a stored value reaches the views. inflate resolves the default binding component and
 * defers to the data binding runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import app.ui.screens.ViewClickListener;

public abstract class DashboardBinding extends ViewDataBinding {
  public final Toolbar appBarDashboard;

  public final AppBarLayout appBarLayout;

  public final ConstraintLayout contentLayout;

  /**
   * This is a binding for an included layout, not a view; the included views are reached through
   * its own fields.
   */
  public final DevicesFragmentBinding navigationHeader;

  public final DrawerLayout drawerLayout;

  public final ImageView imageView3;

  public final ScrollView navContainer;

  public final LinearLayout navItemsContainer;

  public final LinearLayout navFooter;

  /**
   * Nested binding for another included layout; it is typed by the included layout's binding class
   * rather than by the view it sits in.
   */
  public final SettingsItemBinding bottomNavCard;

  public final ActionButtonsBinding bottomNavItem;

  public final NonScrollPlaceListBinding bottomNavBadge;

  public final NavigationView navView;

  public final TextView userName;

  public final TextView userEmail;

  /**
   * The protected variables below are held for the concrete subclass, which reads them when it
   * binds.
   */
  protected DeviceViewModel homeViewModel;

  protected PlaceViewModel userViewModel;

  protected UserAccountViewModel viewModel;

  /**
   * Boxed, so it stays null until setDrawerOpened is called, and getDrawerOpened returns that
   * null.
   */
  protected Boolean drawerOpened;

  protected ViewClickListener drawerState;

  /**
   * Only stores views and nested bindings; the variables are left unset until their setters run.
   */
  protected DashboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar appBarDashboard, AppBarLayout appBarLayout, ConstraintLayout contentLayout,
      DevicesFragmentBinding navigationHeader, DrawerLayout drawerLayout, ImageView imageView3,
      ScrollView navContainer, LinearLayout navItemsContainer, LinearLayout navFooter,
      SettingsItemBinding bottomNavCard, ActionButtonsBinding bottomNavItem,
      NonScrollPlaceListBinding bottomNavBadge, NavigationView navView, TextView userName,
      TextView userEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarDashboard = appBarDashboard;
    this.appBarLayout = appBarLayout;
    this.contentLayout = contentLayout;
    this.navigationHeader = navigationHeader;
    this.drawerLayout = drawerLayout;
    this.imageView3 = imageView3;
    this.navContainer = navContainer;
    this.navItemsContainer = navItemsContainer;
    this.navFooter = navFooter;
    this.bottomNavCard = bottomNavCard;
    this.bottomNavItem = bottomNavItem;
    this.bottomNavBadge = bottomNavBadge;
    this.navView = navView;
    this.userName = userName;
    this.userEmail = userEmail;
  }

  public static DashboardBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DashboardBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast fails with a ClassCastException if the runtime builds a binding of another class
    // for app_bar_dashboard.
    return (DashboardBinding)ViewDataBinding.inflateInternal(inflater, R.layout.app_bar_dashboard, root, attachToRoot, component);
  }

  public abstract void setHomeViewModel(DeviceViewModel homeViewModel);

  public abstract void setUserViewModel(PlaceViewModel userViewModel);

  public abstract void setViewModel(UserAccountViewModel viewModel);

  public abstract void setDrawerOpened(Boolean drawerOpened);

  /**
   * This is the only variable with a getter here; the other four can only be written through their
   * setters.
   */
  public Boolean getDrawerOpened() {
    return drawerOpened;
  }

  public abstract void setDrawerState(ViewClickListener drawerState);
}
