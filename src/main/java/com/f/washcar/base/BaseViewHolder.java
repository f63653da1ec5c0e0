package com.f.washcar.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one row of a BaseRvAdapter; rows reach their views through itemView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
