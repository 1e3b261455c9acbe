/*
 * Caches the two text views of a header row in a RecyclerView list. They are looked up by id once
 * in the constructor, so an adapter can set their text on each bind without repeated lookups.
 */
package com.welbetec.dota2matcheshistoryapp.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbetec.dota2matcheshistoryapp.R;

public class DireHeaderViewHolder extends RecyclerView.ViewHolder{
    public TextView dire;
    public TextView direTotalKills;

    public DireHeaderViewHolder(View itemView){
        super(itemView);
        dire = (TextView)itemView.findViewById(R.id.dire);
        direTotalKills = (TextView)itemView.findViewById(R.id.dire_total_kills);
    }
}
