/*
 * Connects SRecyclerView's item list to RecyclerView. It inflates each row from the owner's
 * getItemViewId, fills it through the owner's bind, and puts the owner's click, long-click and
 * touch listeners on every bound row. The item list is the same object the owner holds, received
 * through setItemList. In loop mode it reports more rows than there are items and maps each row
 * back to an item by modulo.
 */
package com.velsadex.slib.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class SRecyclerViewAdapter<T> extends RecyclerView.Adapter<SRecyclerViewHolder> {
    private static final String TAG = "SRecyclerViewAdapter";
    private static final boolean DEBUG = false;

    private SRecyclerView<T> mRecyclerView;
    private List<SRecyclerViewItem<T>> mSItems;
    /**
     * 0 means looping is off and a negative value means unlimited rows. Above 1 the items repeat
     * that many times, while exactly 1 still wraps positions but reports the plain size.
     */
    private int mLoopedCnt = 0;
    private SRecyclerView.OnClickListener<T> mOnClickListener = null;
    private SRecyclerView.OnLongClickListener<T> mOnLongClickListener = null;
    private View.OnTouchListener mOnTouchListener = null;

    SRecyclerViewAdapter(SRecyclerView<T> owner) {
        mRecyclerView = owner;
        mLoopedCnt = 0;
    }

    void setLoopedCnt(int loopedCnt) {
        mLoopedCnt = loopedCnt;
    }

    boolean isLooped() {
        return mLoopedCnt != 0;
    }

    void setOnClickListener(SRecyclerView.OnClickListener<T> listener) {
        mOnClickListener = listener;
    }

    void setOnLongClickListener(SRecyclerView.OnLongClickListener<T> listener) { mOnLongClickListener = listener; }

    void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    void setItemList(List<SRecyclerViewItem<T>> itemList) {
        mSItems = itemList;
    }

    @Override
    public SRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null when either the parent or the owning view is missing.
        if (parent != null) {
            if (mRecyclerView != null) {
                int itemViewLayId = mRecyclerView.getItemViewId(viewType);
                // Any non-negative id is accepted as a layout; only a negative id counts as an
                // unknown type.
                if (itemViewLayId >= 0) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(itemViewLayId, parent, false);
                    return new SRecyclerViewHolder(itemView);
                } else {
                    throw new IllegalArgumentException("[onCreateViewHolder] UNKNOWN viewType. (" + viewType + ").");
                }
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SRecyclerViewHolder holder, int pos) {
        if (holder != null) {
            if (mRecyclerView != null) {
                int position = pos;
                // Maps a row to its item; with 3 items, row 7 binds item 1.
                if (isLooped()) {
                    if (mSItems.size() > 0) {
                        position = position % mSItems.size();
                    }
                }
                if (position < mSItems.size()) {
                    // The listeners look up the item by this index when the event fires, not by
                    // the holder's position at that moment.
                    final int itemPos = position;
                    final View itemView = holder.getItemView();
                    // Each bind sets fresh listeners, replacing those left on a recycled row view.
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (mOnLongClickListener != null) {
                                return mOnLongClickListener.onLongClick(mSItems.get(itemPos).Item, mSItems.get(itemPos).ViewType, itemView);
                            }
                            return false;
                        }
                    });
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnClickListener != null) {
                                mOnClickListener.onClick(mSItems.get(itemPos).Item, mSItems.get(itemPos).ViewType, itemView);
                            }
                        }
                    });
                    // Returns false when no listener is set, so the row's click and long-click
                    // handling still gets the event.
                    itemView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (mOnTouchListener != null) {
                                return mOnTouchListener.onTouch(view, motionEvent);
                            }
                            return false;
                        }
                    });
                    mRecyclerView.bind(mSItems.get(position).Item, mSItems.get(position).ViewType, holder.getItemView());
                } else {
                    throw new IllegalArgumentException("[onBindViewHolder] position is out of bounds. (" + position + "/" + mSItems.size() + ").");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // LOOP_UNLIMITED reports Integer.MAX_VALUE rows, or none while the list is empty; n > 1
        // reports size × n, so 4 items × 3 = 12; a count of 1 reports the plain size.
        if (mLoopedCnt < 0 && mSItems != null && !mSItems.isEmpty()) {
            return Integer.MAX_VALUE;
        } else if (mLoopedCnt > 1) {
            return mSItems.size() * mLoopedCnt;
        } else if (mSItems != null) {
            return mSItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Before init hands over a list, the base class's default type is used.
        if (mSItems != null) {
            if (isLooped()) {
                if (mSItems.size() > 0) {
                    position = position % mSItems.size();
                }
            }
            if (position >= mSItems.size()) {
                throw new IllegalArgumentException("[getItemViewType] position is out of bounds. (" + position + "/" + mSItems.size() + ").");
            }
            return mSItems.get(position).ViewType;
        } else {
            return super.getItemViewType(position);
        }
    }
}
