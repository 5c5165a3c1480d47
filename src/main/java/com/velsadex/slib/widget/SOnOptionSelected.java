package com.velsadex.slib.widget;

import android.view.View;

/**
 * Told when an option view is selected, and when it is clicked.
 */
public interface SOnOptionSelected {
    void onOptionSelected(View v);
    void onOptionClicked(View v);
}
