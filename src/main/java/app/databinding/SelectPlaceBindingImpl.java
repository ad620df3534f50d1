/*
 * Binds a PlaceViewModel's places list to the RecyclerView and keeps the two current. setViewModel
 * marks the binding dirty and requests a rebind. executeBindings then reads viewModel.places,
 * registers that ObservableList in observer slot 0 and passes it to
 * RecyclerViewBindings.bindPlaces. Later list changes come back through onFieldChange, which sets
 * bit 0x1 and triggers the same path.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public class SelectPlaceBindingImpl extends SelectPlaceBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is the root and slot 1 (recyclerView) has no ID entry, so the listed IDs start at 2
     * and mapBindings gets length 5.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_installation, 2);
        sViewsWithIds.put(R.id.sv_container, 3);
        sViewsWithIds.put(R.id.bt_submit, 4);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SelectPlaceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SelectPlaceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed fields; slot 0 holds the places list.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.ScrollView) bindings[3]
            , (android.view.View) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // This tag is cleared like the root's, since the view is bound in executeBindings rather
        // than reached through the ID map.
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePlace((androidx.databinding.ObservableList<com.dratalor.syrotix.model.Place>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePlace(androidx.databinding.ObservableList<com.dratalor.syrotix.model.Place> Place, int fieldId) {
        // A change reported with fieldId 0 sets bit 0x1 and returns true, which makes the base
        // class schedule a rebind. Other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(com.dratalor.syrotix.ui.viewmodel.PlaceViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change arriving during this pass
            // sets fresh bits and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableList<com.dratalor.syrotix.model.Place> placesPlaces1 = null;
        com.dratalor.syrotix.ui.viewmodel.PlaceViewModel viewModelPlaces = mViewModel;

        // The 0x7 mask covers all three flags, so any dirty bit re-reads the list. For example,
        // after setViewModel only 0x2 is set; 0x2 & 0x7 is non-zero, so the list is fetched and
        // bound.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModelPlaces != null) {
                // read viewModel.places
                placesPlaces1 = viewModelPlaces.places;
            }
            // Swaps the list observed in slot 0 and drops the old one. With a null view model this
            // passes null, and nothing is observed.
            updateRegistration(0, placesPlaces1);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            com.dratalor.syrotix.ui.viewmodel.RecyclerViewBindings.bindPlaces(this.recyclerView, placesPlaces1);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.places
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
