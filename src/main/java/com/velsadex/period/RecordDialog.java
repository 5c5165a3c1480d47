/*
 * Shows one day's record in a full-width dialog anchored to the bottom of the screen, where the
 * user can toggle period begin, period end and the ML day, and open a text editor for the note.
 * showDialog reuses any fragment already registered under TAG, copies the caller's record into it,
 * sets the listener, and adds the fragment only if it is not yet added. The record is set before
 * the dialog is built, so setupView's first update can already show its data. Each toggle or note
 * result changes the dialog's own copy, calls the matching listener method, and then calls update
 * so every widget matches the copy again.
 */
package com.velsadex.period;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.SImageSwitcher;

public class RecordDialog extends SDialogBase {
    private static final String TAG = "RecordDialog";
    private static final boolean DEBUG = false;

    /**
     * Callbacks receive the dialog's own RecordOfTheDay instance after it has changed, so a
     * listener that keeps the object keeps the one the dialog will go on changing.
     */
    public interface OnEventListener {
        void onNoteChanged(RecordOfTheDay rod);
        void onPeriodChanged(RecordOfTheDay rod);
        void onMLDayChanged(RecordOfTheDay rod);
    }

    /**
     * Owned by the dialog and filled by copy in setRecordOfTheDay; it stays null until a non-null
     * record has been passed in.
     */
    private RecordOfTheDay mRecordOfTheDay;
    private OnEventListener mOnEventListener;

    private View mLayPeriodBegin;
    private SImageSwitcher mSisPeriodBegin;
    private View mLayPeriodEnd;
    private SImageSwitcher mSisPeriodEnd;
    private View mLayMakeLove;
    private SImageSwitcher mSisMakeLove;
    private TextView mTvNote;
    private TextView mTvMarkTitle;
    private View mLayFillBlank;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View view = null;
        if (activity != null) {
            view = activity.getLayoutInflater().inflate(R.layout.dialog_record, null);
        }

        // The dialog is built here, not taken from SDialogBase, so that its title, outside-touch
        // cancel and window size can be set below.
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        if (view != null) {
            dialog.setContentView(view);
            setupView(dialog);
        }

        // The window width is set to the display width and gravity to BOTTOM, so on a display 1080
        // pixels wide lp.width becomes 1080 and the dialog fills the bottom edge.
        WindowManager wm = getActivity().getWindowManager();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            Point outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
            lp.width = outSize.x;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 0 is the request code that setupView passes when it opens the note editor.
            case 0:
                // An editor left without a result hands back no text, and the note stays as it was.
                if (resultCode != Activity.RESULT_OK) break;
                mRecordOfTheDay.note = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
                if (mOnEventListener != null) {
                    mOnEventListener.onNoteChanged(mRecordOfTheDay);
                }
                update();
                break;
            default:
                break;
        }
    }

    private void setupView(final Dialog dialog) {
        dialog.findViewById(R.id.rec_dlg_lay_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.rec_dlg_tv_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens with the current note as its starting text and is limited to
                // DataController.NOTE_MAX_LENGTH characters; the result arrives in
                // onActivityResult under code 0.
                STextInputActivity.startActivityFromDialog(RecordDialog.this, 0,
                        getString(R.string.rec_some), mRecordOfTheDay.note,
                        getString(R.string.write_something), DataController.NOTE_MAX_LENGTH);
            }
        });

        mLayPeriodBegin = dialog.findViewById(R.id.rec_dlg_lay_period_begin);
        mSisPeriodBegin = dialog.findViewById(R.id.rec_dlg_sis_period_begin);
        mSisPeriodBegin.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean onSideA) {
                if (mRecordOfTheDay != null) {
                    // Side A stands for "not set", so the negation stores true only on side B.
                    // Setting begin clears period end, so the update below also moves the end
                    // switcher back to side A.
                    mRecordOfTheDay.setPeriodBegin(!onSideA);
                    if (mOnEventListener != null) {
                        mOnEventListener.onPeriodChanged(mRecordOfTheDay);
                    }
                    update();
                }
            }
        });

        mLayPeriodEnd = dialog.findViewById(R.id.rec_dlg_lay_period_end);
        mSisPeriodEnd = dialog.findViewById(R.id.rec_dlg_sis_period_end);
        mSisPeriodEnd.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean onSideA) {
                if (mRecordOfTheDay != null) {
                    // setPeriodEnd(true) clears period begin, so after update the begin switcher
                    // shows side A.
                    mRecordOfTheDay.setPeriodEnd(!onSideA);
                    if (mOnEventListener != null) {
                        mOnEventListener.onPeriodChanged(mRecordOfTheDay);
                    }
                    update();
                }
            }
        });

        mLayMakeLove = dialog.findViewById(R.id.rec_dlg_lay_make_love);
        mSisMakeLove = dialog.findViewById(R.id.rec_dlg_sis_make_love);
        mSisMakeLove.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean onSideA) {
                if (mRecordOfTheDay != null) {
                    mRecordOfTheDay.isMLDay = !onSideA;
                    if (mOnEventListener != null) {
                        mOnEventListener.onMLDayChanged(mRecordOfTheDay);
                    }
                    update();
                }
            }
        });

        mTvMarkTitle = dialog.findViewById(R.id.rec_dlg_tv_mark);
        mTvNote = dialog.findViewById(R.id.rec_dlg_tv_note);
        mLayFillBlank = dialog.findViewById(R.id.rec_dlg_lay_fill_blank);

        // The first update has to follow all the findViewById calls above, because update uses
        // every view field without a null check.
        update();
    }

    /**
     * Rebuilds the widgets from mRecordOfTheDay. With a date such as "2-14", the title becomes the
     * mark string, a space, and "2-14". With no record, the title is just the mark string and the
     * note shows the no_content text.
     */
    private void update() {
        String markTitle = getString(R.string.mark);
        String note = "";
        if (mRecordOfTheDay != null) {
            markTitle = markTitle + " " + mRecordOfTheDay.date;
            // A pregnant day hides all three toggle rows and shows the filler view instead, so
            // none of its period or ML flags can be changed from here.
            if (mRecordOfTheDay.state != RecordOfTheDay.STATE_PREGNANT) {
                mLayPeriodBegin.setVisibility(View.VISIBLE);
                mLayPeriodEnd.setVisibility(View.VISIBLE);
                mLayMakeLove.setVisibility(View.VISIBLE);
                mLayFillBlank.setVisibility(View.GONE);

                if (mRecordOfTheDay.isPeriodBegin()) {
                    mSisPeriodBegin.setToSideB();
                } else {
                    mSisPeriodBegin.setToSideA();
                }

                // isPeriodEnd is false whenever begin is set, so at most one of the two period
                // switchers ends up on side B.
                if (mRecordOfTheDay.isPeriodEnd()) {
                    mSisPeriodEnd.setToSideB();
                } else {
                    mSisPeriodEnd.setToSideA();
                }

                if (mRecordOfTheDay.isMLDay) {
                    mSisMakeLove.setToSideB();
                } else {
                    mSisMakeLove.setToSideA();
                }
            } else {
                mLayPeriodBegin.setVisibility(View.GONE);
                mLayPeriodEnd.setVisibility(View.GONE);
                mLayMakeLove.setVisibility(View.GONE);
                mLayFillBlank.setVisibility(View.VISIBLE);
            }

            note = mRecordOfTheDay.note;
        }
        // An empty note is swapped for a placeholder, so the note row never shows as blank.
        if (note.isEmpty()) {
            note = getString(R.string.no_content);
        }

        mTvMarkTitle.setText(markTitle);
        mTvNote.setText(note);
    }

    /**
     * Copies into an instance the dialog owns rather than keeping the caller's reference. The
     * caller's object is left unchanged and learns of changes only through the listener. A null
     * argument keeps whatever record was there before.
     */
    private void setRecordOfTheDay(RecordOfTheDay recordOfTheDay) {
        if (recordOfTheDay == null) {
            return;
        }

        if (mRecordOfTheDay == null) {
            mRecordOfTheDay = new RecordOfTheDay();
        }
        recordOfTheDay.copyTo(mRecordOfTheDay);
    }

    private void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * When a fragment with TAG is found, that instance gets the new record and listener; if it is
     * already added, no transaction is committed. commitAllowingStateLoss lets the add go through
     * even after the activity has saved its state.
     */
    public static void showDialog(SActivityBase ctx, RecordOfTheDay recordOfTheDay,
                                  OnEventListener onEventListener) {
        FragmentManager fragmentManager = ctx.getSupportFragmentManager();
        RecordDialog recordDialog = (RecordDialog) fragmentManager.findFragmentByTag(TAG);
        if (null == recordDialog) {
            recordDialog = new RecordDialog();
        }
        recordDialog.setRecordOfTheDay(recordOfTheDay);
        recordDialog.setOnEventListener(onEventListener);
        if (!ctx.isFinishing() && !recordDialog.isAdded()) {
            fragmentManager.beginTransaction().add(recordDialog, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Writes only when DEBUG is true.
     */
    private void log(final String content) {
        if (DEBUG) {
            Log.d(TAG, content);
        }
    }
}
