/*
 * Caches a circular progress bar and a text view of a footer row in a RecyclerView list. Both are
 * looked up by id once in the constructor, so an adapter can update them on each bind without
 * further lookups.
 */
package com.welbetec.dota2matcheshistoryapp.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbetec.dota2matcheshistoryapp.R;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

public class RecentMatchesFooterViewHolder extends RecyclerView.ViewHolder{
    public CircleProgressBar mCircleProgressBar;
    public TextView mTextView;
    public RecentMatchesFooterViewHolder(View view){
        super(view);
        mCircleProgressBar = (CircleProgressBar)view.findViewById(R.id.progressBar1);
        mTextView = (TextView)view.findViewById(R.id.textView1);
    }
}
