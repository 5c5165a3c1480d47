/*
 * Keeps app settings in one SharedPreferences file through static getter and setter pairs, each
 * keyed by the name of a BASE_CFG constant, plus an in-memory user account object. load must run
 * before any getter or setter, since each of them dereferences sSp and throws while it is null.
 * Setters write through apply, so the new value is readable at once while the disk write happens
 * in the background. Getters return 0 or false for keys never written, except the flashlight mode,
 * which defaults to FLASH_AUTO.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SConfigsBase {

    private static final boolean DEBUG = false;
    private static final String TAG = "SConfigsBase";

    /**
     * toString on these constants gives their names, which are the stored keys, so renaming one
     * leaves its saved value unreachable under the new key.
     */
    private enum BASE_CFG {
        LAST_SHOW_AD_TIME,
        AD_LOGO_RES_ID,
        AD_TEXT_LOGO_RES_ID,
        AD_SLOGAN_RES_ID,
        CAMERA_FACING_FRONT,
        CAMERA_FLASHLIGHT,
        ACCOUNT_SECURITY_NEVER_ASKED,
        LAST_SHOW_ACCOUNT_SECURITY_TIME,
        ALREADY_SCORED,
        SCORE_CHECK_COUNT,
        SCORE_SAY_NO_COUNT,
        LAST_SHOW_ASK_SCORE_TIME,
        ELEMENT_ID_SEED,
        GUIDE_STEP_ID,
        NOTIFICATION_ON,
        LIGHTING_ON
    }

    /**
     * Mode values for setCameraFlashlight and getCameraFlashlight.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;
    public static final int FLASH_RED_EYE = 4;

    /**
     * Shared by every accessor here and open to subclasses; stays null until load is called.
     */
    protected static SharedPreferences sSp = null;
    /**
     * Held only in memory; nothing here saves it to the preferences file, so it starts as a fresh
     * default object each time the class is loaded.
     */
    protected static SUserAccInfo sUserAccInfo = new SUserAccInfo();

    /**
     * Only the first call opens a file; later calls keep the existing sSp even if spName differs,
     * so all subclasses share the file named first.
     */
    public static void load(Context context, String spName) {
        if (sSp == null) {
            sSp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
    }

    /**
     * A null argument is ignored, so this setter cannot clear the stored object.
     */
    public static void setUserAccInfo(SUserAccInfo accInfo) {
        if (accInfo != null) {
            sUserAccInfo = accInfo;
        }
    }

    public static SUserAccInfo getUserAccInfo() {
        return sUserAccInfo;
    }

    /**
     * The int passed in is stored as is; no clock is read here, so the caller chooses the time
     * base.
     */
    public static void setLastShowAdTime(int sec) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_AD_TIME.toString(), sec);
        editor.apply();
    }

    public static int getLastShowAdTime() {
        return sSp.getInt(BASE_CFG.LAST_SHOW_AD_TIME.toString(), 0);
    }

    public static void setAdLogoResId(int resId) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.AD_LOGO_RES_ID.toString(), resId);
        editor.apply();
    }

    public static int getAdLogoResId() {
        return sSp.getInt(BASE_CFG.AD_LOGO_RES_ID.toString(), 0);
    }

    public static void setAdTextLogoResId(int resId) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.AD_TEXT_LOGO_RES_ID.toString(), resId);
        editor.apply();
    }

    public static int getAdTextLogoResId() {
        return sSp.getInt(BASE_CFG.AD_TEXT_LOGO_RES_ID.toString(), 0);
    }

    public static void setAdSloganResId(int resId) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.AD_SLOGAN_RES_ID.toString(), resId);
        editor.apply();
    }

    public static int getAdSloganResId() {
        return sSp.getInt(BASE_CFG.AD_SLOGAN_RES_ID.toString(), 0);
    }

    public static void setCameraFacingFront(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.CAMERA_FACING_FRONT.toString(), value);
        editor.apply();
    }

    public static boolean getCameraFacingFront() {
        return sSp.getBoolean(BASE_CFG.CAMERA_FACING_FRONT.toString(), false);
    }

    /**
     * Any int is accepted; values outside FLASH_OFF to FLASH_RED_EYE are stored and returned
     * unchanged.
     */
    public static void setCameraFlashlight(int mode) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.CAMERA_FLASHLIGHT.toString(), mode);
        editor.apply();
    }

    public static int getCameraFlashlight() {
        return sSp.getInt(BASE_CFG.CAMERA_FLASHLIGHT.toString(), FLASH_AUTO);
    }

    public static void setAccSecurityNeverAsked(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.ACCOUNT_SECURITY_NEVER_ASKED.toString(), value);
        editor.apply();
    }

    public static boolean isAccSecurityNeverAsked() {
        return sSp.getBoolean(BASE_CFG.ACCOUNT_SECURITY_NEVER_ASKED.toString(), false);
    }

    public static void setLastShowAccSecurityTime(int sec) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_ACCOUNT_SECURITY_TIME.toString(), sec);
        editor.apply();
    }

    public static int getLastShowAccSecurityTime() {
        return sSp.getInt(BASE_CFG.LAST_SHOW_ACCOUNT_SECURITY_TIME.toString(), 0);
    }

    public static void setAlreadyScored(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.ALREADY_SCORED.toString(), value);
        editor.apply();
    }

    public static boolean isAlreadyScored() {
        return sSp.getBoolean(BASE_CFG.ALREADY_SCORED.toString(), false);
    }

    /**
     * Nothing here increments the count: a caller reads it, adds to it and writes it back, so a
     * read of 2 becomes a write of 3.
     */
    public static void setScoreCheckCount(int cnt) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.SCORE_CHECK_COUNT.toString(), cnt);
        editor.apply();
    }

    public static int getScoreCheckCount() {
        return sSp.getInt(BASE_CFG.SCORE_CHECK_COUNT.toString(), 0);
    }

    public static void setScoreSayNoCount(int cnt) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.SCORE_SAY_NO_COUNT.toString(), cnt);
        editor.apply();
    }

    public static int getScoreSayNoCount() {
        return sSp.getInt(BASE_CFG.SCORE_SAY_NO_COUNT.toString(), 0);
    }

    public static void setLastShowAskScoreTime(int sec) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_ASK_SCORE_TIME.toString(), sec);
        editor.apply();
    }

    public static int getLastShowAskScoreTime() {
        return sSp.getInt(BASE_CFG.LAST_SHOW_ASK_SCORE_TIME.toString(), 0);
    }

    /**
     * The seed is only stored and returned here; no ids are generated from it in this class.
     */
    public static void setElementIdSeed(int id) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.ELEMENT_ID_SEED.toString(), id);
        editor.apply();
    }

    public static int getElementIdSeed() {
        return sSp.getInt(BASE_CFG.ELEMENT_ID_SEED.toString(), 0);
    }

    public static void setGuideStepId(int id) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.GUIDE_STEP_ID.toString(), id);
        editor.apply();
    }

    public static int getGuideStepId() {
        return sSp.getInt(BASE_CFG.GUIDE_STEP_ID.toString(), 0);
    }

    public static void setNotificationOn(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.NOTIFICATION_ON.toString(), value);
        editor.apply();
    }

    public static boolean isNotificationOn() {
        return sSp.getBoolean(BASE_CFG.NOTIFICATION_ON.toString(), false);
    }

    public static void setLightingOn(boolean value) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.LIGHTING_ON.toString(), value);
        editor.apply();
    }

    /**
     * Like the other boolean flags, this reads false until setLightingOn(true) has been applied.
     */
    public static boolean isLightingOn() {
        return sSp.getBoolean(BASE_CFG.LIGHTING_ON.toString(), false);
    }
}
