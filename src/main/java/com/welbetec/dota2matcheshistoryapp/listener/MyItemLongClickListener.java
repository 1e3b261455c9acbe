package com.welbetec.dota2matcheshistoryapp.listener;

import android.view.View;

/**
 * Receives a long press on a list row with the row's position.
 */
public interface MyItemLongClickListener {
    void onItemLongClick(View view, int position);
}
