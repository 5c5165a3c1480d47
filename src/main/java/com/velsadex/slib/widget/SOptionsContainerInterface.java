/*
 * Lets a container keep one option as the current choice. The helper first marks the given option
 * as side B and every other direct option child as side A. On each selection it puts the previous
 * choice back to side A and records the new one. Only SImageOption and STextOption children are
 * handled; other views are skipped.
 */
package com.velsadex.slib.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by containers of option views. OptionsContainerHelper works as a helper
 * class to quickly implement this interface in a targeted container.
 */
public interface SOptionsContainerInterface {

    void setCurOptionSideA();
    void onOptionClicked(View view);

    class OptionsContainerHelper {
        private static final String TAG                         = "OptionsContainerHelper";
        private static final boolean DEBUG                      = false;

        private ViewGroup mContainer;
        /**
         * The option currently on side B; it may be null, in which case setCurOptionSideA does
         * nothing.
         */
        private View mCurOption;

        public OptionsContainerHelper(ViewGroup container, View curOption) {
            mContainer = container;
            mCurOption = curOption;

            // A null container skips the initial pass, but curOption is still recorded.
            if (mContainer != null) {
                View child;
                // Only direct children are visited, not options nested deeper.
                for (int i = 0; i < mContainer.getChildCount(); i++) {
                    child = mContainer.getChildAt(i);
                    if (child instanceof SImageOption) {
                        if (child == curOption) {
                            ((SImageOption)child).setToSideB();
                        } else {
                            ((SImageOption)child).setToSideA();
                        }
                    } else if (child instanceof STextOption) {
                        if (child == curOption) {
                            ((STextOption)child).setToSideB();
                        } else {
                            ((STextOption)child).setToSideA();
                        }
                    }
                }
            }
        }

        public void setCurOptionSideA() {
            if (mCurOption != null) {
                if (mCurOption instanceof SImageOption) {
                    ((SImageOption)mCurOption).setToSideA();
                } else if (mCurOption instanceof STextOption) {
                    ((STextOption)mCurOption).setToSideA();
                }
            }
        }

        public void onOptionClicked(View newSideBView) {
            // Only records the view and does not change its side, which
            // SOptionInterface.Helper.select has already set to B.
            mCurOption = newSideBView;
        }
    }
}
