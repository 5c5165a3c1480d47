/*
 * A base activity for the library's screens, configured by protected flags that onCreate reads, so
 * subclasses must set them before super.onCreate runs. onCreate loads the screen and config state
 * and applies window flags. onResume then runs a chain of checks in a fixed order: ad,
 * permissions, guide, account security, scoring. It stops at the first check that reports it took
 * over and records that in isOnResumeFinished. The startActivity overrides stamp both the outgoing
 * intent and this activity's own intent with the package name, so a return from an in-app screen
 * is recognised and the ad check is skipped. The static guide map is shared by every instance in
 * the process.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velsadex.slib.android.SPermissions;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.strategy.SAccSecurityPromptStrategy;
import com.velsadex.slib.strategy.SAdStrategy;
import com.velsadex.slib.strategy.SAskScoringStrategy;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SGuideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SActivityBase extends AppCompatActivity {
    static final boolean DEBUG = false;
    private static final String TAG = "SActivityBase";

    public static final String EXTRA_START_ACTIVITY_FROM = "EXTRA_START_ACTIVITY_FROM";

    /**
     * Read only in onCreate and its window calls, so changing these later has no effect on the
     * window already set up.
     */
    protected boolean fullscreen = false;
    protected boolean keepScreenOn = false;
    protected boolean disableBackKey = false;
    protected boolean allowSysFontScale = false;

    protected boolean allowLaunchAdActivity = false;
    /**
     * The ad check in onResume runs only while this is non-null.
     */
    protected Class<?> adActivityClass = null;
    protected boolean allowAskScoring = false;
    protected boolean allowAskAccSecurity = false;

    protected List <String> permissionList;
    /**
     * True when some onResume step launched a screen or prompt and ended the resume early; reset
     * to false at the start of every onResume.
     */
    protected boolean isOnResumeFinished = false;

    /**
     * Static, so entries put by one activity are seen by all of them; keys are concrete activity
     * classes, matched against getClass() in getGuideToBeShown.
     */
    private static HashMap<Class, SGuideView.GuideInfo> sGuideMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onResume, which reads SConfigsBase through the strategies and the
        // guide lookup.
        SScreen.load(this);
        SConfigsBase.load(this, getApplicationInfo().packageName);
        permissionList = new ArrayList<>();
        if (fullscreen) {
            // Effect this code before setContentView(), otherwise it will cause error
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The no-title feature is requested whether or not fullscreen is set, through both the
        // platform and the support-library call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (keepScreenOn) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Cleared first because parseIntentExtra can only set it to true, so a stale value from an
        // earlier resume would otherwise persist.
        mStartFromInsider = false;

        isOnResumeFinished = false;

        parseIntentExtra();

        // Example: A starts B, which stamps A's own intent; when B finishes and A resumes, the
        // marker is found and no ad is shown. Any later resume without the stamp counts as
        // external and runs the ad check.
        if (!startFromInsiders() && adActivityClass != null) {
            isOnResumeFinished = adCheck();
            if (isOnResumeFinished) {
                return;
            }
        }

        // Each check that returns true ends the method, so at most one of these screens or prompts
        // is opened per resume.
        isOnResumeFinished = SPermissions.check(this, permissionList);
        if (isOnResumeFinished) {
            return;
        }

        SGuideView.GuideInfo guideInfo = getGuideToBeShown();
        if (guideInfo != null) {
            SGuideView.open(this, guideInfo);
            isOnResumeFinished = true;
            return;
        }

        if (allowAskAccSecurity) {
            isOnResumeFinished = SAccSecurityPromptStrategy.check(this, SConfigsBase.getUserAccInfo());
            if (isOnResumeFinished) {
                return;
            }
        }

        if (allowAskScoring) {
            isOnResumeFinished = SAskScoringStrategy.check(this);
            if (isOnResumeFinished) {
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPermissions.onDestroy(this);
    }

    private boolean mStartFromInsider = false;
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String startFrom = bundle.getString(EXTRA_START_ACTIVITY_FROM, "");
            // Only an exact match with this app's package name marks the launch as internal; when
            // the extra is absent, the given default is compared instead.
            if (startFrom.equals(getApplicationInfo().packageName)) {
                mStartFromInsider = true;
            }
            log("pack " + startFrom);
        }

        // Removed after every read, so one stamp affects only the next resume.
        getIntent().removeExtra(EXTRA_START_ACTIVITY_FROM);
        log("mStartFromInsider " + mStartFromInsider);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling, which would finish the
        // activity, never runs.
        if (disableBackKey && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Resources getResources() {
        if (allowSysFontScale) {
            return super.getResources();
        }
        // Unless system font scaling is allowed, every resource lookup goes through the resources
        // returned by SScreen.getDefFontResources.
        return SScreen.getDefFontResources(this, super.getResources());
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            // The outgoing intent is stamped for the target screen's own onResume. This activity's
            // intent is stamped too, for when the user comes back here. A null intent is ignored
            // rather than passed to the platform.
            intent.putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            super.startActivity(intent);
            getIntent().putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent != null) {
            intent.putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            super.startActivityForResult(intent, requestCode);
            getIntent().putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (intent != null) {
            intent.putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            super.startActivityForResult(intent, requestCode, options);
            getIntent().putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
        }
    }

    protected boolean startFromInsiders() {
        return mStartFromInsider;
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//
//     Utils block
//
///////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean adCheck() {
        // The ad screen is started through the overridden startActivity, so this activity's intent
        // gets stamped; when the ad screen closes, the next resume is internal and the ad check is
        // not repeated.
        if (!SAdStrategy.pass(SConfigsBase.getUserAccInfo())) {
            startActivity(new Intent(this, adActivityClass));
            return true;
        }

        return false;
    }

    public void clearAdCounts() {
        // Stores the current epoch time as the last ad display time in SConfigsBase.
        SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
    }

    public void clearGuideMap() {
        sGuideMap.clear();
    }

    public void putIntoGuideMap(Class cls, SGuideView.GuideInfo guideInfo) {
        sGuideMap.put(cls, guideInfo);
    }

    /**
     * Example: if the map holds a guide with id 2 for this class and the stored step id is 2, that
     * guide is returned; at step 3 the result is null. The lookup uses the runtime class, so an
     * entry keyed by a superclass never matches.
     */
    public SGuideView.GuideInfo getGuideToBeShown() {
        if (sGuideMap != null) {
            SGuideView.GuideInfo guideInfo = sGuideMap.get(getClass());
            if (guideInfo != null) {
                int curGuideId = SConfigsBase.getGuideStepId();
                if (curGuideId == guideInfo.id) {
                    return guideInfo;
                }
            }
        }
        return null;
    }

    private static void log(String str) {
        // DEBUG is a compile-time false, so these calls log nothing.
        if (DEBUG) {
            Log.d(TAG, str);
        }
    }
}
