/*
 * Binds a place-details screen to a single Place object. setPlace stores the place and sets bit
 * 0x1, and invalidateAll sets bit 0x2. executeBindings then trims the place's strings, fills five
 * text views and hides two of them when their source value is null. No field is observed, so later
 * changes inside the same Place object only appear after another setPlace or invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;

import adapters.BindingAdapters;

public class PlaceDetailsBinding extends PlaceDetailsFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views found by id with no binding expressions, in slots 6 to 10. Slots 1 to 5 are the
        // tagged text views and slot 0 is the root.
        sViewsWithIds.put(R.id.tb_place_details, 6);
        sViewsWithIds.put(R.id.cl_address, 7);
        sViewsWithIds.put(R.id.bt_manage_users, 8);
        sViewsWithIds.put(R.id.tv_device_remove_title, 9);
        sViewsWithIds.put(R.id.bt_leave_place, 10);
    }

    // Bits of pending changes; all set until the first binding pass
    private long dirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout2;

    public PlaceDetailsBinding(@NonNull DataBindingComponent component, @NonNull View root) {
        this(component, root, ViewDataBinding.mapBindings(component, root, 11, sIncludes, sViewsWithIds));
    }

    private PlaceDetailsBinding(DataBindingComponent c, View root, Object[] bindings) {
        // The 0 is the observed-field count, matching the onFieldChange that always returns false.
        super(c, root, 0,
                (Button) bindings[10],
                (Button) bindings[8],
                (ConstraintLayout) bindings[7],
                (View) bindings[6],
                (TextView) bindings[2],
                (TextView) bindings[3],
                (TextView) bindings[5],
                (TextView) bindings[9],
                (TextView) bindings[4],
                (TextView) bindings[1]);

        this.rootLayout2 = (ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.addressText.setTag(null);
        this.emailText.setTag(null);
        this.websiteText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int id, Object value, int fieldId) {
        return false;
    }

    @Override
    public void setPlace(@Nullable Place place) {
        this.mPlace = place;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // Property id 16 is notified, then a pass is scheduled.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        int emailVisibility = 0;
        int subtitleVisibility = 0;
        Place place = this.mPlace;

        String name = null;
        String address = null;
        String state = null;
        String country = null;
        String city = null;
        String title = null;
        String subtitle = null;

        if ((flags & 0x3L) != 0L) {
            // Fields are read into names that do not match their source. title gets address line
            // one, subtitle gets address line two, country gets the landmark, city gets the pin
            // code, address gets the city, and name gets the place name.
            if (place != null) {
                name = place.getName();
                state = place.getState();
                country = place.getLandmark();
                title = place.getAddressLineOne();
                city = place.getPinCode();
                address = place.getCity();
                subtitle = place.getAddressLineTwo();
            }

            if (name != null) {
                name = name.trim();
            }
            if (state != null) {
                state = state.trim();
            }
            if (country != null) {
                country = country.trim();
            }
            // Visibility is decided on null alone, before trimming. A landmark of only spaces
            // stays visible as empty text, and a null place hides both views.
            final boolean hideEmail = country == null;
            final boolean hideSubtitle = subtitle == null;

            if ((flags & 0x3L) != 0L) {
                // Records each branch in the local flags: 0x8 or 0x4 for the landmark, 0x20 or
                // 0x10 for address line two.
                flags = hideEmail ? flags | 0x8L : flags | 0x4L;
            }
            if ((flags & 0x3L) != 0L) {
                flags = hideSubtitle ? flags | 0x20L : flags | 0x10L;
            }
            if (title != null) {
                title = title.trim();
            }
            if (city != null) {
                city = city.trim();
            }
            if (address != null) {
                address = address.trim();
            }
            if (subtitle != null) {
                subtitle = subtitle.trim();
            }
            emailVisibility = hideEmail ? 8 : 0;
            subtitleVisibility = hideSubtitle ? 8 : 0;

            // Joins city, state and pin, for example " Springfield " with "IL" and "62701" gives
            // "Springfield, IL, Pin: 62701". Java string concatenation writes a null part as the
            // text null.
            address = address + ", " + state + ", Pin: " + city;
        }

        if ((flags & 0x3L) != 0L) {
            BindingAdapters.setText(this.titleText, title);
            BindingAdapters.setText(this.subtitleText, subtitle);
            this.subtitleText.setVisibility(subtitleVisibility);
            BindingAdapters.setText(this.addressText, address);
            // emailText shows the trimmed landmark and websiteText shows the trimmed place name.
            BindingAdapters.setText(this.emailText, country);
            this.emailText.setVisibility(emailVisibility);
            BindingAdapters.setText(this.websiteText, name);
        }
    }

}
