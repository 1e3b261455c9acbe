/*
 * Feeds a RecyclerView with one row per element of a shared match list, using a detailed row when
 * the element is a MatchDetail and a short overview row otherwise. Each row is bound from the
 * player whose account id, written as decimal text, equals searchId. That player's slot sets the
 * team label, and their hero id is looked up in the hero list loaded through MyUtil to choose an
 * image asset. The match start time is formatted for display. Click and long-click listeners are
 * handed to each holder when it is created, so they should be set before the list is shown.
 */
package com.welbetec.dota2matcheshistoryapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.bean.Hero;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetail;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetailPlayer;
import com.welbetec.dota2matcheshistoryapp.bean.MatchOverview;
import com.welbetec.dota2matcheshistoryapp.bean.MatchOverviewPlayer;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemLongClickListener;
import com.welbetec.dota2matcheshistoryapp.util.MyUtil;
import com.welbetec.dota2matcheshistoryapp.viewholder.MatchDetailsViewHolder;
import com.welbetec.dota2matcheshistoryapp.viewholder.RecentMatchesFooterViewHolder;
import com.welbetec.dota2matcheshistoryapp.viewholder.RecentMatchesViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecentMatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private MyItemClickListener mItemClickListener;
    private MyItemLongClickListener mItemLongClickListener;
    private LayoutInflater inflater;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder builds holders only for
     * MATCH_DETAIL and MATCH_OVERVIEW and throws for any other code.
     */
    private int MATCH_OVERVIEW = 0, MATCH_DETAIL = 1, FOOTER = 2; // 部分比赛，全部比赛，footer
    /**
     * Compared as text with String.valueOf(accountId), so it must be plain decimal: "123" matches
     * account 123, but "0123" or " 123" match nothing.
     */
    private String searchId; // 查询的ID
    private String TAG = "RecentMatchesAdapter";
    private List<MatchOverview>  matchOverviews = new ArrayList<>();

    public RecentMatchesAdapter(Context context, List<MatchOverview> matchOverviews, String searchId) {
        this.mContext = context;
        this.searchId = searchId;
        inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so later changes to it are what the adapter
        // shows once it is notified.
        this.matchOverviews = matchOverviews;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == MATCH_DETAIL) {
                holder = new MatchDetailsViewHolder(
                        inflater.inflate(R.layout.match_detail_item, parent, false),
                        mItemClickListener, mItemLongClickListener);
        } else if (viewType == MATCH_OVERVIEW) {
                holder = new RecentMatchesViewHolder(
                        inflater.inflate(R.layout.match_overview_item, parent, false),
                        mItemClickListener, mItemLongClickListener);
        } else {
            // Reached for any code that getItemViewType did not produce as one of the two row
            // types.
            throw new RuntimeException("There is no " + viewType + " type");
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // MatchDetail extends MatchOverview, so both kinds share one list and this subclass test
        // alone picks the layout.
        return matchOverviews.get(position) instanceof MatchDetail ? MATCH_DETAIL : MATCH_OVERVIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class mirrors the view type chosen in getItemViewType, so this test also
        // tells which kind of element sits at this position.
        if (holder instanceof RecentMatchesViewHolder) {
            // RecentMatchesViewHolder
            RecentMatchesViewHolder h = (RecentMatchesViewHolder) holder;

            String team = "";
            // Stays 0 if the searched account is not among the players, and mTeam is then left
            // untouched.
            int heroId = 0;

            MatchOverview matchOverview = matchOverviews.get(position);
            List<MatchOverviewPlayer> players = matchOverview.getPlayers();
            for (MatchOverviewPlayer player : players) {
                if (String.valueOf(player.getAccountId()).equals(searchId)) {
                    heroId = player.getHeroId();
                    // Slots below 5 are 天辉 with a green background, and every other slot is 夜魇
                    // with red. For example, slot 3 gives 天辉 and slot 130 gives 夜魇.
                    team = player.getPlayerSlot() < 5 ? "天辉" : "夜魇";
                    h.mTeam.setBackgroundResource(player.getPlayerSlot() < 5 ? R.color.green_700 : R.color.red_700);
                    h.mTeam.setText(team);
                    break;
                }
            }

            int lobbyType = matchOverview.getLobbyType();
            String lobbyTypeStr;

            // Codes not listed here, such as 6 or anything above 8, fall through to 未知模式.
            switch (lobbyType) {
                case 0:
                    lobbyTypeStr = "普通匹配";
                    break;
                case 1:
                    lobbyTypeStr = "练习赛";
                    break;
                case 2:
                    lobbyTypeStr = "锦标赛";
                    break;
                case 3:
                    lobbyTypeStr = "游戏向导";
                    break;
                case 4:
                    lobbyTypeStr = "对抗电脑";
                    break;
                case 5:
                    lobbyTypeStr = "队伍比赛";
                    break;
                case 7:
                    lobbyTypeStr = "天梯匹配";
                    break;
                case 8:
                    lobbyTypeStr = "单中模式";
                    break;
                default:
                    lobbyTypeStr = "未知模式";
            }
            h.mLobbyType.setText(lobbyTypeStr);

            // The hero list is re-read from MyUtil on every bind. If it throws IOException or
            // JSONException, the list stays empty and heroName stays "Unknown".
            MyUtil myUtils = new MyUtil();
            // 加载默认配置图片
            myUtils.initImageLoader(mContext);
            // 获取英雄名（英语）
            List<Hero> heroes = new ArrayList<>();
            String heroName = "Unknown";
            try {
                heroes = myUtils.initHeroes(mContext);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (Hero hero: heroes) {
                if (hero.getId() == heroId) {
                    heroName = hero.getName();
                    break;
                }
            }
            // ImageView加载图片
            if (!heroName.equals("Unknown")) {
                myUtils.setDrawableFromAsset(h.mHeroImage, "heroes/" + heroName + ".png");
            } else {
                // Fallback image for a hero id missing from the list, including heroId 0 when the
                // searched account was not found.
                myUtils.setDrawableFromAsset(h.mHeroImage, "heroes/" + "crystal_maiden_alt1.png");
            }

            long startTime = matchOverview.getStartTime();

            String startTimeStr = myUtils.transferLongToDate("yyyy-MM-dd HH:mm", startTime);
            h.mStartTime.setText(startTimeStr);

        } else if (holder instanceof MatchDetailsViewHolder) {
            // MatchDetailsViewHolder
            MatchDetailsViewHolder h = (MatchDetailsViewHolder) holder;

            String team = "";
            int heroId = 0;

            // This cast holds because a MatchDetailsViewHolder is only created for positions whose
            // element is a MatchDetail.
            MatchDetail matchDetail = (MatchDetail) matchOverviews.get(position);
            List<MatchDetailPlayer> players = matchDetail.getDetailPlayers();
            MatchDetailPlayer selectedPlayer = null;
            for (MatchDetailPlayer player : players) {
                // Same decimal-text match as the overview row. If nothing matches, heroId stays 0,
                // team stays empty and the level, KDA and damage texts below are left blank.
                if (String.valueOf(player.getAccountId()).equals(searchId)) {
                    selectedPlayer = player;
                    heroId = player.getHeroId();
                    team = player.getPlayerSlot() < 5 ? "天辉" : "夜魇";
                    break;
                }
            }
            // 胜利/失败
            if ((matchDetail.isRadiantWin() && team.equals("天辉"))
                    || (!matchDetail.isRadiantWin() && team.equals("夜魇"))) {
                // 胜利
                h.mIsWin.setTextColor(mContext.getResources().getColor(R.color.green_500));
                h.mIsWin.setText("胜利");
            } else {
                // 失败
                h.mIsWin.setTextColor(mContext.getResources().getColor(R.color.orange_500));
                // Also reached when team is empty, so a match without the searched account shows
                // as 失败.
                h.mIsWin.setText("失败");
            }

            // 英雄名 等级
            String heroLocalizedName = "";
            MyUtil myUtils = new MyUtil();
            // 加载默认配置图片
            myUtils.initImageLoader(mContext);
            // 获取英雄名（英语）
            List<Hero> heroes = new ArrayList<>();
            String heroName = "Unknown";
            try {
                heroes = myUtils.initHeroes(mContext);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (Hero hero: heroes) {
                if (hero.getId() == heroId) {
                    heroName = hero.getName();
                    heroLocalizedName = hero.getLocalizedName();
                    break;
                }
            }
            // Shows text such as "<localized name>：25级", or an empty string when no player
            // matched.
            h.mHeroNameAndLevel.setText(selectedPlayer == null ? "" : heroLocalizedName + "：" + selectedPlayer.getLevel() + "级");
            // Font size shrinks with the localized name's length. Fewer than 3 characters,
            // including the empty name, get 14dip, 3 to 4 get 11dip, and 5 or more get 10dip. A
            // 4-character name therefore gets 11.
            if (heroLocalizedName.length() < 3) {
                h.mHeroNameAndLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else if (heroLocalizedName.length() < 5) {
                h.mHeroNameAndLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            } else {
                h.mHeroNameAndLevel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            // KDA
            h.mKDA.setText(selectedPlayer == null ? "" : "KDA：" + selectedPlayer.getKDANumber() + " (" + selectedPlayer.getKill() + "/" + selectedPlayer.getDeath() + "/" + selectedPlayer.getAssist() + ")");
            // ImageView加载图片
            if (!heroName.equals("Unknown")) {
                myUtils.setDrawableFromAsset(h.mHeroImage, "heroes/" + heroName + ".png");
            } else {
                myUtils.setDrawableFromAsset(h.mHeroImage, "heroes/" + "crystal_maiden_alt1.png");
            }
            // 开始时间
            String startTimeStr = myUtils.transferLongToDate("yyyy-MM-dd HH:mm", matchDetail.getStartTime());
            h.mStartTime.setText(startTimeStr);
            // 比赛类型
            String matchTypeStr = myUtils.convertGameMode(matchDetail.getGameMode(), matchDetail);
            h.mMatchType.setText(matchTypeStr);

            // 伤害%：天辉或夜魇总（英雄）伤害
            double heroDamageSum = 0.0;
            // An empty team takes the else branch, so the dire total is used.
            if (team.equals("天辉")) {
                heroDamageSum = matchDetail.getTotalDamageRadiant();
            } else {
                heroDamageSum = matchDetail.getTotalDamageDire();
            }
            // Player damage as a share of their own team's hero damage. For example, 4500 of a
            // team total of 30000 gives 15.0.
            double damagePercent = selectedPlayer == null ? 0 : selectedPlayer.getHeroDamage() / heroDamageSum * 100;
            // String.format here uses the default locale, so the decimal separator can be a comma
            // in some locales.
            String damagePercentStr = String.format("%.1f", damagePercent);
            h.mDamagePercentage.setText(selectedPlayer == null ? "" : "伤害%：" + damagePercentStr + "%");

        } else if (holder instanceof RecentMatchesFooterViewHolder) {
            // RecentMatchesFooterViewHolder: nothing to bind
        }
    }

    @Override
    public int getItemCount() {
        // Exactly one row per list element, with no extra row added.
        return matchOverviews.size();
    }

    /**
     * Returns the live list rather than a copy; callers that change it need to call the
     * RecyclerView notify methods.
     */
    public List<MatchOverview> getData() {
        return matchOverviews;
    }

    /** 点击事件回调绑定 */
    public void setOnItemClickListener(MyItemClickListener listener) {
        // Only holders created after this call receive the listener, because the reference is
        // passed into each holder's constructor.
        this.mItemClickListener = listener;
    }
    public void setOnItemLongClickListener(MyItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }
}
