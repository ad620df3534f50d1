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

/**
 * Typed access to R.layout.app_bar_dashboard, with three view models, a drawer flag and a drawer
 * listener as variables.
 */
public abstract class DashboardBinding extends ViewDataBinding {
  public final Toolbar appBarDashboard;

  public final AppBarLayout appBarLayout;

  public final ConstraintLayout clContainer;

  /**
   * Holds the binding of an included layout, not a plain view. Its inner views are reached through
   * it.
   */
  public final DevicesFragmentBinding container;

  public final DrawerLayout drawerLayout;

  public final ImageView imageView3;

  public final ScrollView navContainer;

  public final LinearLayout navIconContainer;

  public final LinearLayout navInnerContainer;

  /**
   * Also included-layout bindings. Each keeps its own variables and views.
   */
  public final SettingsItemBinding navMySchedule;

  public final ActionButtonsBinding navRooms;

  public final NonScrollPlaceListBinding navRoutines;

  public final NavigationView navView;

  public final TextView textView15;

  public final TextView txtUserEmail;

  protected DeviceViewModel mHomeViewModel;

  protected PlaceViewModel mUserViewModel;

  protected UserAccountViewModel mViewModel;

  /**
   * Boxed, so it can be null. Callers must check before unboxing, or they risk a
   * NullPointerException.
   */
  protected Boolean mDrawerOpened;

  protected ViewClickListener mDrawerState;

  protected DashboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar appBarDashboard, AppBarLayout appBarLayout, ConstraintLayout clContainer,
      DevicesFragmentBinding container, DrawerLayout drawerLayout, ImageView imageView3,
      ScrollView navContainer, LinearLayout navIconContainer, LinearLayout navInnerContainer,
      SettingsItemBinding navMySchedule, ActionButtonsBinding navRooms,
      NonScrollPlaceListBinding navRoutines, NavigationView navView, TextView textView15,
      TextView txtUserEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarDashboard = appBarDashboard;
    this.appBarLayout = appBarLayout;
    this.clContainer = clContainer;
    this.container = container;
    this.drawerLayout = drawerLayout;
    this.imageView3 = imageView3;
    this.navContainer = navContainer;
    this.navIconContainer = navIconContainer;
    this.navInnerContainer = navInnerContainer;
    this.navMySchedule = navMySchedule;
    this.navRooms = navRooms;
    this.navRoutines = navRoutines;
    this.navView = navView;
    this.textView15 = textView15;
    this.txtUserEmail = txtUserEmail;
  }

  public static DashboardBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the binding component installed as the app-wide default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DashboardBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The layout id picks the binding class that is created, so the cast holds only while it stays
    // app_bar_dashboard.
    return (DashboardBinding)ViewDataBinding.inflateInternal(inflater, R.layout.app_bar_dashboard, root, attachToRoot, component);
  }

  public abstract void setHomeViewModel(DeviceViewModel homeViewModel);

  public abstract void setUserViewModel(PlaceViewModel userViewModel);

  public abstract void setViewModel(UserAccountViewModel viewModel);

  public abstract void setDrawerOpened(Boolean drawerOpened);

  /**
   * May return null, since the flag is a boxed Boolean.
   */
  public Boolean getDrawerOpened() {
    return mDrawerOpened;
  }

  public abstract void setDrawerState(ViewClickListener drawerState);
}
