/*
 * An abstract RecyclerView that owns its adapter and its data list. Subclasses give a layout id
 * for each view type through getItemViewId and fill rows through bind, while callers change data
 * through init, resetData, addData, setData and removeData. Each entry is an SRecyclerViewItem
 * pairing a value with its view type in mSItems, the list that init hands to the adapter. Every
 * change ends in notifyDataChange, which attaches the adapter the first time and notifies it after
 * that. setLoopedCnt turns on looping, in which positions wrap modulo the real item count.
 */
package com.velsadex.slib.widget.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SRecyclerView<T> extends RecyclerView implements SRecyclerViewDelegate<T> {
    private static final String TAG = "SRecyclerView";
    private static final boolean DEBUG = false;

    //define item view types
    public static final int ITEM_TYPE_LOAD_MORE = -2;
    public static final int ITEM_TYPE_EMPTY = -1;
    public static final int ITEM_TYPE_DEFAULT = 0;

    //special definitions when isLooped = true
    public static final int LOOP_UNLIMITED = -1;

    /**
     * setupSItems stores this type in place of ITEM_TYPE_DEFAULT; subclasses can assign another
     * default.
     */
    protected int mDefaultViewType = ITEM_TYPE_DEFAULT;
    /**
     * This list is cleared and refilled in place, so the adapter, which holds the same object
     * after init, sees each change.
     */
    protected List<SRecyclerViewItem<T>> mSItems = new ArrayList<>();

    /**
     * Tracks the first attach, which has to go through super.setAdapter because this class's own
     * setAdapter only logs.
     */
    private boolean mAdapterAlreadySet = false;
    /**
     * The last reported first-visible position; it is refreshed only inside getPosition and stays
     * 0 until then.
     */
    private int mPosition = 0;
    private boolean mScrollEnabled = true;
    private OnTouchListener mOnTouchListener;
    private View.OnClickListener mOnBlankClickListener;

    private SRecyclerViewAdapter<T> mAdapter;
    private LayoutManager mLayout;

    /**
     * Any single tap that reaches this view's own onTouchEvent counts as a click on blank space.
     * Returning true marks that up event as handled.
     */
    GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // 单击的是“空白”的地方
            if (mOnBlankClickListener != null) {
                mOnBlankClickListener.onClick(SRecyclerView.this);
            }
            return true;
        }
    });

    /**
     * Reads the first visible row only when the layout manager is a LinearLayoutManager; for any
     * other manager it returns the cached value. The instanceof check also covers null.
     */
    public int getPosition() {
        if ((mLayout != null) && (mLayout instanceof LinearLayoutManager)) {
            mPosition = ((LinearLayoutManager)mLayout).findFirstVisibleItemPosition();
        }
        return mPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    /**
     * Keeps the manager so that getPosition can query it.
     */
    @Override
    public void setLayoutManager(LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        mLayout = layoutManager;
    }

    public SRecyclerView(Context context) {
        this(context, null);
    }

    public SRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The adapter exists from construction on, so listeners and loop mode can be set before
        // any data arrives.
        mAdapter = new SRecyclerViewAdapter<T>(this);
        //just in case
        mAdapterAlreadySet = false;
        mPosition = 0;

        // Drops any listeners already registered and adds one that only passes scroll events to
        // the base class.
        super.clearOnChildAttachStateChangeListeners();
        super.clearOnScrollListeners();
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setOnBlankClickListener(View.OnClickListener listener) {
        mOnBlankClickListener = listener;
    }

    /**
     * Item clicks are handled through the adapter on each row view, not on this view itself.
     */
    public void setOnClickListener(OnClickListener<T> listener) {
        mAdapter.setOnClickListener(listener);
    }

    public void setOnLongClickListener(OnLongClickListener<T> listener) {
        mAdapter.setOnLongClickListener(listener);
    }

    /**
     * The listener is not registered with the View. The adapter puts it on each row, and it is
     * kept for onTouchEvent to use while scrolling is off.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mAdapter.setOnTouchListener(listener);
        mOnTouchListener = listener;
    }

    public interface OnClickListener<T> {
        void onClick(T item, int viewType, View v);
    }

    public interface OnLongClickListener<T> {
        boolean onLongClick(T item, int viewType, View v);
    }

    @Override
    public int getDefViewType() {
        return mDefaultViewType;
    }

    /**
     * The first call attaches the adapter, which lays out every row; later calls do a full
     * data-set refresh.
     */
    protected void notifyDataChange() {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Before the adapter is attached, this does the full attach; after that it refreshes the one
     * row at position.
     */
    protected void notifyDataChange(int position) {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
        } else {
            mAdapter.notifyItemChanged(position);
            super.refreshDrawableState();
        }
    }

    /**
     * The adapter must receive the list here before it can show rows. On the first call,
     * resetData's notify attaches the adapter while it still has no list, so it reports 0 rows.
     * setItemList then shares mSItems, and the second notify refreshes the adapter with the real
     * count.
     */
    public void init(List<T> data, List<Integer> viewType) {
        resetData(data, viewType);
        mAdapter.setItemList(mSItems);
        notifyDataChange();
    }

    /**
     * Replaces every entry. It relies on init having already shared the list with the adapter.
     */
    public void resetData(List<T> data, List<Integer> viewType) {
        setupSItems(data, viewType);
        notifyDataChange();
    }

    /**
     * Types pair with data by index: a shorter type list pads with the default type, and an
     * explicit 0 also becomes getDefViewType(). Example: 3 values with types [5] give 5, default,
     * default. A null argument throws before the list is touched.
     */
    private void setupSItems(List<T> data, List<Integer> viewType) {
        if ((data == null) || (viewType == null)) {
            throw new IllegalArgumentException("[setupSItems] Arguments should not be null");
        }
        mSItems.clear();
        for (int i = 0; i < data.size(); i++) {
            SRecyclerViewItem<T> item = new SRecyclerViewItem<>();
            item.Item = data.get(i);
            int vt = 0;
            if (i >= viewType.size()) {
                vt = ITEM_TYPE_DEFAULT;
            } else {
                vt = viewType.get(i);
            }
            if (vt == ITEM_TYPE_DEFAULT) {
                vt = getDefViewType();
            }
            item.ViewType = vt;
            mSItems.add(item);
        }
    }

    public void clear() {
        mSItems.clear();
        notifyDataChange();
    }

    public boolean isEmpty() {
        return mSItems.isEmpty();
    }

    /**
     * Inserts at pos and shifts later items up. dataType is stored as given, so unlike
     * setupSItems, 0 is not replaced by the default type.
     */
    public void addData(int pos, T data, int dataType) {
        // Looped positions wrap by the real item count: pos 7 with 5 items becomes 2, while pos 5
        // is kept and appends. A negative pos stays negative and is rejected.
        if (isLooped()) {
            if (mSItems.size() > 0 && pos != mSItems.size()) {
                pos = pos % mSItems.size();
            }
        }
        if ((pos < 0) || (pos > mSItems.size())) {
            throw new IllegalArgumentException("[addData] index is out of bounds. (" + pos + ")");
        }
        SRecyclerViewItem<T> item = new SRecyclerViewItem<>();
        item.Item = data;
        item.ViewType = dataType;
        mSItems.add(pos, item);
        notifyDataChange();
    }

    /**
     * A linear scan that calls equals on each stored value, so it returns the first match or -1.
     */
    public int indexOf(T data) {
        int pos=0;
        while(pos<mSItems.size()) {
            if(mSItems.get(pos).Item.equals(data)){
                break;
            }
            pos++;
        }
        if(pos>=mSItems.size()){
            pos=-1;
        }
        return pos;
    }

    /**
     * Wraps pos before reading the current type, so in loop mode the type comes from the same slot
     * the overload writes to.
     */
    public void setData(int pos, T data) {
        //keep the current view type
        if (isLooped()) {
            if (mSItems.size() > 0) {
                pos = pos % mSItems.size();
            }
        }
        setData(pos, data, getViewType(pos));
    }

    /**
     * Storage uses the wrapped index, but the row refresh gets the raw pos. With 5 items and
     * looping on, pos 7 writes slot 2 and refreshes row 7. Java's % keeps the sign, so a negative
     * pos stays out of bounds and throws.
     */
    public void setData(int pos, T data, int dataType) {
        int index = pos;
        if (isLooped()) {
            if (mSItems.size() > 0) {
                index = pos % mSItems.size();
            }
        }
        if ((index < 0) || (index >= mSItems.size())) {
            throw new IllegalArgumentException("[setData] index is out of bounds. (" + index + ")");
        }
        SRecyclerViewItem<T> item = new SRecyclerViewItem<>();
        item.Item = data;
        item.ViewType = dataType;
        mSItems.set(index, item);
        notifyDataChange(pos);
    }

    public int dataSize() {
        return mSItems.size();
    }

    /**
     * In loop mode, a pos past the end wraps; for example, 12 with 5 items reads item 2.
     */
    public T getItem(int pos) {
        if (isLooped()) {
            if (mSItems.size() > 0) {
                pos = pos % mSItems.size();
            }
        }
        if ((pos < 0) || (pos >= mSItems.size())) {
            throw new IllegalArgumentException("[getItem] index is out of bounds. (" + pos + ")");
        }
        return mSItems.get(pos).Item;
    }

    public int getViewType(int pos) {
        if (isLooped()) {
            if (mSItems.size() > 0) {
                pos = pos % mSItems.size();
            }
        }
        if ((pos < 0) || (pos >= mSItems.size())) {
            throw new IllegalArgumentException("[getViewType] index is out of bounds. (" + pos + ")");
        }
        return mSItems.get(pos).ViewType;
    }
    
    /**
     * Unlike the getters, this does no loop wrapping, so index has to be a real item index.
     */
    public void removeData(int index) {
        if ((index < 0) || (index >= mSItems.size())) {
            throw new IllegalArgumentException("[removeData] index is out of bounds. (" + index + ")");
        }
        mSItems.remove(index);
        notifyDataChange();
    }

    //turn on looped mode
    public void setLoopedCnt(int loopedCnt) {
        mAdapter.setLoopedCnt(loopedCnt);
    }

    public boolean isLooped() {
        return mAdapter.isLooped();
    }

    /**
     * Intentionally ignores outside adapters, because this view attaches its own adapter in
     * notifyDataChange.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Log.w(TAG, "No need to setAdapter anymore.");
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    @Override
    public abstract void bind(T data, int viewType, View layout);

    /**
     * A disabled view consumes every event, so neither children nor scrolling see it. With
     * scrolling off, child dispatch is skipped and the event goes straight to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }
        if (mScrollEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        return onTouchEvent(ev);
    }

    /**
     * With scrolling on, the gesture detector sees each event first. A tap's up event that it
     * reports as handled never reaches the base class. With scrolling off, the stored touch
     * listener decides, or the event is left unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollEnabled) {
            return mGestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
        } else if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(this, ev);
        }
        return false;
    }

    /**
     * Returns the layout resource for a view type. A negative value marks the type as unknown and
     * makes the adapter throw.
     */
    public abstract int getItemViewId(int viewType);
}
