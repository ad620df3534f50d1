/*
 * Binds a drawer-based dashboard layout and forwards five variables into four included bindings.
 * The setters and the onChange handlers only set bits in mDirtyFlags and request a rebind.
 * executeBindings snapshots those bits, sets footer and list visibility from drawerOpened, and
 * hands the view models and the click listener down to the included bindings. It then calls
 * executeBindingsOn for each include, so they bind the values just passed. invalidateAll and
 * hasPendingBindings also reach into the four includes, so a full refresh or a pending check
 * covers the whole tree.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.ui.screens.ViewClickListener;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public class DashboardBindingImpl extends DashboardBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    // one bit per included binding and variable, 0x200 for invalidateAll
    private long mDirtyFlags = -1L;

    private final ConstraintLayout mboundView0;

    static {
        // Include table: slot 1 holds content_dashboard at index 5, slot 2 holds
        // nav_header_dashboard at 6, and slot 3 holds nav_menu_places and nav_main_menu at 7 and
        // 8. mapBindings turns these into the child bindings cast below.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(1, new String[] { "content_dashboard" }, new int[] { 5 }, new int[] { R.layout.content_dashboard });
        sIncludes.setIncludes(2, new String[] { "nav_header_dashboard" }, new int[] { 6 }, new int[] { R.layout.nav_header_dashboard });
        sIncludes.setIncludes(3, new String[] { "nav_menu_places", "nav_main_menu" }, new int[] { 7, 8 }, new int[] { R.layout.nav_menu_places, R.layout.nav_main_menu });
        // Ids for views without binding tags, at slots 9 to 15. Slots 0 to 8 are the root, the
        // tagged containers and the four include slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 9);
        sViewsWithIds.put(R.id.Dashtoolbar, 10);
        sViewsWithIds.put(R.id.iv_guest_mode, 11);
        sViewsWithIds.put(R.id.nav_view, 12);
        sViewsWithIds.put(R.id.nav_content, 13);
        sViewsWithIds.put(R.id.tv_rate, 14);
        sViewsWithIds.put(R.id.tv_about, 15);
    }

    public DashboardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 16 slots cover indices 0 to 15 of the bindings array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private DashboardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 local fields, one per included binding, matching the four cases in onFieldChange. The
        // root drawerLayout is slot 0 and mboundView0 is slot 1.
        super(bindingComponent, root, 4
        , (androidx.appcompat.widget.Toolbar) bindings[10]
        , (com.google.android.material.appbar.AppBarLayout) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (app.databinding.DevicesFragmentBinding) bindings[5]
        , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ScrollView) bindings[13]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (app.databinding.SettingsItemBinding) bindings[6]
        , (app.databinding.ActionButtonsBinding) bindings[8]
        , (app.databinding.NonScrollPlaceListBinding) bindings[7]
        , (com.google.android.material.navigation.NavigationView) bindings[12]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[14]
        );
        this.contentLayout.setTag(null);
        // setContainedBinding makes this binding the parent of each include, so a child's rebind
        // requests run through this binding and its executeBindings drives them.
        setContainedBinding(this.navigationHeader);
        this.drawerLayout.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView0.setTag(null);
        this.navItemsContainer.setTag(null);
        this.navFooter.setTag(null);
        setContainedBinding(this.bottomNavCard);
        setContainedBinding(this.bottomNavItem);
        setContainedBinding(this.bottomNavBadge);
        setRootTag(root);
        // The root is tagged and the first bind scheduled only after every view and include is
        // wired.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // True if this binding has any dirty bit or if any of the four includes still has pending
        // work.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (navigationHeader.hasPendingBindings()) {
            return true;
        }
        if (bottomNavCard.hasPendingBindings()) {
            return true;
        }
        if (bottomNavBadge.hasPendingBindings()) {
            return true;
        }
        if (bottomNavItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Set to 0x200 alone, which matches every mask in executeBindings (0x210, 0x220,
                // 0x240, 0x280 and 0x300). The includes are invalidated as well, so their own
                // views refresh when executeBindingsOn runs.
                mDirtyFlags = 0x200L;
        }
        navigationHeader.invalidateAll();
        bottomNavCard.invalidateAll();
        bottomNavBadge.invalidateAll();
        bottomNavItem.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 to 3 are the included bindings; bits 0x1, 0x2, 0x4 and 0x8 mark
        // bottomNavBadge, bottomNavCard, navigationHeader and bottomNavItem respectively.
        switch (localFieldId) {
            case 0 :
                return onChangeBottomNavBadge((app.databinding.NonScrollPlaceListBinding) object, fieldId);
            case 1 :
                return onChangeBottomNavCard((app.databinding.SettingsItemBinding) object, fieldId);
            case 2 :
                return onChangeNavigationHeader((app.databinding.DevicesFragmentBinding) object, fieldId);
            case 3 :
                return onChangeBottomNavItem((app.databinding.ActionButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBottomNavBadge(app.databinding.NonScrollPlaceListBinding bottomNavBadge, int fieldId) {
        // Only fieldId 0 marks the include's bit; any other id returns false and requests no
        // rebind. The same rule holds in the three handlers below.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomNavCard(app.databinding.SettingsItemBinding bottomNavCard, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNavigationHeader(app.databinding.DevicesFragmentBinding navigationHeader, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBottomNavItem(app.databinding.ActionButtonsBinding bottomNavItem, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setDrawerState(ViewClickListener drawerState) {
        // Bit 0x20 routes the listener to bottomNavCard, bottomNavItem and bottomNavBadge on the
        // next pass.
        this.drawerState = drawerState;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setDrawerOpened(Boolean drawerOpened) {
        // Bit 0x10 triggers a recomputation of footer and list visibility on the next pass.
        this.drawerOpened = drawerOpened;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setUserViewModel(PlaceViewModel userViewModel) {
        // Bit 0x40: on the next pass this goes to navigationHeader as its master view model and to
        // bottomNavBadge as its places view model.
        this.userViewModel = userViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setViewModel(UserAccountViewModel viewModel) {
        // Bit 0x80: on the next pass this goes to bottomNavCard and bottomNavItem.
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setHomeViewModel(DeviceViewModel homeViewModel) {
        // Bit 0x100: on the next pass this goes to navigationHeader and bottomNavItem.
        this.homeViewModel = homeViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock; the variables below are copied to locals once, so one
        // pass works from a single consistent set.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean drawerOpened = this.drawerOpened;
        ViewClickListener drawerState = this.drawerState;
        PlaceViewModel userViewModel = this.userViewModel;
        UserAccountViewModel viewModel = this.viewModel;
        DeviceViewModel homeViewModel = this.homeViewModel;
        int menuVisibility = 0;
        int placesVisibility = 0;

        if ((dirtyFlags & 0x210L) != 0) {
                // safeUnbox maps null to false, so an unset drawerOpened behaves as closed.
                boolean drawerOpenedUnboxed = ViewDataBinding.safeUnbox(drawerOpened);
            if((dirtyFlags & 0x210L) != 0) {
                    if(drawerOpenedUnboxed) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                    }
            }
                // Example: with the drawer open, the menu is VISIBLE and the places list is GONE,
                // so navFooter and the main menu show while the place list hides. Closed reverses
                // both.
                placesVisibility = drawerOpenedUnboxed ? View.GONE : View.VISIBLE;
                menuVisibility = drawerOpenedUnboxed ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x240L) != 0) {
                // The same PlaceViewModel reaches two includes under different setter names.
                navigationHeader.setMasterViewModel(userViewModel);
                bottomNavBadge.setPlacesViewModel(userViewModel);
        }
        if ((dirtyFlags & 0x300L) != 0) {
                navigationHeader.setHomeViewModel(homeViewModel);
                bottomNavItem.setPlaceViewModel(homeViewModel);
        }
        // Visibility is applied to the footer and to the include roots before the includes bind
        // their own content.
        if ((dirtyFlags & 0x210L) != 0) {
                this.navFooter.setVisibility(menuVisibility);
                this.bottomNavItem.getRoot().setVisibility(menuVisibility);
                this.bottomNavBadge.getRoot().setVisibility(placesVisibility);
        }
        if ((dirtyFlags & 0x220L) != 0) {
                bottomNavCard.setItemViewModel(drawerState);
                bottomNavItem.setClickHandler(drawerState);
                bottomNavBadge.setClickHandler(drawerState);
        }
        if ((dirtyFlags & 0x280L) != 0) {
                bottomNavCard.setSettingsViewModel(viewModel);
                bottomNavItem.setUserViewModel(viewModel);
        }
        // The includes bind last, after every setter above, so each one applies the variables set
        // in this same pass.
        ViewDataBinding.executeBindingsOn(navigationHeader);
        ViewDataBinding.executeBindingsOn(bottomNavCard);
        ViewDataBinding.executeBindingsOn(bottomNavBadge);
        ViewDataBinding.executeBindingsOn(bottomNavItem);
    }
}
