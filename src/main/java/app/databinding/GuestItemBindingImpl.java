/*
 * Renders one guest entry: the name, country code plus phone, a Master or Guest label, and a
 * remove button that is hidden when the guest is the session user. The setters for guest and
 * sessionViewModel mark dirty bits and request a rebind. The session view model's user field is
 * observed at local field 0, so a new session user marks bit 0x1 through onFieldChange.
 * executeBindings snapshots and clears the bits. It recomputes the remove button when user,
 * session or guest data changed, and rewrites the text and label only when the guest changed or
 * everything was invalidated.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public class GuestItemBindingImpl extends GuestBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 5 and 6 of the mapBindings array are fixed by view id; slots 0 to 4 are the root card
     * and the bound views.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_place_item, 5);
        sViewsWithIds.put(R.id.iv_user_icon, 6);
    }
    // views
    private final CardView rootCard;
    // dirty flags: 0x1 sessionViewModel.user, 0x2 sessionViewModel, 0x8 guest, 0x10 invalidate all
    private long mDirtyFlags = -1L;

    public GuestItemBindingImpl(DataBindingComponent bindings, View root) {
        this(bindings, root, mapBindings(bindings, root, 7, sIncludes, sViewsWithIds));
    }
    private GuestItemBindingImpl(DataBindingComponent bindings, View root, Object[] bindingObjs) {
        // The local field count of 1 covers the one observable, sessionViewModel.user; the cast
        // order decides which slot becomes removeButton, nameText, roleText and emailText in the
        // base class.
        super(bindings, root, 1
            , (ImageButton) bindingObjs[4]
            , (ImageView) bindingObjs[6]
            , (ConstraintLayout) bindingObjs[5]
            , (TextView) bindingObjs[3]
            , (TextView) bindingObjs[1]
            , (TextView) bindingObjs[2]
            );
        this.removeButton.setTag(null);
        this.rootCard = (CardView) bindingObjs[0];
        this.rootCard.setTag(null);
        this.nameText.setTag(null);
        this.roleText.setTag(null);
        this.emailText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x10, which both masks in executeBindings (0x1b and 0x18) include, so
                // the next pass rewrites every bound view.
                mDirtyFlags = 0x10L;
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
    public void setGuest(Guest Guest) {
        this.guest = Guest;
        synchronized(this) {
            // Bit 0x8 is in both masks, so a new guest recomputes the remove button and all text.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setSessionViewModel(UserAccountViewModel SessionViewModel) {
        this.sessionViewModel = SessionViewModel;
        synchronized(this) {
            // Bit 0x2 falls only under mask 0x1b. A new session view model rereads and
            // re-registers its user field and recomputes the remove button, leaving the text
            // alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setMemberViewModel(PlaceViewModel MemberViewModel) {
        // Only stores the reference: no dirty bit is set and no rebind is requested.
        this.memberViewModel = MemberViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUser((ObservableField<User>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(ObservableField<User> User, int fieldId) {
        // Only fieldId 0 marks the user dirty; other ids return false and request nothing.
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
            // Snapshot and clear happen in one locked step, so bits set during this pass trigger a
            // further pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserAccountViewModel sessionViewModel = this.sessionViewModel;
        Guest guest = this.guest;
        int viewModelUserIdGuestUserIdViewGONEViewVISIBLE = 0;
        java.lang.String guestName = null;
        java.lang.String guestCountryCodeGuestPhone = null;
        Drawable guestUserTypeMasterLabelBackground = null;
        boolean guestNameNull = false;
        java.lang.String UserTypeMaster = null;

        if ((dirtyFlags & 0x1bL) != 0) {

                ObservableField<User> sessionViewModelUser = null;
                if (sessionViewModel != null) {
                    // read sessionViewModel.user
                    sessionViewModelUser = sessionViewModel.user;
                }
                // Registered even when null, so replacing the session view model stops observation
                // of the previous user field.
                updateRegistration(0, sessionViewModelUser);

                java.lang.String guestUserId = null;
                if (guest != null) {
                    // read guest.userId
                    guestUserId = guest.getUserId();
                }

                User user = null;
                if (sessionViewModelUser != null) {
                    // read sessionViewModel.user.get()
                    user = sessionViewModelUser.get();
                }

                java.lang.String viewModelUserId = null;
                if (user != null) {
                    // read sessionViewModel.user.get().id
                    viewModelUserId = user.getId();
                }

                boolean viewModelUserIdGuestUserId = false;
                // A missing session user or id leaves the flag false, which shows the remove
                // button. Example: session id "u1" with guest userId "u1" gives true and hides the
                // button, while guest userId "u2" gives false and shows it.
                if (viewModelUserId != null) {
                    // read sessionViewModel.user.get().id.equals(guest.userId)
                    viewModelUserIdGuestUserId = viewModelUserId.equals(guestUserId);
                }
            if((dirtyFlags & 0x1bL) != 0) {
                if(viewModelUserIdGuestUserId) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read sessionViewModel.user.get().id.equals(guest.userId) ? View.GONE : View.VISIBLE
                viewModelUserIdGuestUserIdViewGONEViewVISIBLE = ((viewModelUserIdGuestUserId) ? (View.GONE) : (View.VISIBLE));

            // Guest fields are read only when the guest changed or everything was invalidated; a
            // change of session user alone skips this block.
            if ((dirtyFlags & 0x18L) != 0) {

                    java.lang.String guestPhone = null;
                    char guestUserType = '\0';
                    java.lang.String guestCountryCode = null;
                    // With a null guest every field keeps its default. userType '\0' is not 'M',
                    // so the label reads Guest, and the null name becomes Unknown below.
                    if (guest != null) {
                        guestPhone = guest.getPhone();
                        guestUserType = guest.getUserType();
                        guestCountryCode = guest.getCountryCode();
                        guestName = guest.getName();
                    }

                    // read guest.userType == 'M'
                    boolean guestUserTypeMaster = (guestUserType) == ('M');
                    // Plain string concatenation, so countryCode "+1" and phone "5550100" give "+1
                    // 5550100" for roleText.
                    java.lang.String guestCountryCodeSpace = guestCountryCode + " ";
                    // read guest.name == null
                    guestNameNull = (guestName) == (null);
                    if((dirtyFlags & 0x18L) != 0) {
                        if(guestUserTypeMaster) {
                                dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                        }
                    }
                    if((dirtyFlags & 0x18L) != 0) {
                        if(guestNameNull) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }

                    // read guest.userType == 'M' ? "Master" : "Guest"
                    UserTypeMaster = ((guestUserTypeMaster) ? ("Master") : ("Guest"));
                    // read guest.userType == 'M' ? @drawable/ic_label_base : @drawable/ic_label_base_grey
                    guestUserTypeMasterLabelBackground = AppCompatResources.getDrawable(this.emailText.getContext(), ((guestUserTypeMaster) ? (R.drawable.ic_label_base) : (R.drawable.ic_label_base_grey)));
                    // read guest.countryCode + " " + guest.phone
                    guestCountryCodeGuestPhone = guestCountryCodeSpace + guestPhone;
            }
        }
        // The Unknown fallback applies only when the text will be written. Otherwise guestName is
        // cleared, since no text binding runs in that case.
        if ((dirtyFlags & 0x18L) != 0) {
                if (guestNameNull) {
                    guestName = "Unknown";
                }
        }
        else {
                guestName = null;
        }
        if ((dirtyFlags & 0x1bL) != 0) {

            // When only session data changed, this is the only view updated.
            this.removeButton.setVisibility(viewModelUserIdGuestUserIdViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            TextViewBindingAdapter.setText(this.nameText, guestName);
            TextViewBindingAdapter.setText(this.roleText, guestCountryCodeGuestPhone);
            // The label drawable is loaded with emailText's context and set on emailText, which
            // also shows the Master or Guest text. userType 'M' picks ic_label_base, and any other
            // value picks ic_label_base_grey.
            ViewBindingAdapter.setBackground(this.emailText, guestUserTypeMasterLabelBackground);
            TextViewBindingAdapter.setText(this.emailText, UserTypeMaster);
        }
    }
}
