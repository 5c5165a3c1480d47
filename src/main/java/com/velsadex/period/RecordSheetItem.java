/*
 * Holds one list row's date and content text and writes them into the row's two text views.
 * getItemViewId ignores its view type and always returns item_record_sheet.
 */
package com.velsadex.period;

import android.view.View;
import android.widget.TextView;

public class RecordSheetItem {
    private static final String TAG = "RecordSheetItem";
    private static final boolean DEBUG = false;

    public String date;
    public String content;

    /**
     * A null view is skipped, and null fields are passed straight to setText.
     */
    void setupView(View itemView) {
        if (itemView != null) {
            TextView tvDate = itemView.findViewById(R.id.tv_rsi_date);
            tvDate.setText(date);

            TextView tvContent = itemView.findViewById(R.id.tv_rsi_content);
            tvContent.setText(content);
        }
    }

    @SuppressWarnings("UnusedParameters")
    static int getItemViewId(int viewType) {
        return R.layout.item_record_sheet;
    }
}
