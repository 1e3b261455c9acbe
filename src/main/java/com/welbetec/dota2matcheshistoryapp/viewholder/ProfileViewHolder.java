/*
 * Holds the views of one search-history row: the avatar, the name and the account id. It looks
 * them up once, in the constructor, so the adapter can fill them through the public fields. The
 * holder registers itself as the row's click and long-click listener, and hands each event to the
 * matching listener together with the row's position at the time of the event.
 */
package com.welbetec.dota2matcheshistoryapp.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemLongClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Row of the search history. It passes taps and long presses, with the row position, to optional
 * listeners.
 */
public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
    private MyItemClickListener mListener;
    private MyItemLongClickListener mLongClickListener;
    public CircleImageView mCircleImageViewItem;
    public TextView mPersonaNameItem;
    public TextView mAccountIdItem;

    public ProfileViewHolder(View view, MyItemClickListener listener, MyItemLongClickListener longClickListener){
        super(view);
        mListener = listener;
        mLongClickListener = longClickListener;
        // The casts assume the row layout has these ids with these view types. An id missing from
        // the layout leaves its field null.
        mCircleImageViewItem = (CircleImageView)view.findViewById(R.id.profile_image);
        mPersonaNameItem = (TextView)view.findViewById(R.id.persona_name);
        mAccountIdItem = (TextView)view.findViewById(R.id.account_id);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mListener != null){
            // getLayoutPosition is read when the tap happens. It gives the row's place as
            // currently laid out, which can differ from the position it was bound at.
            mListener.onItemClick(view,getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mLongClickListener != null){
            mLongClickListener.onItemLongClick(view,getLayoutPosition());
        }
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        return true;
    }
}
