/*
 * The constructor maps seven slots and schedules a full bind. setViewModel and list changes only
 * set bits in mDirtyFlags. executeBindings clears those bits under the lock, re-reads the view
 * model's guests list, re-registers it as local field 0 and hands it to
 * RecyclerViewBindings.bindGuests. Every dirty bit falls inside the single mask 0x7, so any change
 * rebinds the whole list.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.RecyclerViewBindings;

/**
 * Binds a PlaceViewModel's guest list to rvGuests, rebinding when the list object or the view model
 * changes.
 */
public class ManageGuestBindingImpl extends ManageGuestBinding {

  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  // bit 0: guest list, bit 1: view model, bit 2: invalidateAll
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views looked up by id; bindings[0] (root) and bindings[1] (rvGuests) are found by tag
    // instead.
    sViewsWithIds.put(R.id.contacts_alert, 2);
    sViewsWithIds.put(R.id.constraintLayout3, 3);
    sViewsWithIds.put(R.id.imageView8, 4);
    sViewsWithIds.put(R.id.imageView10, 5);
    sViewsWithIds.put(R.id.textView20, 6);
  }

  public ManageGuestBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent,
      final View root) {
    // 7 is the size of the bindings array, covering slots 0 to 6.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7,
                sIncludes, sViewsWithIds));
  }
  private ManageGuestBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
    // One local field: the guests ObservableList registered in executeBindings. layoutFooter is
    // the view with id contacts_alert, in slot 2.
    super(bindingComponent, root, 1
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        , (android.widget.TextView) bindings[6]
        );
    this.guestListLayout.setTag(null);
    this.rvGuests.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 alone falls inside the 0x7 mask, so a full invalidate rebinds the list.
        mDirtyFlags = 0x4L;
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
  public void setViewModel(PlaceViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Bit 0x2 makes the next pass re-read guests from the new view model.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(21);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeGuestList((androidx.databinding.ObservableList<Guest>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeGuestList(androidx.databinding.ObservableList<Guest> GuestList, int fieldId) {
    // Only fieldId 0 sets bit 0x1; any other id returns false and causes no rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    PlaceViewModel viewModel = mViewModel;
    androidx.databinding.ObservableList<Guest> guestList = null;

    if ((dirtyFlags & 0x7L) != 0) {

            // A null view model leaves guestList null, and that null is still passed to
            // bindGuests.
            if (viewModel != null) {
                // read viewModel.guestList
                guestList = viewModel.guests;
            }
            // Re-registering on each pass points local field 0 at whichever list the current view
            // model holds.
            updateRegistration(0, guestList);
    }
    if ((dirtyFlags & 0x7L) != 0) {
        RecyclerViewBindings.bindGuests(this.rvGuests, guestList);
    }
  }
}
