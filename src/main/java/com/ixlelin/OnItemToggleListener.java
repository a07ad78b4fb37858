/*
 * Callback reporting that an item view at a given position was toggled, with a boolean flag.
 */
package com.ixlelin;

import android.view.View;

public interface OnItemToggleListener {
    void onItemToggled(View view, int position, boolean action);
}
