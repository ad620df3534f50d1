/*
 * Abstract binding for one place row: an action button, a radio button and five text views for the
 * name and address parts, plus a Place variable held in selectedPlace. It declares no inflate
 * method of its own, so an instance has to come from the data-binding runtime directly.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.model.Place;

public abstract class PlaceItemBinding extends ViewDataBinding {

    public final Button actionButton;
    public final RadioButton defaultRadio;
    public final TextView nameText;
    public final TextView addressText;
    public final TextView cityText;
    public final TextView stateText;
    public final TextView zipText;
    protected Place selectedPlace;

    /**
     * Stores views that the subclass has already resolved; none of them can change after
     * construction.
     */
    protected PlaceItemBinding(Object bindingComponent, View root, int localFieldCount
            , Button actionButton
            , RadioButton defaultRadio
            , TextView nameText
            , TextView addressText
            , TextView cityText
            , TextView stateText
            , TextView zipText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.defaultRadio = defaultRadio;
        this.nameText = nameText;
        this.addressText = addressText;
        this.cityText = cityText;
        this.stateText = stateText;
        this.zipText = zipText;
    }

    /**
     * Implementations receive the place that the row's views show.
     */
    public abstract void setPlace(Place place);
}
