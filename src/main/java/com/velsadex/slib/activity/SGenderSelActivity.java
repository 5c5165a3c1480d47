/*
 * A screen for choosing male or female that reports the choice only through the result code.
 * Cancel is set as the default at the end of onCreate. Each choice overwrites it and finishes the
 * screen, and the static helper opens it with a fade transition.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velsadex.slib.R;

public class SGenderSelActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGenderSelActivity";

    public static final String EXTRA_GENDER_SEL_RESULT = "EXTRA_GENDER_SEL_RESULT";

    /**
     * Compare results against these constants, not Activity.RESULT_OK or RESULT_CANCELED, because
     * 0 and -1 are the platform's values for those, with the meanings swapped.
     */
    public static final int RESULT_CODE_MALE = 0;
    public static final int RESULT_CODE_FEMALE = 1;
    public static final int RESULT_CODE_CANCEL = -1;

    private static final int SEL_EFFECT_COLOR = 0xFFF0F0F0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_gender_sel);

        findViewById(R.id.slib_gsa_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.slib_gsa_lay_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is tinted just before finishing, as brief feedback for the tap.
                v.setBackgroundColor(SEL_EFFECT_COLOR);
                setResult(RESULT_CODE_MALE);
                finish();
            }
        });

        findViewById(R.id.slib_gsa_lay_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(SEL_EFFECT_COLOR);
                setResult(RESULT_CODE_FEMALE);
                finish();
            }
        });

        // Set last so the back button and the system back key both return RESULT_CODE_CANCEL
        // unless a gender row was tapped.
        setResult(RESULT_CODE_CANCEL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fade runs on every pause, which covers the exit caused by finish().
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//     Utils block
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    public static void startActivityForResult(SActivityBase context, int requestCode) {
        // A null context is ignored; the fade is applied right after the start so the opening also
        // fades.
        if (context != null) {
            context.startActivityForResult(new Intent(context, SGenderSelActivity.class), requestCode);
            context.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        }
    }
}
