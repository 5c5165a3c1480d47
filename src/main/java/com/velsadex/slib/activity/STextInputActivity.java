/*
 * A screen for editing one string with an optional length limit. The static helpers pack title,
 * content, hint and maximum length into extras, and parseIntentExtra applies them in onCreate. A
 * text watcher keeps a "(n/max)" counter in step with the text. finish is overridden so that every
 * exit returns RESULT_OK with the current text, whether through back, done or the system back key.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.STextEditor;

public class STextInputActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "STextInputActivity";

    public static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";

    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_HINT = "EXTRA_HINT";
    private static final String EXTRA_MAX_LENGTH = "EXTRA_MAX_LENGTH";

    private TextView mTvTitle;
    private STextEditor mSteText;
    private TextView mTvCount;

    /**
     * Taken from the extras with a default of 0; any value of 0 or less disables both the filter
     * and the counter.
     */
    private int mMaxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_text_input);

        mTvTitle = findViewById(R.id.slib_tia_tv_title);

        mSteText = findViewById(R.id.slib_tia_ste_text_input);
        // Registered before parseIntentExtra sets the initial content, so that setText also
        // triggers updateCount.
        mSteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTvCount = findViewById(R.id.slib_tia_tv_count);

        findViewById(R.id.slib_tia_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.slib_tia_sib_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as back: the finish override returns the text either way.
                finish();
            }
        });

        // Applied once; a recreated screen then gets the user's text back from its saved state.
        parseIntentExtra();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a screen launched by the base class's
        // checks.
        mSteText.open(this);
    }

    /**
     * A separate private method, not an override, since the base class's parseIntentExtra is
     * private; base onResume still calls its own.
     */
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString(EXTRA_TITLE, "");
            String content = bundle.getString(EXTRA_CONTENT, "");
            String hint = bundle.getString(EXTRA_HINT, "");
            mMaxLength = bundle.getInt(EXTRA_MAX_LENGTH, 0);

            // a max length of 0 means no limit
            if (mMaxLength > 0) {
                // This replaces any filters already on the editor with one length filter.
                mSteText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength)});
            }

            mTvTitle.setText(title);
            mSteText.setText(content);
            mSteText.setHint(hint);

            updateCount();
        }
    }

    /**
     * Example: limit 10 and 12 characters present gives the first 10 kept and "(10/10)" shown. The
     * setText inside re-enters this method through the watcher, but then the length is within the
     * limit and it stops.
     */
    private void updateCount() {
        if (mMaxLength > 0) {
            String text = mSteText.getText().toString();
            if (text.length() > mMaxLength) {
                text = text.substring(0, mMaxLength);
                mSteText.setText(text);
            }

            String count = "(" + text.length() + "/" + mMaxLength + ")";
            mTvCount.setText(count);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The result is always RESULT_OK carrying the current text, so callers cannot tell a
        // cancel from a confirm by the result code.
        intent.putExtra(EXTRA_TEXT_INPUT_RESULT, mSteText.getText().toString());
        setResult(RESULT_OK, intent);
        super.finish();
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//     Utils block
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    public static void startActivityForResult(SActivityBase context, int requestCode,
                                              String title, String content, String hint, int maxLen) {
        // A null context is ignored. Passing maxLen of 0 or less gives unlimited input with no
        // counter.
        if (context != null) {
            Intent intent = new Intent(context, STextInputActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_CONTENT, content);
            intent.putExtra(EXTRA_HINT, hint);
            intent.putExtra(EXTRA_MAX_LENGTH, maxLen);
            context.startActivityForResult(intent, requestCode);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        }
    }

    public static void startActivityFromDialog(SDialogBase dialogBase, int requestCode,
                                              String title, String content, String hint, int maxLen) {
        // The intent is built from the dialog's context and started through the dialog itself;
        // unlike the activity helper, no fade transition is applied here.
        if (dialogBase != null) {
            Intent intent = new Intent(dialogBase.getContext(), STextInputActivity.class);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_CONTENT, content);
            intent.putExtra(EXTRA_HINT, hint);
            intent.putExtra(EXTRA_MAX_LENGTH, maxLen);
            dialogBase.startActivityForResult(intent, requestCode);
        }
    }
}
