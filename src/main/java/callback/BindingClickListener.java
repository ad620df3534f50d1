package callback;

import android.view.View;

/**
 * Click listener that binding classes set on their views: it tells the binding which view was
 * clicked by the source id the binding gave it.
 */
public final class BindingClickListener implements View.OnClickListener {
    private final ClickCallback mListener;
    private final int mSourceId;

    public BindingClickListener(ClickCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallback {
        void onClick(int sourceId, View callbackArg_0);
    }
}
