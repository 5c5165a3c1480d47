/*
 * Contract for attaching a piece of info of a given Type (tip, number, image, text or view) to a
 * view and for finding what is attached at a point. Helper stores the values passed to setup and
 * answers attachedAt with null for any point.
 */
package com.velsadex.slib.widget;

import android.support.annotation.DrawableRes;
import android.view.View;

public interface SInfoAttached {
    enum Type {
        TIP,
        NUM,
        TIP_RIGHT,
        NUM_LEFT,
        NUM_RIGHT,
        IMG,
        TXT,
        VIEW
    }

    void setup(Type type, int num, @DrawableRes int imgResId, String text, View view);
    View attachedAt(float x, float y);

    class Helper implements SInfoAttached {
        private static final String TAG                         = "SInfoAttached";
        private static final boolean DEBUG                      = false;

        private View mOwner;

        /**
         * Defaults before setup: TIP type, zero number and image id, empty text and no view.
         */
        private Type mType = Type.TIP;
        private int mNum = 0;
        private @DrawableRes int mImgResId = 0;
        private String mText = "";
        private View mView = null;

        private float mDx = 0;
        private float mDy = 0;

        Helper(View owner) {
            mOwner = owner;
        }

        @Override
        public void setup(Type type, int num, @DrawableRes int imgResId, String text, View view) {
            // Replaces every stored value at once; passing null text or a null view overwrites the
            // defaults.
            mType = type;
            mNum = num;
            mImgResId = imgResId;
            mText = text;
            mView = view;
        }

        @Override
        public View attachedAt(float x, float y) {
            return null;
        }
    }
}
