/*
 * Holds the views of one match summary row and forwards taps and long presses on that row to
 * listeners supplied by whoever creates the holder. Each call passes the row's layout position, so
 * the receiver can find the matching data item. The constructor looks up each child view by id
 * once and registers the holder as both the click and the long-click handler of the row.
 */
package com.welbetec.dota2matcheshistoryapp.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemLongClickListener;

public class MatchDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
    private String TAG = "MatchDetailsViewHolder";
    private MyItemClickListener mListener;
    private MyItemLongClickListener mLongClickListener;
    public TextView mIsWin;
    public TextView mHeroNameAndLevel;
    public TextView mKDA;
    public ImageView mHeroImage;
    public TextView mMatchType;
    public TextView mStartTime;
    public TextView mDamagePercentage;

    public MatchDetailsViewHolder(View view, MyItemClickListener listener, MyItemLongClickListener longClickListener){
        super(view);
        mListener = listener;
        mLongClickListener = longClickListener;
        mIsWin = (TextView)view.findViewById(R.id.is_win);
        mHeroNameAndLevel = (TextView)view.findViewById(R.id.hero_name_and_level);
        mKDA = (TextView)view.findViewById(R.id.kda);
        mHeroImage = (ImageView)view.findViewById(R.id.hero_image);
        mMatchType = (TextView)view.findViewById(R.id.match_type);
        mStartTime = (TextView)view.findViewById(R.id.start_time);
        mDamagePercentage = (TextView)view.findViewById(R.id.damage_percent);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Either listener may be null, and then the event is simply ignored.
        if (mListener != null){
            mListener.onItemClick(view,getLayoutPosition());
        }

    }

    @Override
    public boolean onLongClick(View view) {
        if (mLongClickListener != null){
            mLongClickListener.onItemLongClick(view,getLayoutPosition());
        }
        // Returning true marks the long press as consumed even when no listener is set, so no
        // ordinary click follows it.
        return true;
    }
}
