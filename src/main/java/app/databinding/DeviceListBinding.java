/*
 * Declares the view fields and the view-model property for a device list layout with a container,
 * a RecyclerView and two text views. A generated subclass fills them in its constructor and
 * implements setViewModel to trigger binding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.ui.viewmodel.FotaViewModel;

public abstract class DeviceListBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout container;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView detailText;

    @Bindable
    protected FotaViewModel viewModel;

    /**
     * fieldCount is passed on to ViewDataBinding as the number of observable fields the subclass
     * tracks. The view references are fixed for the life of the binding.
     */
    protected DeviceListBinding(@Nullable Object component, @NonNull View root, int fieldCount,
                                @NonNull FrameLayout container,
                                @NonNull RecyclerView recyclerView,
                                @NonNull TextView summaryText,
                                @NonNull TextView detailText) {
        super(component, root, fieldCount);

        this.container = container;
        this.recyclerView = recyclerView;
        this.summaryText = summaryText;
        this.detailText = detailText;
    }

    public abstract void setViewModel(@Nullable FotaViewModel viewModel);

}
