/*
 * Declares the views of a settings screen (a back button, an icon image and eight text views) and
 * a FotaViewModel variable that a subclass binds through setViewModel. Each view reference is set
 * once in the constructor and stays fixed.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

public abstract class SettingsFragmentBinding extends ViewDataBinding {
    public final Button backButton;

    public final ImageView iconImage;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView valueText;

    public final TextView labelText;

    public final TextView statusText;

    public final TextView detailText;

    public final TextView actionText;

    public final TextView footerText;

    /**
     * FotaViewModel held for the subclass's binding expressions; it stays null until setViewModel
     * is called.
     */
    protected com.dratalor.syrotix.ui.viewmodel.FotaViewModel mViewModel;

    /**
     * Eight of the views are TextViews passed by position, so callers must keep this exact order
     * or the texts go to the wrong places.
     */
    protected SettingsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Button backButton,
            ImageView iconImage, TextView titleText, TextView subtitleText, TextView valueText, TextView labelText,
            TextView statusText, TextView detailText, TextView actionText, TextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.statusText = statusText;
        this.detailText = detailText;
        this.actionText = actionText;
        this.footerText = footerText;
    }

    /**
     * Implementations decide whether setting the view model schedules a rebind.
     */
    public abstract void setViewModel(FotaViewModel viewModel);
}
