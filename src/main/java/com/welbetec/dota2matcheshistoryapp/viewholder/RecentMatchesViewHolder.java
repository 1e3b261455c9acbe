/*
 * Holds the views of one match-list row: team, lobby type, start time and hero image. It looks
 * them up once, so each bind only sets values. Like the history row, it listens for its own clicks
 * and long clicks and passes each one, with the row's current layout position, to whichever
 * listener was supplied; a missing listener makes that event do nothing.
 */
package com.welbetec.dota2matcheshistoryapp.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemLongClickListener;

/**
 * Short row of the match list, before its detail is loaded. It passes taps and long presses, with
 * the row position, to optional listeners.
 */
public class RecentMatchesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
    private MyItemClickListener mListener;
    private MyItemLongClickListener mLongClickListener;
    public TextView mTeam;
    public TextView mLobbyType;
    public TextView mStartTime;
    public ImageView mHeroImage;

    public RecentMatchesViewHolder(View view, MyItemClickListener listener, MyItemLongClickListener longClickListener){
        super(view);
        mListener = listener;
        mLongClickListener = longClickListener;
        // Each cast assumes the row layout has this id with this view type. A missing id leaves
        // the field null, and the first bind that uses it throws NullPointerException.
        mTeam = (TextView)view.findViewById(R.id.team);
        mLobbyType = (TextView)view.findViewById(R.id.lobby_type);
        mStartTime = (TextView)view.findViewById(R.id.start_time);
        mHeroImage = (ImageView)view.findViewById(R.id.hero_image);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mListener != null){
            // The position is taken when the tap happens, not when the row was bound, so it
            // follows moves made since the bind.
            mListener.onItemClick(view,getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mLongClickListener != null){
            mLongClickListener.onItemLongClick(view,getLayoutPosition());
        }
        // true marks the long press as handled, so releasing the finger does not also fire
        // onClick.
        return true;
    }
}
