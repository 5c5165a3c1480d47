/*
 * Contract for two-sided option views, with Helper holding the side flag and the selection logic.
 * select turns an option from side A to side B. It then asks the parent container to return the
 * previous choice to side A and to record this one. Last, it notifies the SOnOptionSelected
 * listener.
 */
package com.velsadex.slib.widget;

import android.view.View;

interface SOptionInterface {

    boolean isOnSideA();
    void setToSideA();
    void setToSideB();
    void select();
    void onClick();

    class Helper implements SOptionInterface {
        private static final String TAG                         = "SOptionInterface";
        private static final boolean DEBUG                      = false;

        private View mOptionView;
        /**
         * False until setToSideA is called, so the owning view must call it before the option can
         * be selected.
         */
        private boolean mOnSideA;
        private SOnOptionSelected mOnOptionSelected;

        Helper(View view) {
            mOptionView = view;
        }

        @Override
        public boolean isOnSideA() {
            return mOnSideA;
        }

        @Override
        public void setToSideA() {
            mOnSideA = true;
        }

        @Override
        public void setToSideB() {
            mOnSideA = false;
        }

        public void setOnOptionSelected(SOnOptionSelected onOptionSelected) {
            mOnOptionSelected = onOptionSelected;
        }

        @Override
        public void select() {
            // An option already on side B is the current choice, so selecting it again does
            // nothing.
            if (mOnSideA) {
                ((SOptionInterface)mOptionView).setToSideB();
                View parent = (View)mOptionView.getParent();
                // The old choice is reset before the new one is recorded; in the other order, this
                // view would be sent back to side A.
                if (parent instanceof SOptionsContainerInterface) {
                    ((SOptionsContainerInterface)parent).setCurOptionSideA();
                    ((SOptionsContainerInterface)parent).onOptionClicked(mOptionView);
                }
                if (mOnOptionSelected != null) {
                    mOnOptionSelected.onOptionSelected(mOptionView);
                }
            }
        }

        @Override
        public void onClick() {
            if (mOnOptionSelected != null) {
                mOnOptionSelected.onOptionClicked(mOptionView);
            }
        }
    }
}
