/*
 * Base adapter for lists where every row uses one layout. It owns the data list, inflates rows,
 * and hands binding and taps to the subclass hooks onBindView and onItemClick. setDataList
 * replaces the contents and redraws the whole list.
 */
package com.ixvoro.android.kit.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表适配器
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private final int itemLayout;
    private final List<T> dataList = new ArrayList<>();

    public RecyclerViewAdapter(@LayoutRes int itemLayout) {
        this.itemLayout = itemLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params from XML apply.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at creation, because one holder
                // is rebound to many positions. NO_POSITION means the row is being removed or is
                // not laid out yet, so the tap is dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(holder, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public abstract void onBindView(ViewHolder holder, int position);

    /**
     * 行点击
     */
    public void onItemClick(ViewHolder holder, int position) {
    }

    /**
     * 越界时返回null
     */
    public T getItem(int position) {
        // Example: with 3 items, positions 0 to 2 return elements, while -1 or 3 return null.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<? extends T> list) {
        // Elements are copied into the adapter's own list, so later changes to the passed list do
        // not show here; null just empties the list.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(T item) {
        dataList.add(item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
