/*
 * Defines a callback that passes a clicked item together with its view.
 */
package app.device.ui;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(T item, View view);
}
