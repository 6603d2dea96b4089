/*
 * Drives a RecyclerView from a list of items. getItemCount and getItemViewType choose between the
 * data rows and a single empty row; onCreateViewHolder either reuses the empty view or inflates
 * the layout that getLayoutId picks; onBindViewHolder passes each data row to bind, which by
 * default calls convert. Subclasses supply convert and may override getDefItemViewType,
 * getLayoutId and bind to add kinds of row, as the section adapter does. The load-more status is
 * only stored and reported here.
 */
package com.obvavo.stillness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: each row is inflated from one layout and bound in convert;
 * an empty list shows the empty view when that is turned on; a tap on a row reaches the item
 * click listener with the row's view.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * A view type that must not equal any value getDefItemViewType returns, or a data row would be
     * built as the empty view.
     */
    protected static final int EMPTY_VIEW = 0x555;
    public static final int LOAD_MORE_COMPLETE = 1;
    public static final int LOAD_MORE_FAIL = 2;
    public static final int LOAD_MORE_END = 3;

    private final int mLayoutResId;
    protected List<T> mData;
    private View mEmptyView;
    private boolean mShowEmptyView;
    private int mLoadMoreStatus = LOAD_MORE_COMPLETE;
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        // A given list is kept as it is, not copied, so later changes to it show once the adapter
        // is notified; null becomes an empty list.
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /**
     * Rebinds a row for a partial change (notifyItemChanged with a payload).
     */
    protected void convert(K helper, T item, List<Object> payloads) {
    }

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public void showEmptyView(boolean show) {
        mShowEmptyView = show;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** The last page was loaded; more may follow. */
    public void loadMoreComplete() {
        mLoadMoreStatus = LOAD_MORE_COMPLETE;
    }

    public void loadMoreFail() {
        mLoadMoreStatus = LOAD_MORE_FAIL;
    }

    /** There is nothing more to load. */
    public void loadMoreEnd() {
        mLoadMoreStatus = LOAD_MORE_END;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    private boolean isEmptyShown() {
        return mShowEmptyView && mEmptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Exactly one row, the empty view, while it is shown; an empty list with no empty view set
        // counts 0 rows.
        return isEmptyShown() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyShown() ? EMPTY_VIEW : getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            // One View instance serves every empty holder, and a view can have only one parent, so
            // it is taken out of wherever it last sat before a new holder wraps it.
            if (mEmptyView.getParent() != null) {
                ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            }
            mEmptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return (K) new BaseViewHolder(mEmptyView);
        }
        return newViewHolder(parent, getLayoutId(viewType));
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    private K newViewHolder(ViewGroup parent, int layoutResId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the position follows the inserts and removals made since
                // binding; NO_POSITION, as for a row being removed, is ignored.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() != EMPTY_VIEW) {
            bind(holder, mData.get(position));
        }
    }

    protected void bind(K holder, T item) {
        convert(holder, item);
    }

    @Override
    public void onBindViewHolder(K holder, int position, List<Object> payloads) {
        // With no payload, or for the empty row, the full bind runs. Otherwise only the payload
        // convert runs, which does nothing unless a subclass overrides it, so such a change leaves
        // the row as it was.
        if (payloads.isEmpty() || holder.getItemViewType() == EMPTY_VIEW) {
            onBindViewHolder(holder, position);
        } else {
            convert(holder, mData.get(position), payloads);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
