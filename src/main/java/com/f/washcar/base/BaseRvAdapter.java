package com.f.washcar.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list adapter over getData(): rows come from getLayoutResId and are bound through onBindItem.
 * With setHeadView(layoutId != 0) an extra header row sits at position 0; item clicks report the
 * position within the data.
 */
public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_HEAD = Integer.MIN_VALUE;
    private final ArrayList<T> data = new ArrayList<>();
    /** Set by the owner, or from the parent view when the first row is created. */
    public Context context;
    private int headLayoutId = 0;
    private OnItemClickListener onItemClickListener;
    private OnHeaderViewCreator onHeaderViewCreator;
    private OnHeadViewBinder onHeadViewBinder;

    public abstract void onBindItem(BaseViewHolder holder, View view, T item);

    public abstract int getLayoutResId(int viewType);

    public ArrayList<T> getData() {
        return data;
    }

    /** Number of item rows; by default one per data entry. */
    public int getDataItemCount() {
        return data.size();
    }

    private int headCount() {
        return headLayoutId != 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getDataItemCount() + headCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headCount() ? TYPE_HEAD : 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEAD) {
            View headView = inflater.inflate(headLayoutId, parent, false);
            if (onHeaderViewCreator != null) {
                onHeaderViewCreator.onCreateView(headView);
            }
            return new BaseViewHolder(headView);
        }
        return new BaseViewHolder(inflater.inflate(getLayoutResId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEAD) {
            if (onHeadViewBinder != null) {
                onHeadViewBinder.onBindHeadView(holder, holder.itemView);
            }
            return;
        }
        int index = position - headCount();
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition() - headCount());
            }
        });
        // Bound after the row click is set, so an adapter's own click on the row (MineMsgAdapter) wins.
        // Rows past the data (e.g. an "add" cell) are bound with a null item.
        onBindItem(holder, holder.itemView, index < data.size() ? data.get(index) : null);
    }

    /** layoutId 0 means no header row. */
    public void setHeadView(int layoutId) {
        headLayoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnHeaderViewCreator(OnHeaderViewCreator creator) {
        onHeaderViewCreator = creator;
    }

    public void setOnHeadViewBinder(OnHeadViewBinder binder) {
        onHeadViewBinder = binder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnHeaderViewCreator {
        void onCreateView(View headView);
    }

    public interface OnHeadViewBinder {
        void onBindHeadView(BaseViewHolder holder, View view);
    }
}
