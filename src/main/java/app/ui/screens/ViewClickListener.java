/*
 * Single-method callback that receives the View that was clicked.
 */
package app.ui.screens;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);
}
