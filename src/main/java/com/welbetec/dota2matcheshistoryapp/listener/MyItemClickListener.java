package com.welbetec.dota2matcheshistoryapp.listener;

import android.view.View;

/**
 * Receives a tap on a list row with the row's position.
 */
public interface MyItemClickListener {
    void onItemClick(View view, int position);
}
