/*
 * Base dialog fragment that builds a title-less dialog from a subclass's layout and style, lets
 * the subclass bind its views, and by default pins the window full-width to the bottom of the
 * screen. Subclasses steer onCreateDialog by overriding layoutResId, styleResId, setupViews and
 * windowAt. SDatePicker and STimePicker replace onCreateDialog outright and keep only the
 * lifecycle and launch behaviour. The static showDialog reuses a fragment already registered under
 * a tag, lets the caller configure it, and then adds it. Intents launched from the fragment are
 * tagged with the app's package name.
 */
package com.velsadex.slib.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

/**
 * ダイアログ基底クラス
 */

public abstract class SDialogBase extends AppCompatDialogFragment {
    private final static boolean DEBUG = false;
    private final static String TAG = "SDialogBase";

    //子クラスが下の数値を参考でウィンドウの配置状態を設定させる
    protected static final int AT_ANYWHERE = 0;
    protected static final int AT_BOTTOM = 1;

    /**
     * Layout inflated by onCreateDialog. Subclasses that use the base dialog return their own
     * layout here.
     */
    protected int layoutResId() {
        return 0;
    }

    /**
     * Hook called after the content view is set, so findViewById on the dialog sees the inflated
     * layout. It is skipped when no view was inflated.
     */
    protected void setupViews(Dialog dialog) {}

    /**
     * The default AT_BOTTOM makes subclasses that use this onCreateDialog bottom-aligned unless
     * they return AT_ANYWHERE.
     */
    protected int windowAt() {
        return AT_BOTTOM;
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = null;
        int layoutId = layoutResId();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated without a parent because the dialog window, not a view hierarchy, hosts the
            // view.
            v = inflater.inflate(layoutId, null);
        }

        int styleId = styleResId();
        Dialog dialog = new Dialog(getActivity(), styleId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        if (v != null) {
            dialog.setContentView(v);
            setupViews(dialog);
        }

        //子クラスが下の数値を参考でウィンドウの配置状態を設定させる
        int windowAt = windowAt();
        // Bottom placement needs the activity's window manager to read the display size. With no
        // activity, the window keeps the style's defaults.
        if ((activity != null) && (windowAt == AT_BOTTOM)) {
            WindowManager windowManager = activity.getWindowManager();
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                Point sizePoint = new Point();
                windowManager.getDefaultDisplay().getSize(sizePoint);
                // The width matches the display, for example 1080 px on a 1080-px-wide screen, and
                // the gravity anchors the window to the bottom edge.
                params.width = sizePoint.x;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
        return dialog;
    }

    /**
     * Style passed to the Dialog constructor for every dialog built by onCreateDialog unless a
     * subclass overrides it.
     */
    protected int styleResId() {
        return R.style.BottomDialog;
    }

    /**
     * ウィンドウの幅を画面幅からマージンの二倍を差し引いた幅にする
     * @param margin    片側のマージン
     *                  負の値、または画面幅がマージンの二倍未満の場合は0として扱う
     */
    @SuppressWarnings("unused")
    protected final void setWindowWidth(Dialog dialog, int margin) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        WindowManager windowManager = activity.getWindowManager();
        Window window = dialog.getWindow();
        if (window == null) return;

        WindowManager.LayoutParams params = window.getAttributes();
        Point sizePoint = new Point();
        windowManager.getDefaultDisplay().getSize(sizePoint);
        // On a 1080-px display, a margin of 40 gives a width of 1000. A margin of 600 would need
        // 1200 px, so it becomes 0 and the width is 1080.
        if ((margin < 0) || (sizePoint.x < (margin * 2))) {
            margin = 0;
        }
        params.width = sizePoint.x - (margin * 2);
        window.setAttributes(params);
    }

    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("对话框生命周期", "onCreate");
        // Recreated, a dialog has lost the values and listener that its showDialog set, so it
        // closes.
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        log("对话框生命周期", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        log("对话框生命周期", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("对话框生命周期", "onDestroy");
    }

    /**
     * 起動元のパッケージ名をEXTRA_START_ACTIVITY_FROMとしてインテントに付加して起動する
     * パッケージ名が取得できない場合は起動しない
     */
    @Override
    public void startActivity(Intent intent) {
        Context context = getContext();
        String packageName = "";
        if (context != null) {
            packageName = context.getApplicationInfo().packageName;
        }
        // Without a context the package name stays empty and the intent is not launched at all.
        // The startActivityForResult overrides below still launch in that case, with an empty
        // extra.
        if ((intent != null) && (!packageName.isEmpty())) {
            intent.putExtra("EXTRA_START_ACTIVITY_FROM", packageName);
            super.startActivity(intent);
        }
    }

    /**
     * 起動元のパッケージ名をEXTRA_START_ACTIVITY_FROMとしてインテントに付加して起動する
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Context context = getContext();
        String packageName = "";
        if (context != null) {
            packageName = context.getApplicationInfo().packageName;
        }
        if (intent != null) {
            intent.putExtra("EXTRA_START_ACTIVITY_FROM", packageName);
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        Context context = getContext();
        String packageName = "";
        if (context != null) {
            packageName = context.getApplicationInfo().packageName;
        }
        if (intent != null) {
            intent.putExtra("EXTRA_START_ACTIVITY_FROM", packageName);
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    protected interface OnShowDialogListener {
        <T extends SDialogBase> T newInstance();
        String tag();
        void onShowDialog(SDialogBase d);
    }

    /**
     * Looks up a fragment already added under the listener's tag, so a repeated call reconfigures
     * it instead of stacking a second copy. onShowDialog runs before the add, so a new instance
     * has its data when onCreateDialog runs.
     */
    protected static <T extends SDialogBase> void showDialog(SActivityBase activity, @NonNull OnShowDialogListener listener) {
        String tag = listener.tag();
        FragmentManager fm = activity.getSupportFragmentManager();
        T d = (T) fm.findFragmentByTag(tag);
        if (d == null) {
            d = listener.newInstance();
        }
        listener.onShowDialog(d);

        // The add is skipped while the activity is finishing or when the fragment is already
        // added. commitAllowingStateLoss lets the add go through even after the activity's state
        // has been saved.
        if (!activity.isFinishing() && !d.isAdded()) {
            fm.beginTransaction().add(d, tag).commitAllowingStateLoss();
        }
    }

    private static void log(String title, String msg) {
        if (!DEBUG) return;
        Log.d(TAG, "[" + title + "] " + msg);
    }
}
