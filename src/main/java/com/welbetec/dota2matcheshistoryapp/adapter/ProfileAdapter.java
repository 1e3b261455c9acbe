/*
 * Shows a list of player profiles, one row per entry in the list passed in, with avatar, persona
 * name and account id. The click and long-click listeners set on the adapter are handed to each
 * view holder as it is created.
 */
package com.welbetec.dota2matcheshistoryapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemLongClickListener;
import com.welbetec.dota2matcheshistoryapp.util.OkHttpClientManager;
import com.welbetec.dota2matcheshistoryapp.viewholder.ProfileViewHolder;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<ProfileViewHolder> {
    private String TAG = "ProfileAdapter";
    private List<PlayerProfile> profiles;
    private MyItemClickListener mItemClickListener;
    private MyItemLongClickListener mItemLongClickListener;
    /**
     * Only stored by setPosition and returned by getPosition, and binding never reads it.
     */
    private int position;

    public ProfileAdapter(List<PlayerProfile>profiles){
        this.profiles = profiles;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listeners are captured when a holder is created, so they must be set before the list
        // builds its rows. Holders made earlier keep whatever listeners were set then.
        ProfileViewHolder holder = new ProfileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item,parent,false),mItemClickListener,mItemLongClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // Each row reads the shared list directly at its position, which must be below
        // getItemCount.
        OkHttpClientManager.getDisplayImageDelegate().displayImage(holder.mCircleImageViewItem,profiles.get(position).getAvatar());
        holder.mPersonaNameItem.setText(profiles.get(position).getPersonaName());
        holder.mAccountIdItem.setText("Dota2 ID:"+profiles.get(position).getid());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor.
        return profiles.size();
    }

    /**
     * Takes effect only for holders created after this call.
     */
    public void setOnItemClickListener(MyItemClickListener listener){
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(MyItemLongClickListener listener){
        this.mItemLongClickListener = listener;
    }
}
