/*
 * Binds one player row of a match detail list. The constructor looks up every child view by id
 * once and keeps it in a public field, which an adapter fills on each bind. The row has an upper
 * detail block and a bottom detail block, and a tap anywhere on the row shows or hides the bottom
 * block. That visibility lives on the view itself, so a recycled holder keeps the state its
 * previous row left unless the adapter sets it again.
 */
package com.welbetec.dota2matcheshistoryapp.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class MatchDetailPlayersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private String TAG = "MatchDetailPlayerViewHolder";
    public LinearLayout mUpperDetail;
    public LinearLayout mBottomDetail;
    public ImageView mHeroImage;
    public TextView mHeroLevel;
    public TextView mPersonaName;
    public TextView mParticipateRate;
    public TextView mDamagePercent;
    public TextView mKDA;
    public TextView mKDANumber;
    public ImageView mItem0;
    public ImageView mItem1;
    public ImageView mItem2;
    public ImageView mItem3;
    public ImageView mItem4;
    public ImageView mItem5;
    public CircleImageView mProfileImage;
    public TextView mHeroDamage;
    public TextView mLastHits;
    public TextView mXPM;
    public TextView mGPM;
    public TextView mTowerDamage;
    public TextView mHeroHealing;
    private MyItemClickListener mListener;

    public MatchDetailPlayersViewHolder(View itemView,MyItemClickListener itemClickListener){
        super(itemView);
        // Each cast assumes the inflated layout has a view of that type under the id. If the
        // layout lacks an id, findViewById returns null and the field stays null.
        mUpperDetail = (LinearLayout)itemView.findViewById(R.id.upper_detail);
        mBottomDetail = (LinearLayout)itemView.findViewById(R.id.bottom_detail);
        mHeroImage = (ImageView)itemView.findViewById(R.id.hero_image);
        mHeroLevel = (TextView)itemView.findViewById(R.id.hero_level);
        mPersonaName = (TextView)itemView.findViewById(R.id.persona_name);
        mParticipateRate = (TextView)itemView.findViewById(R.id.participate_rate);
        mDamagePercent = (TextView)itemView.findViewById(R.id.damage_percent);
        mKDA = (TextView)itemView.findViewById(R.id.kda);
        mKDANumber = (TextView)itemView.findViewById(R.id.kda_number);
        mItem0 = (ImageView)itemView.findViewById(R.id.item_0);
        mItem1 = (ImageView)itemView.findViewById(R.id.item_1);
        mItem2 = (ImageView)itemView.findViewById(R.id.item_2);
        mItem3 = (ImageView)itemView.findViewById(R.id.item_3);
        mItem4 = (ImageView)itemView.findViewById(R.id.item_4);
        mItem5 = (ImageView)itemView.findViewById(R.id.item_5);
        mProfileImage = (CircleImageView)itemView.findViewById(R.id.profile_image);
        mHeroDamage = (TextView)itemView.findViewById(R.id.hero_damage);
        mLastHits = (TextView)itemView.findViewById(R.id.last_hits);
        mXPM = (TextView)itemView.findViewById(R.id.xpm);
        mGPM = (TextView)itemView.findViewById(R.id.gpm);
        mTowerDamage = (TextView)itemView.findViewById(R.id.tower_damage);
        mHeroHealing = (TextView)itemView.findViewById(R.id.hero_healing);
        mListener = itemClickListener;
        // Registering the holder as the row's click handler sends taps on the row to onClick
        // below. A child view that handles its own clicks consumes the tap before it reaches the
        // row.
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the bottom block is toggled: VISIBLE becomes GONE, and any other state, including
        // INVISIBLE, becomes VISIBLE. GONE removes the block from layout, so the row shrinks
        // instead of leaving empty space.
        if(mBottomDetail.getVisibility() == View.VISIBLE){
            mBottomDetail.setVisibility(View.GONE);
        }else {
            mBottomDetail.setVisibility(View.VISIBLE);
        }
    }
}
