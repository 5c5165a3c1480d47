/*
 * Shows the record sheet list taken from the host's data controller. init fills the sheet once.
 * update refetches the list and either resets the sheet or shows the empty-records text in its
 * place when the list is null or empty.
 */
package com.velsadex.period;

import android.view.View;

import com.velsadex.slib.activity.tab.STabFragmentBase;

import java.util.List;

public class PageRecords extends STabFragmentBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PageRecords";

    private DataController mDc;
    private RecordSheet mRecordSheet;

    @SuppressWarnings("SameParameterValue")
    public static PageRecords newInstance(int num) {
        PageRecords f = new PageRecords();
        f.setArguments(newArguments(num, R.layout.page_records));
        return f;
    }

    @Override
    protected void init() {
        log("init");

        MainActivity activity = (MainActivity) getHost();
        if (activity != null)
            mDc = activity.getDc();

        mRecordSheet = findViewById(R.id.prs_data_sheet);
        // Fills the sheet without the empty check; which of the sheet and the empty text is
        // visible is decided only in update.
        mRecordSheet.init(mDc.getRecordSheetList());
    }

    @Override
    public void update() {
        log("update");

        List<RecordSheetItem> list = mDc.getRecordSheetList();
        if (list == null || list.isEmpty()) {
            findViewById(R.id.tv_records_empty).setVisibility(View.VISIBLE);
            mRecordSheet.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_records_empty).setVisibility(View.GONE);
            mRecordSheet.setVisibility(View.VISIBLE);
            mRecordSheet.resetData(list);
        }
    }

    private static void log(String msg) {
    }
}
