/*
 * Declares the views of the devices screen: header image, back button, all-on and all-off buttons,
 * two content layouts, the device RecyclerView, a spacer and three text views, plus two view-model
 * variables. A subclass sets these variables, and how each one affects the views depends on that
 * subclass; the view references are fixed at construction.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;

public abstract class DevicesFragmentBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;

    public final ImageView headerImage;

    public final ImageButton backButton;

    public final Button allOnButton;

    public final Button allOffButton;

    public final ConstraintLayout emptyDashLayout;

    public final ConstraintLayout contentLayout;

    public final RecyclerView devicesList;

    public final View spacer;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView countText;

    /**
     * Holds a PlaceViewModel despite the field's name.
     */
    protected com.dratalor.syrotix.ui.viewmodel.PlaceViewModel mMasterViewModel;

    /**
     * Holds a DeviceViewModel; its devices list is what the implementation uses to fill the list
     * and switch between the empty and content states.
     */
    protected com.dratalor.syrotix.ui.viewmodel.DeviceViewModel mHomeViewModel;

    /**
     * Twelve views in a fixed order; a subclass must pass them in exactly this order, because
     * several share a type and a swap would not be caught by the compiler.
     */
    protected DevicesFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout rootLayout, ImageView headerImage, ImageButton backButton, Button allOnButton,
            Button allOffButton, ConstraintLayout emptyDashLayout, ConstraintLayout contentLayout,
            RecyclerView devicesList, View spacer, TextView titleText, TextView subtitleText, TextView countText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.headerImage = headerImage;
        this.backButton = backButton;
        this.allOnButton = allOnButton;
        this.allOffButton = allOffButton;
        this.emptyDashLayout = emptyDashLayout;
        this.contentLayout = contentLayout;
        this.devicesList = devicesList;
        this.spacer = spacer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.countText = countText;
    }

    /**
     * An implementation may store this value without scheduling a rebind.
     */
    public abstract void setMasterViewModel(PlaceViewModel masterViewModel);

    /**
     * Setting this value is what triggers the list and visibility refresh in the implementation.
     */
    public abstract void setHomeViewModel(DeviceViewModel homeViewModel);
}
