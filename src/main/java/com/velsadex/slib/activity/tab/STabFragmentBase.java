/*
 * Base fragment for tab pages. It inflates the layout whose id is stored in its arguments, runs
 * init once the view exists, and runs update on every resume. newArguments builds that bundle from
 * a page index and a layout id; a fragment without arguments gets a null view.
 */
package com.velsadex.slib.activity.tab;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class STabFragmentBase extends Fragment {
    private static final String TAG = "STabFragmentBase";
    private static final boolean DEBUG = false;

    protected static final String ARG_INDEX = "index";
    protected static final String ARG_XML_RES = "xml_resource";

    protected static Bundle newArguments(int index, @LayoutRes int xmlRes) {
        if (DEBUG)log("newArguments");
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_INDEX, index);
        bundle.putInt(ARG_XML_RES, xmlRes);
        return bundle;
    }

    /**
     * Searches the whole activity rather than this fragment's view, so an id may match a view on
     * another page. Returns null when the fragment is detached.
     */
    protected <T extends View> T findViewById(@IdRes int id) {
        if (getActivity() != null) {
            return getActivity().findViewById(id);
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG)log("onCreateView");
        Bundle bundle = getArguments();
        if (bundle != null) {
            return inflater.inflate(bundle.getInt(ARG_XML_RES), container, false);
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (DEBUG)log("onViewCreated");
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG)log("onResume");
        update();
    }

    protected abstract void init();

    /**
     * Also called by STabActivityBase each time this page becomes current, so it must tolerate
     * repeated calls.
     */
    public abstract void update();

    private static void log(String text) {
        if (DEBUG)Log.d(TAG, text);
    }
}
