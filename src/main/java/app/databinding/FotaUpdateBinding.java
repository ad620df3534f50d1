/*
 * Abstract binding base that holds final references to a layout's views and the view model they
 * are bound from. A subclass supplies the views through the constructor and implements
 * setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

public abstract class FotaUpdateBinding extends ViewDataBinding {

    protected FotaViewModel viewModel;
    public final Button actionButton;
    public final ImageView iconView;
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView statusText;
    public final TextView valueText;

    /**
     * Assigns each view argument to its field; _localFieldCount goes to ViewDataBinding as the
     * number of observables the subclass will track.
     */
    protected FotaUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount, Button actionButton, ImageView iconView, ProgressBar progressBar, TextView titleText, TextView subtitleText, TextView statusText, TextView valueText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusText = statusText;
        this.valueText = valueText;
    }

    public abstract void setViewModel(FotaViewModel viewModel);

}
