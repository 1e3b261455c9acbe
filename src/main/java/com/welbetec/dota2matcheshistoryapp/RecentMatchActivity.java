/*
 * Shows a player's recent matches, taken from the profile extra, as a paged list that loads more
 * as it scrolls. The inner MatchOverviewDataSource builds GetMatchHistory requests from the shared
 * hero filter, page size and start match id. It parses each reply into MatchOverview rows appended
 * to mMatchOverviewList and notifies the adapter, which holds that same list. Tapping a plain
 * overview row fetches its full detail and swaps it in at the same position; tapping a row already
 * holding a MatchDetail opens MatchDetailActivity with it. A circular floating menu offers a hero
 * filter dialog and a refresh, both of which restart from the first page.
 */
package com.welbetec.dota2matcheshistoryapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welbetec.dota2matcheshistoryapp.adapter.RecentMatchesAdapter;
import com.welbetec.dota2matcheshistoryapp.bean.Hero;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetail;
import com.welbetec.dota2matcheshistoryapp.bean.MatchOverview;
import com.welbetec.dota2matcheshistoryapp.bean.MatchOverviewPlayer;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemLongClickListener;
import com.welbetec.dota2matcheshistoryapp.util.MyUtil;
import com.welbetec.dota2matcheshistoryapp.util.NetworkUtils;
import com.welbetec.dota2matcheshistoryapp.util.OkHttpClientManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.squareup.okhttp.Request;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentMatchActivity extends AppCompatActivity
                                        implements  MyItemClickListener,
                                                    MyItemLongClickListener{

    private String TAG = "RecentMatchActivity";

    private Context mContext;
    private CircleImageView mCircleImageView;
    private FloatingActionButton fab;

    private UltimateRecyclerView mRecycleView;
    private RecentMatchesAdapter mAdapter;

    /**
     * Inner pager that sends the history and detail requests and writes into mMatchOverviewList,
     * the same list the adapter shows.
     */
    private MatchOverviewDataSource mSource;

    private PlayerProfile profile;
    private NetworkUtils networkUtils;

    private final int NOT_DETAIL_REQUESTED = 15;    //how many matches to load if short info
    private final int DETAIL_REQUESTED = 10;
    /**
     * Shared by the adapter and mSource; onCreate replaces it before the adapter is built, so both
     * work on that new instance.
     */
    private List<MatchOverview> mMatchOverviewList = new ArrayList<MatchOverview>();
    private FloatingActionMenu currentMenu;

    /**
     * Set true by the refresh paths and false by load-more, and read when a page arrives to decide
     * whether to scroll back to the top.
     */
    private boolean isRefresh = false;
    private int currentHeroId = 0;                  //if equals to 0, search all hero
    /**
     * Sent as matches_requested for every page; nothing in this class changes it from 15.
     */
    private int currentMatchesRequested = NOT_DETAIL_REQUESTED;
    /**
     * Sent as start_at_match_id: refresh resets it to 0, and loadMore sets it to one below the
     * last kept match id.
     */
    private long currentStartAtId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_match);
        mContext = RecentMatchActivity.this;

        Intent intent = this.getIntent();
        // The profile extra must be present, since its name, avatar and id are used immediately
        // below.
        profile = (PlayerProfile) intent.getSerializableExtra("profile");
        networkUtils = new NetworkUtils();


        //set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must happen before the adapter is given the list: the data source always writes through
        // this field, while the adapter keeps the instance it received.
        mMatchOverviewList =  new ArrayList<MatchOverview>();

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(profile.getPersonaName());

        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.half_transparent_indigo_a400)));
        mCircleImageView = (CircleImageView)findViewById(R.id.profile_image);

        buildRoundMenu();
        OkHttpClientManager.getDisplayImageDelegate().displayImage(mCircleImageView, profile.getAvatarFull());

        mSource = new MatchOverviewDataSource(mContext, profile.getid());
        mRecycleView = (UltimateRecyclerView)findViewById(R.id.recyclerView);
        // Load-more starts enabled; each response turns it back on while results_remaining is
        // above 0, and hasMore stops it at 0.
        mRecycleView.enableLoadmore();

        mAdapter = new RecentMatchesAdapter(mContext, mMatchOverviewList, profile.getid());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mRecycleView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                try{
                    // Clearing isRefresh keeps the list where it is when the next page lands;
                    // loadMore itself sends nothing once hasMore is false.
                    isRefresh = false;
                    mSource.loadMore();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        try {
            // The first page is loaded as a refresh, so the list is scrolled to its top when it
            // arrives.
            isRefresh = true;
            mSource.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recent_match, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A row still holding a plain overview is upgraded in place by a detail request, so the
        // first tap loads and a later tap on the same row opens the detail screen. MatchDetail is
        // a subtype of MatchOverview, since the list stores both.
        if(!(mMatchOverviewList.get(position) instanceof  MatchDetail)) {
            mSource.loadMatchDetail(mMatchOverviewList.get(position).getMatchId(), position);
        }else{
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // MatchDetailActivity reads this key back with getSerializableExtra.
            bundle.putSerializable("matchdetail", mMatchOverviewList.get(position));
            intent.putExtras(bundle);
            intent.setClass(mContext, MatchDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    public class MatchOverviewDataSource{

        private String searchId;
        private Context mContext;
        private String TAG = "MatchOverviewDataSource";
        /**
         * Starts at 1 so hasMore is true before the first response; each response overwrites it
         * with results_remaining.
         */
        private int remainingResult = 1;

        public MatchOverviewDataSource(Context mContext, String id){
            this.mContext = mContext;
            this.searchId = id;
        }

        /**
         * Clears every row and notifies the removal before the request goes out, so old rows
         * vanish at once; resetting currentStartAtId also makes pages still in flight for other
         * start ids drop themselves.
         */
        public void refresh() throws Exception{
            currentStartAtId = 0;
            int size = mMatchOverviewList.size();
            mMatchOverviewList.clear();
            mAdapter.notifyItemRangeRemoved(0, size);
            loadMatchOverviews();
        }

        /**
         * Removes the last row, then continues one below the new last match id. Example: ids 100,
         * 90, 80 become 100, 90 with start 89, so 80 comes back as part of the next page. Needs at
         * least two rows when called.
         */
        public void loadMore() throws Exception{
            if(hasMore()){
                mMatchOverviewList.remove(mMatchOverviewList.size()-1);
                mAdapter.notifyItemRemoved(mMatchOverviewList.size());
                currentStartAtId = mMatchOverviewList.get(mMatchOverviewList.size()-1).getMatchId() - 1;
                loadMatchOverviews();
            }
        }

        /**
         * Reads the current hero filter, page size and start id at call time. Example: hero 0, 15
         * requested, start 0 gives &hero_id=0&matches_requested=15&start_at_match_id=0 after the
         * account id.
         */
        private void loadMatchOverviews(){
            String url = "https://api.steampowered.com/IDOTA2Match_570/GetMatchHistory/v0001/?key=YOUR_STEAM_API_KEY&account_id=" + searchId;
            url += "&hero_id=" + currentHeroId;
            url += "&matches_requested=" + currentMatchesRequested;
            url += "&start_at_match_id=" + currentStartAtId;
            final NetworkUtils networkUtils = new NetworkUtils();
            final MyUtil myUtil = new MyUtil();

            // Row count before this page, used as the start of the inserted range; after loadMore
            // it already excludes the removed last row.
            final int overviewBefore = mMatchOverviewList.size();
            // A refresh before this page arrives resets currentStartAtId; the page is then dropped.
            final long startAtId = currentStartAtId;

            OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // autoDismiss(false) keeps this dialog open while offline; it closes only when
                    // a retry is sent.
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content(R.string.network_unavailable)
                            .positiveText("重试")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    if(networkUtils.isNetworkConnected(mContext)){
                                        dialog.dismiss();
                                        // The retry rebuilds the URL and the captured values from
                                        // the current fields, so it follows any filter or refresh
                                        // set since the failure.
                                        loadMatchOverviews();
                                    }
                                }
                            })
                            .autoDismiss(false)
                            .show();
                }

                @Override
                public void onResponse(String response) {
                    if(startAtId != currentStartAtId) return;
                    try {
                        JSONObject ret_obj = new JSONObject(response);
                        JSONArray data = ret_obj.getJSONObject("result").getJSONArray("matches");

                        // results_remaining drives both hasMore and whether the view keeps
                        // offering load-more. disableLoadmore would need the library's own
                        // adapter type, so at 0 hasMore alone stops it.
                        remainingResult = ret_obj.getJSONObject("result").getInt("results_remaining");
                        if(remainingResult != 0){
                            mRecycleView.reenableLoadmore();
                        }

                        // Each match becomes a MatchOverview holding its id, start time, lobby
                        // type and one MatchOverviewPlayer per listed player.
                        for(int i = 0; i < data.length(); i++){
                            List<MatchOverviewPlayer> matchOverviewPlayerList =
                                    new ArrayList<MatchOverviewPlayer>();
                            JSONObject matchJson = (JSONObject)data.opt(i);
                            long matchID = matchJson.getLong("match_id");
                            long startTime = matchJson.getLong("start_time");
                            int lobbyType = matchJson.getInt("lobby_type");

                            JSONArray playersArray = matchJson.getJSONArray("players");
                            for(int j = 0; j < playersArray.length(); j++){
                                JSONObject playerJson = (JSONObject) playersArray.opt(j);
                                long accountId = playerJson.getLong("account_id");
                                int playerSlot = playerJson.getInt("player_slot");
                                int heroId = playerJson.getInt("hero_id");

                                MatchOverviewPlayer matchOverviewPlayer =
                                        new MatchOverviewPlayer(accountId, playerSlot, heroId);
                                matchOverviewPlayerList.add(matchOverviewPlayer);
                            }
                            MatchOverview matchOverview = new MatchOverview(matchID, startTime, lobbyType,
                                    matchOverviewPlayerList);
                            mMatchOverviewList.add(matchOverview);

                        }
                    }catch (JSONException e) {
                        // Matches parsed before the bad entry stay in the list and are still
                        // announced as inserted below.
                        new MaterialDialog.Builder(mContext)
                                .title("提示")
                                .content(R.string.unavailable_json)
                                .positiveText("好的")
                                .show();
                    }

                    // The check is on the whole list, so it fires only when no rows exist at all,
                    // such as a first page with no matches.
                    if (mMatchOverviewList.isEmpty()) {
                        myUtil.makeMaterialDialog(mContext, "提示", R.string.did_not_play_this_hero,
                                                   "好的", null);
                    }

                    // Example: loadMore leaves 14 rows, a page of 15 arrives and the list reaches
                    // 29, so rows 14 to 28 are announced as inserted.
                    mAdapter.notifyItemRangeInserted(overviewBefore, mMatchOverviewList.size() - overviewBefore);
                    // Only refresh paths scroll to the top; load-more leaves the position alone.
                    if(isRefresh) mRecycleView.scrollVerticallyToPosition(0);

                }

            });
        }

        /**
         * True until a response reports zero results_remaining; after that loadMore returns
         * without a request.
         */
        public boolean hasMore(){
            return remainingResult > 0;
        }

        /**
         * Fetches one match's full detail and puts it at position. A null result leaves the
         * overview in place and only redraws that row. A row that a refresh has since emptied or
         * given another match is left alone.
         */
        public void loadMatchDetail(long matchID, final int position){
            final NetworkUtils networkUtils = new NetworkUtils();
            final MyUtil myUtil = new MyUtil();

            final String url = "https://api.steampowered.com/IDOTA2Match_570/GetMatchDetails/V001/?key=YOUR_STEAM_API_KEY&match_id=" + matchID;

            OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content(R.string.network_unavailable)
                            .positiveText("重试")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    if(networkUtils.isNetworkConnected(mContext)){
                                        // Retries with the same match id and row, and the row
                                        // check in onResponse still applies to the retried reply.
                                        loadMatchDetail(matchID, position);
                                    }
                                }
                            })
                            .show();
                }

                @Override
                public void onResponse(String response) {
                    if(position >= mMatchOverviewList.size()
                            || mMatchOverviewList.get(position).getMatchId() != matchID) return;
                    // The parse result may be null and is checked below.
                    MatchDetail matchDetail = myUtil.jsonConvertToMatchDetail(response);
                    if(matchDetail != null) {
                        // Removing and inserting at the same index keeps every other row's
                        // position, so only this row needs redrawing.
                        mMatchOverviewList.remove(position);
                        mMatchOverviewList.add(position, matchDetail);
                    }
                    mAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Builds two sub-buttons, search and refresh, from one reused builder and attaches them as a
     * circular menu to the floating action button. Search opens the hero filter; refresh reloads
     * from the first page.
     */
    public void buildRoundMenu(){
        int blueSubActionButtonSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int blueSubActionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);

        SubActionButton.Builder subActionButtonBuilder = new SubActionButton.Builder(this);
        subActionButtonBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_action_blue_selector));

        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blueSubActionButtonContentMargin, blueSubActionButtonContentMargin,
                blueSubActionButtonContentMargin, blueSubActionButtonContentMargin);
        subActionButtonBuilder.setLayoutParams(blueContentParams);

        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize);
        subActionButtonBuilder.setLayoutParams(blueParams);

        subActionButtonBuilder.setTheme(SubActionButton.THEME_DARKER);

        ImageView searchIcon = new ImageView(this);
        ImageView refreshIcon = new ImageView(this);
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white_36dp ));
        refreshIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_refresh_white_36dp));


        // Each build call uses the content view set just before it, so the two buttons get their
        // own icons.
        SubActionButton searchButton = subActionButtonBuilder.setContentView(searchIcon, blueContentParams).build();
        SubActionButton refreshButton = subActionButtonBuilder.setContentView(refreshIcon, blueContentParams).build();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHeroDialog();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    isRefresh = true;
                    mSource.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The sub-buttons are spread between the start angle -160 and the end angle -110 around
        // the floating action button.
        new FloatingActionMenu.Builder(this)
                .addSubActionView(searchButton)
                .addSubActionView(refreshButton)
                .setStartAngle(-160)
                .setEndAngle(-110)
                .attachTo(fab)
                .build();



    }

    /**
     * Lists a fixed first entry that stands for hero id 0, followed by each hero's localized name.
     * A pick sets currentHeroId and refreshes, so the history restarts under the new filter.
     */
    public void selectHeroDialog(){
        final MyUtil myUtils = new MyUtil();
        List<Hero> heroList = null;
        try {
            // heroList stays null if loading fails, and the loop below needs it non-null.
            heroList = myUtils.initHeroes(this);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //initial select item list
        List<String> nameList = new ArrayList<String>();
        nameList.add("所有英雄");
        for(Hero hero : heroList){
            nameList.add(hero.getLocalizedName());
        }

        String[] nameArray = nameList.toArray(new String[nameList.size()]);
        final List<Hero> finalHeroList = heroList;
        new MaterialDialog.Builder(this)
                .title(R.string.choose_hero)
                .items(nameArray)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // The fixed first entry sets hero id 0 and empties the list, so the name
                        // loop below matches nothing and the 0 stands.
                        if(text.equals("所有英雄")){
                            currentHeroId = 0;
                            finalHeroList.clear();
                        }
                        // The first hero whose localized name equals the picked text wins; text
                        // that matches no hero leaves the previous filter in place.
                        for(Hero hero:finalHeroList){
                            if(hero.getLocalizedName().equals(text)){
                                currentHeroId = hero.getId();
                                break;
                            }
                        }
                        try {
                            // Every pick refreshes, even one that left the filter unchanged.
                            isRefresh = true;
                            mSource.refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }
}
