/*
 * Declares the views and bindable inputs for a guest row: a remove button, an icon, a content
 * layout and text views for name, role and email. A generated subclass wires the views and
 * implements the three setters.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

public abstract class GuestBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton removeButton;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView roleText;
    @NonNull
    public final TextView emailText;

    /**
     * The row's data object, set with setGuest.
     */
    @Bindable
    protected Guest guest;
    /**
     * View model supplied through setMemberViewModel. How it is used is up to the generated
     * subclass and the layout.
     */
    @Bindable
    protected PlaceViewModel memberViewModel;
    /**
     * Second view model, supplied through setSessionViewModel.
     */
    @Bindable
    protected UserAccountViewModel sessionViewModel;

    /**
     * fieldCount tells ViewDataBinding how many observable fields the subclass tracks. Every view
     * reference is required non-null and is never reassigned.
     */
    protected GuestBinding(@Nullable Object component, @NonNull View root, int fieldCount,
                           @NonNull ImageButton removeButton,
                           @NonNull ImageView iconImage,
                           @NonNull ConstraintLayout contentLayout,
                           @NonNull TextView nameText,
                           @NonNull TextView roleText,
                           @NonNull TextView emailText) {
        super(component, root, fieldCount);

        this.removeButton = removeButton;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.nameText = nameText;
        this.roleText = roleText;
        this.emailText = emailText;
    }

    public abstract void setGuest(@Nullable Guest guest);

    public abstract void setMemberViewModel(@Nullable PlaceViewModel memberViewModel);

    public abstract void setSessionViewModel(@Nullable UserAccountViewModel sessionViewModel);

}
