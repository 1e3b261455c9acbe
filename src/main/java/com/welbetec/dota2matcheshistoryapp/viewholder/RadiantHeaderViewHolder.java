/*
 * Caches the two text views of a header row in a RecyclerView list. They are looked up by id once
 * in the constructor, so an adapter can set their text on each bind without repeated lookups.
 */
package com.welbetec.dota2matcheshistoryapp.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbetec.dota2matcheshistoryapp.R;

public class RadiantHeaderViewHolder extends RecyclerView.ViewHolder{
    public TextView radiant;
    public TextView radiantTotalKills;

    public RadiantHeaderViewHolder(View itemView){
        super(itemView);
        radiant = (TextView)itemView.findViewById(R.id.radiant);
        radiantTotalKills = (TextView)itemView.findViewById(R.id.radiant_total_kills);
    }
}
