/*
 * Shows one match's players in a fixed list of 12 rows: row 0 is the radiant header, rows 1 to 5
 * are radiant players, row 6 is the dire header and rows 7 to 11 are dire players. The constructor
 * loads the hero and item tables and sets up image loading once. For each player row,
 * onBindViewHolder picks the match player, looks up a profile by account id, and loads hero and
 * item images from assets. It also works out damage share and kill participation against that
 * team's totals. Tapping a known player's avatar opens RecentMatchActivity with that profile.
 */
package com.welbetec.dota2matcheshistoryapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.RecentMatchActivity;
import com.welbetec.dota2matcheshistoryapp.bean.Hero;
import com.welbetec.dota2matcheshistoryapp.bean.Item;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetail;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetailPlayer;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.util.MyUtil;
import com.welbetec.dota2matcheshistoryapp.util.OkHttpClientManager;
import com.welbetec.dota2matcheshistoryapp.viewholder.DireHeaderViewHolder;
import com.welbetec.dota2matcheshistoryapp.viewholder.MatchDetailPlayersViewHolder;
import com.welbetec.dota2matcheshistoryapp.viewholder.RadiantHeaderViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MatchDetailPlayersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * View type codes: getItemViewType returns them and onCreateViewHolder dispatches on them, so
     * the four values must stay distinct.
     */
    private int RADIANT_HEADER = 0;
    private int RADIANT_PLAYER = 1;
    private int DIRE_HEADER = 2;
    private int DIRE_PLAYER = 3;
    private String TAG = "MatchDetailPlayersAdpater";

    /**
     * Filled by the constructor. If loading throws IOException or JSONException, the exception is
     * only printed and this stays null.
     */
    private List<Item> itemList;

    /**
     * Searched by account id when a player row is bound, radiant list first, then dire.
     */
    private List<PlayerProfile> radiantProfiles;
    private List<PlayerProfile> direProfiles;

    private LayoutInflater inflater;
    private MyUtil myUtil;
    private List<Hero>heroList;

    private MatchDetail matchDetail;
    /**
     * Handed to every player view holder when it is created.
     */
    private MyItemClickListener mItemClickListener;

    /**
     * Builds the hero and item tables from the context before any row is bound. Image loading is
     * set up even if loading those tables throws.
     */
    public MatchDetailPlayersAdapter(Context context,MatchDetail matchDetail, List<PlayerProfile>radiantProfiles,List<PlayerProfile>direProfiles){
        this.mContext = context;
        this.matchDetail = matchDetail;
        this.radiantProfiles = radiantProfiles;
        this.direProfiles = direProfiles;
        this.inflater = LayoutInflater.from(mContext);
        myUtil = new MyUtil();
        try{
            heroList = myUtil.initHeroes(mContext);
            itemList = myUtil.initItems(mContext);
        }
        catch(IOException e){
            e.printStackTrace();
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        myUtil.initImageLoader(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows get their own holders, and both player view types share one layout and
        // holder class.
        if(viewType == RADIANT_HEADER){
            return new RadiantHeaderViewHolder(inflater.inflate(R.layout.radiant_header,parent,false));
        }
        else if(viewType == RADIANT_PLAYER){
            return new MatchDetailPlayersViewHolder(inflater.inflate(R.layout.more_detail_item,parent,false),mItemClickListener);
        }
        else if(viewType == DIRE_HEADER){
            return new DireHeaderViewHolder(inflater.inflate(R.layout.dire_header,parent,false));
        }
        else if(viewType == DIRE_PLAYER){
            return new MatchDetailPlayersViewHolder(inflater.inflate(R.layout.more_detail_item,parent,false),mItemClickListener);
        }
        else{
            // Any code other than the four view types ends here with a RuntimeException.
            throw new RuntimeException("There is no "+viewType+" type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Stays empty for header rows and is set only for player rows, where it later picks the
        // name colour and the team totals.
        String team = "";
        if(holder instanceof RadiantHeaderViewHolder){
            RadiantHeaderViewHolder radiantHolder = (RadiantHeaderViewHolder) holder;
            radiantHolder.radiantTotalKills.setText("杀敌数:"+matchDetail.getTotalKillsRadiant());
        }
        else if(holder instanceof DireHeaderViewHolder){
            DireHeaderViewHolder direHolder = (DireHeaderViewHolder) holder;
            direHolder.direTotalKills.setText("杀敌数:"+matchDetail.getTotalKillsDire());
        }
        else if(holder instanceof MatchDetailPlayersViewHolder){
            MatchDetailPlayersViewHolder playerHolder = (MatchDetailPlayersViewHolder) holder;

            // Index 0 is the radiant header, so indexes 1~5 represent radiant players
            // Keep in mind index 6 always represent dire header
            MatchDetailPlayer detailPlayer = null;
            // Rows map to detail players by subtracting the headers above them. For example, row 1
            // maps to index 0 and row 5 to index 4. Row 7 skips both headers and maps to index 5,
            // and row 11 to index 9. A row past the end of a match of fewer than 10 players stays
            // blank.
            List<MatchDetailPlayer> detailPlayers = matchDetail.getDetailPlayers();
            if(position<6 && position > 0){
                team = "天辉";
                detailPlayer = position-1 < detailPlayers.size() ? detailPlayers.get(position-1) : null;
            }
            else if(position>6 && position<12){
                team = "夜魇";
                detailPlayer = position-2 < detailPlayers.size() ? detailPlayers.get(position-2) : null;
            }
            // Holders are recycled, so visibility is set both ways: a blank row reused from a
            // filled one must be hidden, and a filled row reused from a blank one must be shown
            // again.
            playerHolder.itemView.setVisibility(detailPlayer == null ? View.INVISIBLE : View.VISIBLE);
            if(detailPlayer == null) return;


            // Builds the combined list anew on every bind.
            List<PlayerProfile> bothTeamProfiles = new ArrayList<>();
            bothTeamProfiles.addAll(radiantProfiles);
            bothTeamProfiles.addAll(direProfiles);
            PlayerProfile profile = null;
            // Compares each profile's id string, parsed as a Long, with the player's account id.
            // Every profile that does not match overwrites the result with the anonymous
            // placeholder, so the loop yields the match if one exists and the placeholder
            // otherwise. If both lists are empty, profile stays null.
            for(PlayerProfile everyProfile : bothTeamProfiles){
                if(Long.valueOf(everyProfile.getid()) == detailPlayer.getAccountId()){
                    profile = everyProfile;
                    break;
                }
                else{
                    // This player is incognito
                    profile = new PlayerProfile("4294967295",
                            "匿名玩家",
                            "https://steamcdn-a.akamaihd.net/steamcommunity/public/images/avatars/fe/fef49e7fa7e1997310d705b2a6158ff8dc1cdfeb_medium.jpg",
                            "https://steamcdn-a.akamaihd.net/steamcommunity/public/images/avatars/fe/fef49e7fa7e1997310d705b2a6158ff8dc1cdfeb_full.jpg");
                }
            }

            // "Unknown" marks a hero id missing from heroList, and that case falls back to a fixed
            // hero image.
            String heroName = "Unknown";
            for(Hero hero : heroList){
                if(hero.getId() == detailPlayer.getHeroId()){
                    heroName = hero.getName();
                    break;
                }
            }


            if(!heroName.equals("Unknown")){
                myUtil.setDrawableFromAsset(playerHolder.mHeroImage,"heroes/"+heroName+".png");
            }
            else{
                myUtil.setDrawableFromAsset(playerHolder.mHeroImage,"heroes/crystal_maiden_alt1.png");
            }

            playerHolder.mHeroLevel.setText(""+detailPlayer.getLevel());

            // When profile is null, the avatar and name are left as the holder last showed them.
            // The name colour follows the team: green for radiant, red for dire.
            if(profile!=null){
                OkHttpClientManager.getDisplayImageDelegate().displayImage(playerHolder.mProfileImage,profile.getAvatar());
                playerHolder.mPersonaName.setText(profile.getPersonaName());
                if(team.equals("天辉")){
                    playerHolder.mPersonaName.setTextColor(mContext.getResources().getColor(R.color.green_700));
                }
                else if(team.equals("夜魇")){
                    playerHolder.mPersonaName.setTextColor(mContext.getResources().getColor(R.color.red_700));
                }
            }


            // The six slot ids and six image views are paired by index, and j walks both arrays
            // together.
            int[] itemArray = new int[]{detailPlayer.getItem_0(),detailPlayer.getItem_1(),detailPlayer.getItem_2(),detailPlayer.getItem_3(),detailPlayer.getItem_4(),detailPlayer.getItem_5()};
            ImageView[] itemViewList = new ImageView[]{playerHolder.mItem0,playerHolder.mItem1,playerHolder.mItem2,playerHolder.mItem3,playerHolder.mItem4,playerHolder.mItem5};
            int j = 0;
            for(int playerItemId : itemArray){
                // An id of 0 is an empty slot, so the image and background are cleared. A nonzero
                // id not found in itemList leaves the view as it was.
                if(playerItemId!=0){
                    for(Item item : itemList){
                        if(item.getId() == playerItemId){
                            // Recipes share one image. Other items drop the first five characters
                            // of the name, so a name like "item_blink" gives "items/blink.png".
                            if(item.isRecipe()){
                                myUtil.setDrawableFromAsset(itemViewList[j],"items/mystery_arrow.png");
                            }
                            else{
                                String itemName = item.getName();
                                myUtil.setDrawableFromAsset(itemViewList[j],"items/"+itemName.substring(5)+".png");
                            }
                            break;
                        }
                    }
                }
                else{
                    itemViewList[j].setImageDrawable(null);
                    itemViewList[j].setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                }
                j++;
            }


            // A player row that reaches this point always has team set, so the else branch is the
            // dire case.
            double totalDamage;
            double totalKills;
            if(team.equals("天辉")){
                totalDamage = matchDetail.getTotalDamageRadiant();
                totalKills = matchDetail.getTotalKillsRadiant();
            }
            else{
                totalDamage = matchDetail.getTotalDamageDire();
                totalKills = matchDetail.getTotalKillsDire();
            }

            // The player's hero damage as a share of the team total, with one decimal: 12000 of
            // 48000 shows "伤害:25.0%".
            double damagePercentage = (detailPlayer.getHeroDamage()/totalDamage)*100;
            String damagePercentageFormatted = String.format("%.1f",damagePercentage);
            playerHolder.mDamagePercent.setText("伤害:"+damagePercentageFormatted+"%");


            // Kills plus assists over team kills, with 0 used when the team has no kills. Example:
            // 5 kills and 7 assists out of 30 shows "参战率:40.0%".
            double participateRate = totalKills == 0 ? 0 : ((detailPlayer.getAssist()+detailPlayer.getKill())/totalKills)*100;
            String participateRateFormatted = String.format("%.1f",participateRate);
            playerHolder.mParticipateRate.setText("参战率:"+participateRateFormatted+"%");

            playerHolder.mKDA.setText(detailPlayer.getKill()+"/"+detailPlayer.getDeath()+"/"+detailPlayer.getAssist());
            playerHolder.mKDANumber.setText("KDA:"+detailPlayer.getKDANumber());
            playerHolder.mHeroDamage.setText("英雄伤害:"+detailPlayer.getHeroDamage());
            playerHolder.mLastHits.setText("正/反补:"+detailPlayer.getLastHits()+"/"+detailPlayer.getDenies());
            playerHolder.mXPM.setText("每分钟经验:"+detailPlayer.getXpm());
            playerHolder.mGPM.setText("每分钟金钱:"+detailPlayer.getGpm());
            playerHolder.mTowerDamage.setText("建筑伤害:"+detailPlayer.getTowerDamage());
            playerHolder.mHeroHealing.setText("英雄治疗:"+detailPlayer.getHeroHealing());

            // The anonymous click listener needs a final copy of the profile to capture.
            final PlayerProfile finalProfile = profile;

            // This is not the incognito way
            if(finalProfile!=null && !finalProfile.getid().equals("4294967295")){
                playerHolder.mProfileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RecentMatchActivity receives the profile as a Serializable extra under
                        // the key "profile".
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("profile",finalProfile);
                        intent.putExtras(bundle);
                        intent.setClass(mContext ,RecentMatchActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
            else{
                // Clearing the listener keeps a recycled holder from opening the previous player's
                // profile.
                playerHolder.mProfileImage.setOnClickListener(null);
            }

        }
    }


    @Override
    public int getItemViewType(int position) {
        // Example: position 3 gives RADIANT_PLAYER, 6 gives DIRE_HEADER and 8 gives DIRE_PLAYER.
        return (position==0) ? RADIANT_HEADER :
                (position<6) ? RADIANT_PLAYER :
                        (position==6) ? DIRE_HEADER : DIRE_PLAYER;
    }
    @Override
    public int getItemCount() {
        // Always two headers plus five rows per side, whatever the number of match players. Rows
        // with no player are hidden in onBindViewHolder.
        return 12;
    }


}
