/*
 * Binds the place-list layout: the hint is shown only when the view model holds more than one
 * place, and clicks on the submit button go to the current ViewClickListener. The places
 * ObservableList is registered as local field 0. List changes, the two setters and invalidateAll
 * all set dirty bits and request a rebind. executeBindings then recomputes the hint's visibility
 * and, on a full refresh, attaches the click listener. The binding itself is the click callback
 * and forwards clicks to mClickHandler when one is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.utils.NonScrollListView;

import callback.BindingClickListener;
import app.ui.screens.ViewClickListener;

public class NonScrollPlaceListBindingImpl extends NonScrollPlaceListBinding implements BindingClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the list view is found by id (slot 3). Slot 0 is the root ScrollView, and slots 1
        // and 2 are the bound hint and button, which gives the four slots requested from
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nonScrollListView, 3);
    }
    // views
    @NonNull
    private final ScrollView rootScrollView;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback0;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public NonScrollPlaceListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NonScrollPlaceListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, for the places list. Slot 2 becomes btSubmit, slot 3 nonScrollListView
        // and slot 1 tvHint.
        super(bindingComponent, root, 1
            , (Button) bindings[2]
            , (NonScrollListView) bindings[3]
            , (TextView) bindings[1]
            );
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.btSubmit.setTag(null);
        this.tvHint.setTag(null);
        this.setRootTag(root);
        // listeners
        mCallback0 = new BindingClickListener(this, 1);
        // mCallback0 is created before invalidateAll, so the first pass, which sees bit 0x8, has
        // it ready to attach to btSubmit.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 falls under both masks in executeBindings (0xb and 0x8), so a full refresh
            // recomputes the hint and reattaches the click listener.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the places list registered in executeBindings; any other id returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onPlacesChanged((androidx.databinding.ObservableList<Place>) object, fieldId);
        }
        return false ;
    }
    private boolean onPlacesChanged(androidx.databinding.ObservableList<Place> Places, int fieldId) {
        // field id 0 stands for any change of the observable
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 falls under mask 0xb, so adding or removing places re-evaluates the
                    // hint's visibility.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setClickHandler(@Nullable ViewClickListener ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Bit 0x4 is in neither mask that executeBindings tests, because onClick reads the
            // handler on each click; replacing the handler needs no view update.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setPlacesViewModel(@Nullable PlaceViewModel PlacesViewModel) {
        this.mPlacesViewModel = PlacesViewModel;
        synchronized(this) {
            // Bit 0x2 falls under mask 0xb, so setting or clearing the view model re-reads its
            // places list and registers it again as local field 0.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableList<Place> placesViewModelPlaces = null;
        boolean integerIntegerViewmodelPlacesSizeGreaterThan1 = false;
        int integerIntegerViewmodelPlacesSizeGreaterThan1Integer0IntegerViewmodelPlacesSizeGreaterThan1Integer0Integer8 = 0;
        PlaceViewModel placesViewModel = mPlacesViewModel;
        int integerViewmodelPlacesSize = 0;

        // Runs for a list change, a new view model or a full refresh. A null view model or a null
        // list leaves the size at 0.
        if ((dirtyFlags & 0xbL) != 0) {

                if (placesViewModel != null) {
                    // read placesViewModel.places
                    placesViewModelPlaces = placesViewModel.places;
                }
            updateRegistration(0, placesViewModelPlaces);

                if (placesViewModelPlaces != null) {
                    // read placesViewModel.places.size()
                    integerViewmodelPlacesSize = placesViewModelPlaces.size();
                }

                // read placesViewModel.places.size() > 1
                integerIntegerViewmodelPlacesSizeGreaterThan1 = (integerViewmodelPlacesSize) > (1);
            // Visibility 0 is View.VISIBLE and 8 is View.GONE. For example, 2 places give 0 and
            // show the hint; 1 place, an empty list or no list give 8 and hide it.
            if ((dirtyFlags & 0xbL) != 0) {
                if (integerIntegerViewmodelPlacesSizeGreaterThan1) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
                    // read placesViewModel.places.size() > 1 ? 0 : 8
                    integerIntegerViewmodelPlacesSizeGreaterThan1Integer0IntegerViewmodelPlacesSizeGreaterThan1Integer0Integer8 = ((integerIntegerViewmodelPlacesSizeGreaterThan1) ? (0) : (8));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on a full refresh; mCallback0 is final, so later passes have nothing
            // new to attach.
            this.btSubmit.setOnClickListener(mCallback0);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            this.tvHint.setVisibility(integerIntegerViewmodelPlacesSizeGreaterThan1Integer0IntegerViewmodelPlacesSizeGreaterThan1Integer0Integer8);
        }
    }

    /**
     * Ignores the int argument and passes the clicked view to the handler held at click time; with
     * no handler set, the click does nothing.
     */
    @Override
    public final void onClick(int __internalMethodState, View callbackArg_0) {
        // localize variables for thread safety
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        // clickHandler
        ViewClickListener clickHandler = mClickHandler;

        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {

            clickHandler.onClick(callbackArg_0);
        }
    }
}
