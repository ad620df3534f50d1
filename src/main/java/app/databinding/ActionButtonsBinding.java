/*
 * Declares the typed view references and bindable variables for a layout with six buttons and a
 * status text, leaving the three setters and all binding logic to a subclass. The constructor
 * passes the binding component, root and observable-slot count on to ViewDataBinding, then stores
 * each view in a final field, so every view reference is set once and never changes.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

import app.ui.screens.ViewClickListener;

public abstract class ActionButtonsBinding extends ViewDataBinding {
    @NonNull
    public final Button addButton;
    @NonNull
    public final Button editButton;
    @NonNull
    public final Button deleteButton;
    @NonNull
    public final Button saveButton;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button confirmButton;
    @NonNull
    public final TextView statusText;
    /**
     * The bindable variables are protected and have no getters here. Outside code can only write
     * them through the abstract setters, and each setter accepts null.
     */
    @Bindable
    protected UserAccountViewModel userViewModel;
    @Bindable
    protected DeviceViewModel placeViewModel;
    @Bindable
    protected ViewClickListener clickHandler;

    protected ActionButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button addButton, Button editButton, Button deleteButton, Button saveButton,
        Button cancelButton, Button confirmButton, TextView statusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addButton = addButton;
        this.editButton = editButton;
        this.deleteButton = deleteButton;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.statusText = statusText;
    }

    public abstract void setUserViewModel(@Nullable UserAccountViewModel userViewModel);

    public abstract void setPlaceViewModel(@Nullable DeviceViewModel placeViewModel);

    public abstract void setClickHandler(@Nullable ViewClickListener clickHandler);
}
