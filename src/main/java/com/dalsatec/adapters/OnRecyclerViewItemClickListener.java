package com.dalsatec.adapters;

import android.view.View;

/**
 * Told which row of a RecyclerView was clicked.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClicked(View view, int position);
}
