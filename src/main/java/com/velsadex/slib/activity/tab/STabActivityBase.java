/*
 * Base activity for a tabbed screen made of a ViewPager of fragments, a title bar and a nav row.
 * onCreate is final and always asks the subclass for page descriptions (onFrameworkCreate) before
 * init builds the pager and nav; fragments come later from getSTabPage. Pager callbacks drive the
 * state. A scroll with zero offset makes that page current and refreshes the title, nav and
 * fragment, while partial offsets fade the two nav items being crossed. mInitFinished mutes
 * callbacks during setup, and mDoNotScroll skips the fade for jumps started by a nav tap or
 * selectPage.
 */
package com.velsadex.slib.activity.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public abstract class STabActivityBase extends SActivityBase {
    private static final String TAG = "STabActivityBase";
    private static final boolean DEBUG = false;
    /**
     * Nav alpha during a swipe is 0.5 plus half of the larger of offset and 1-offset, so it ranges
     * from 0.75 at mid-swipe up to 1. For example, offset 0.3 gives 0.5 + 0.7*0.5 = 0.85.
     */
    private static final float SCROLL_BASE_ALPHA = 0.5f;
    private static final float OFFSET_SWITCH_CHECK_POINT = 0.5f;
    /**
     * Offsets below this or above 1 minus this count as being at an edge, which lets scrollPage
     * recognise a jump from near 0 to near 1 or back.
     */
    private static final float OFFSET_BOUND_CHECK_POINT = 0.1f;

    protected static final int TAB_PAGE_MIN = 2;
    /**
     * Upper bound on nav indexes in scrollPageAlpha.
     */
    protected static final int TAB_PAGE_MAX = 6;

    private ViewPager mViewPager;
    private int mCurPageIndex = 0;
    /**
     * -1 means no page selection is pending.
     */
    private int mToSelectPageIndex = -1;
    private boolean mInitFinished = false;
    private FragmentManager mFragmentManager;
    /**
     * One slot per page, filled by the adapter. A slot stays null until its fragment is created or
     * restored.
     */
    private STabFragmentBase[] mTabFragments;
    private boolean mDoNotScroll = false;
    private float mPrevOffset = 0;

    protected abstract STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState);
    protected abstract STabFragmentBase getSTabPage(int index);

    private STabPageInfo[] mTabPageInfos;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG)log("onCreate");
        setContentView(R.layout.slib_activity_tab);
        // Must return a non-null array, since its length is used immediately. The length sets the
        // page count.
        mTabPageInfos = onFrameworkCreate(savedInstanceState);
        mTabFragments = new STabFragmentBase[mTabPageInfos.length];
        mFragmentManager = getSupportFragmentManager();
        init();
    }

    /**
     * Callbacks fired while the adapter is attached are ignored because mInitFinished is false.
     * Setup then ends by selecting mToSelectPageIndex, which is reset here to mCurPageIndex (0 for
     * a new activity).
     */
    private void init() {
        if (DEBUG)log("init");
        mInitFinished = false;
        mToSelectPageIndex = mCurPageIndex;
        mViewPager = findViewById(R.id.slib_avt_vp_cont);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (DEBUG)log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels);
                if (!mInitFinished)
                    return;

                // A nonzero offset means the pager is between position and position+1. Zero means
                // it has settled on position.
                if (positionOffset != 0) {
                    if (!mDoNotScroll)
                        scrollPage(position, positionOffset);
                } else {
                    onScrolledAtPage(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (DEBUG)log("onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (DEBUG)log("onPageScrollStateChanged: " + state);
                if (!mInitFinished)
                    return;
                // Resetting to 0 when idle makes the next drag compare its offsets against a fresh
                // start.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollPageReset();
                }
            }
        });
        mViewPager.setAdapter(new TabPagerAdapter(mFragmentManager));
        setupNav();
        scrollPageReset();
        mInitFinished = true;
        selectPage(mToSelectPageIndex);
    }

    /**
     * Every child of the nav layout is expected to be a LinearLayout with an ImageView at index 0
     * and a TextView at index 1. Children beyond the page count are hidden.
     */
    private void setupNav() {
        if (mTabPageInfos == null || mTabPageInfos.length == 0)
            return;

        LinearLayout layoutNav = findViewById(R.id.slib_avt_lay_nav);
        for (int i = 0;i < layoutNav.getChildCount();i ++) {
            LinearLayout layoutNavItem = (LinearLayout)layoutNav.getChildAt(i);
            ImageView ivNavItem = (ImageView)layoutNavItem.getChildAt(0);
            TextView tvNavItem = (TextView)layoutNavItem.getChildAt(1);
            if (i < mTabPageInfos.length) {
                STabPageInfo pi = mTabPageInfos[i];
                if (i == mCurPageIndex) {
                    ivNavItem.setImageResource(pi.pageHiIconResId);
                    tvNavItem.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                } else {
                    ivNavItem.setImageResource(pi.pageBgIconResId);
                    tvNavItem.setTextColor(ContextCompat.getColor(this, R.color.colorDimmed));
                }
                tvNavItem.setText(getString(pi.tabNameResId));
                layoutNavItem.setAlpha(1);
                ivNavItem.setAlpha(1f);
                tvNavItem.setAlpha(1);
                layoutNavItem.setVisibility(View.VISIBLE);
                final int index = i;
                layoutNavItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the jump so the fade is skipped across the pages passed over.
                        // onScrolledAtPage clears it on arrival.
                        mDoNotScroll = true;
                        mViewPager.setCurrentItem(index);
                    }
                });
            } else {
                layoutNavItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clamps the current index to the last page. For example, index 5 with 3 pages becomes 2.
     */
    private void updateTitle() {
        if (DEBUG)log("updateTitle: " + mCurPageIndex);
        if (mTabPageInfos == null || mTabPageInfos.length == 0)
            return;
        if (mCurPageIndex >= mTabPageInfos.length)
            mCurPageIndex = mTabPageInfos.length - 1;

        STabPageInfo pageInfo = mTabPageInfos[mCurPageIndex];
        TextView tvTitle = findViewById(R.id.slib_avt_tv_title);
        tvTitle.setText(getString(pageInfo.titleResId));
        int layTitleColor = ContextCompat.getColor(this, pageInfo.titleColorResId);
        findViewById(R.id.slib_avt_lay_title).setBackgroundColor(layTitleColor);
    }

    /**
     * Repeats the highlight logic of setupNav without touching text, visibility or listeners. It
     * covers the smaller of the child count and the page count.
     */
    private void updateNav() {
        if (mTabPageInfos == null || mTabPageInfos.length == 0)
            return;
        if(DEBUG)log("updateNav: " + mCurPageIndex);
        LinearLayout layoutNav = findViewById(R.id.slib_avt_lay_nav);
        for (int i = 0;i < layoutNav.getChildCount() && i < mTabPageInfos.length;i ++) {
            LinearLayout layoutNavItem = (LinearLayout)layoutNav.getChildAt(i);
            ImageView ivNavItem = (ImageView)layoutNavItem.getChildAt(0);
            TextView tvNavItem = (TextView)layoutNavItem.getChildAt(1);
            STabPageInfo pageInfo = mTabPageInfos[i];
            if (i == mCurPageIndex) {
                ivNavItem.setImageResource(pageInfo.pageHiIconResId);
                tvNavItem.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else {
                ivNavItem.setImageResource(pageInfo.pageBgIconResId);
                tvNavItem.setTextColor(ContextCompat.getColor(this, R.color.colorDimmed));
            }
            layoutNavItem.setAlpha(1);
            ivNavItem.setAlpha(1f);
            tvNavItem.setAlpha(1);
        }
    }

    /**
     * Unlike selectPage, this leaves mDoNotScroll false so the nav fade plays during the move. It
     * does not wait for init to finish.
     */
    public void scrollToPage(int page) {
        if (mTabPageInfos == null || page >= mTabPageInfos.length)
            return;
        mDoNotScroll = false;
        mViewPager.setCurrentItem(page);
    }

    /**
     * Out-of-range pages are ignored. Before init finishes, the page is stored and applied at the
     * end of init.
     */
    public void selectPage(int page) {
        if (mTabPageInfos == null || page < 0 || page >= mTabPageInfos.length)
            return;
        if (DEBUG)log("selectPage out " + page);
        if (mInitFinished) {
            mToSelectPageIndex = -1;
            if (DEBUG)log("selectPage in " + page);
            mDoNotScroll = true;
            mViewPager.setCurrentItem(page);
        } else {
            mToSelectPageIndex = page;
        }
    }

    /**
     * Called whenever the pager reports zero offset, so it can run repeatedly for the same page.
     */
    private void onScrolledAtPage(int index) {
        if (mTabPageInfos == null || index >= mTabPageInfos.length)
            return;
        mDoNotScroll = false;
        mCurPageIndex = index;
        updateTitle();
        updateNav();
        // Skipped while this page's fragment does not exist yet.
        if (mTabFragments[mCurPageIndex] != null)
            mTabFragments[mCurPageIndex].update();
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    /**
     * Fades whenever the offset moves in either direction or crosses between the edge zones. An
     * offset equal to the previous one does nothing. The offset is stored for the next comparison.
     */
    private void scrollPage(int position, float offset) {
        if (offset < mPrevOffset || (offset > (1 - OFFSET_BOUND_CHECK_POINT) && mPrevOffset < OFFSET_BOUND_CHECK_POINT))
            scrollPageAlpha(position, offset);
        else if (offset > mPrevOffset || (offset < OFFSET_BOUND_CHECK_POINT && mPrevOffset > (1 - OFFSET_BOUND_CHECK_POINT)))
            scrollPageAlpha(position, offset);
        mPrevOffset = offset;
    }

    /**
     * Fades the nav items for position and position+1, both to the same alpha. getChildAt returns
     * null past the last child, and those items are skipped.
     */
    private void scrollPageAlpha(int position, float offset) {
        LinearLayout layoutNav = findViewById(R.id.slib_avt_lay_nav);
        for (int i = 0;i < 2;i ++) {
            int pi = position + i;
            if (pi >= 0 && pi < TAB_PAGE_MAX) {
                LinearLayout layoutNavItem = (LinearLayout)layoutNav.getChildAt(pi);
                if (layoutNavItem == null)
                    continue;
                ImageView ivNavItem = (ImageView)layoutNavItem.getChildAt(0);
                TextView tvNavItem = (TextView)layoutNavItem.getChildAt(1);
                float alpha = 0;
                if (offset > OFFSET_SWITCH_CHECK_POINT) {
                    alpha = SCROLL_BASE_ALPHA + offset * SCROLL_BASE_ALPHA;
                } else {
                    alpha = SCROLL_BASE_ALPHA + (1 - offset) * SCROLL_BASE_ALPHA;
                }
                layoutNavItem.setAlpha(alpha);
                ivNavItem.setAlpha(alpha);
                tvNavItem.setAlpha(alpha);
            }
        }
    }

    private void scrollPageReset() {
        mPrevOffset = 0;
    }

    /**
     * Lets subclasses refresh the current page's fragment. Nothing happens if it has not been
     * created.
     */
    protected void updateCurrentPage() {
        if (mTabFragments[mCurPageIndex] != null)
            mTabFragments[mCurPageIndex].update();
    }

    /**
     * FragmentPagerAdapter calls getItem only for fragments the FragmentManager does not already
     * hold, so instantiateItem also fills the slots for fragments restored after a recreate.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (DEBUG)log("getItem position " + position);
            // Positions outside the page range yield null.
            if (position < 0 || position >= mTabPageInfos.length)
                return null;
            mTabFragments[position] = getSTabPage(position);
            return mTabFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires every page fragment to be an STabFragmentBase.
            mTabFragments[position] = (STabFragmentBase) super.instantiateItem(container, position);
            return mTabFragments[position];
        }

        @Override
        public int getCount() {
            if (DEBUG)log("getCount");
            return mTabPageInfos.length;
        }
    }

    /**
     * With DEBUG false this does nothing. Callers also test DEBUG so the message string is not
     * built.
     */
    private static void log(String text) {
        if (DEBUG)Log.d(TAG, text);
    }
}
