/*
 * Shows one match, received as the matchdetail extra: its start time, duration, winning side and
 * game mode fill the header, and a RecyclerView lists the players. The adapter is given two empty
 * profile lists up front. onCreate then sends one Steam player-summary request for the first five
 * players and one for the next five. Each response appends a PlayerProfile per returned player to
 * the radiant or dire list and notifies the adapter, and a failed request offers a retry of the
 * same player set.
 */
package com.welbetec.dota2matcheshistoryapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welbetec.dota2matcheshistoryapp.adapter.MatchDetailPlayersAdapter;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetail;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetailPlayer;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.util.MyUtil;
import com.welbetec.dota2matcheshistoryapp.util.NetworkUtils;
import com.welbetec.dota2matcheshistoryapp.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetailActivity extends AppCompatActivity {

    private String TAG = "MatchDetailActivity";
    private Context mContext;

    /**
     * Read from the launching intent in onCreate and dereferenced right away, so the extra must be
     * present; its player list is also what getProfiles splits into teams.
     */
    private MatchDetail matchDetail;
    private TextView mStartTime;
    private TextView mDuration;
    private TextView mIsWin;
    private TextView mMatchType;

    private RecyclerView mRecyclerView;
    /**
     * Created empty before the adapter and handed to it, then filled by getProfiles responses;
     * replacing either list instead of appending to it would leave the adapter showing the old
     * one.
     */
    private List<PlayerProfile> radiantProfiles;
    private List<PlayerProfile> direProfiles;
    private MatchDetailPlayersAdapter mAdapter;

    /**
     * Team markers passed through getProfiles to its response handler, which only tests for
     * RADIANT.
     */
    private int RADIANT = 1;
    private int DIRE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        mContext = MatchDetailActivity.this;

        //set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mStartTime = (TextView)findViewById(R.id.start_time);
        mDuration = (TextView)findViewById(R.id.duration);
        mIsWin = (TextView)findViewById(R.id.is_win);
        mMatchType = (TextView)findViewById(R.id.match_type);

        // RecentMatchActivity.onItemClick puts this under the same key, and only for rows that
        // already hold a MatchDetail.
        matchDetail = (MatchDetail)getIntent().getSerializableExtra("matchdetail");


        getSupportActionBar().setTitle("比赛编号：" + matchDetail.getMatchId());
        long startTime = matchDetail.getStartTime();
        MyUtil myUtil = new MyUtil();
        mStartTime.setText(myUtil.transferLongToDate("yyyy-MM-dd HH:mm", startTime));
        mDuration.setText(MyUtil.secToTime(matchDetail.getDuration()));
        // The winner label and its colour both come from isRadiantWin: green with one side's name
        // when true, red with the other when false.
        if(matchDetail.isRadiantWin()){
            mIsWin.setTextColor(getResources().getColor(R.color.green_700));
            mIsWin.setText("天辉");
        }else{
            mIsWin.setTextColor(getResources().getColor(R.color.red_700));
            mIsWin.setText("夜魇");
        }
        int gameType = matchDetail.getGameMode();
        mMatchType.setText(myUtil.convertGameMode(gameType, matchDetail));

        radiantProfiles = new ArrayList<PlayerProfile>();
        direProfiles = new ArrayList<PlayerProfile>();
        // The adapter starts with both profile lists empty and sees them grow as the two requests
        // below complete.
        mAdapter = new MatchDetailPlayersAdapter(mContext, matchDetail, radiantProfiles, direProfiles);

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        // Players 0–4 are sent as RADIANT and 5–9 as DIRE; a match of fewer than 10 players sends
        // what it has.
        int count = matchDetail.getDetailPlayers().size();
        // Example: 7 players give subList(0,5) and subList(5,7); 3 players give subList(0,3) and
        // the empty subList(3,3), which still sends a request with no ids. Both sublists are views
        // of the match's own player list.
        getProfiles(matchDetail.getDetailPlayers().subList(0,Math.min(5,count)), RADIANT);
        getProfiles(matchDetail.getDetailPlayers().subList(Math.min(5,count),Math.min(10,count)), DIRE);

    }

    /**
     * Builds one GetPlayerSummaries request for every player in list and, on success, adds one
     * PlayerProfile per returned player to the list chosen by team. list and team are captured so
     * the retry button can repeat the same request.
     */
    public void getProfiles(final List<MatchDetailPlayer> list, final int team){
        final NetworkUtils networkUtils = new NetworkUtils();

        String url = "https://api.steampowered.com/ISteamUser/GetPlayerSummaries/v0002/?key=YOUR_STEAM_API_KEY&steamids=";
        for(MatchDetailPlayer player : list){
            // convert the 32-bit account id to a 64-bit steam id
            String steamID = String.valueOf(76561197960265728L+player.getAccountId());
            // Each id is followed by a comma, so two players give steamids=A,B, with a trailing
            // comma, and an empty list leaves steamids= bare.
            url = url + steamID + ",";
        }

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // On a failed request a dialog offers a retry; pressing it while offline sends
                // nothing, and that team's profiles stay missing until a retry succeeds.
                new MaterialDialog.Builder(mContext)
                        .title("提示")
                        .content(R.string.network_unavailable)
                        .positiveText("重试")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                if(networkUtils.isNetworkConnected(mContext)){
                                    getProfiles(list, team);
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onResponse(String response) {
                try{
                    JSONObject ret_obj = new JSONObject(response);
                    // Expects response.players as an array; a missing key throws JSONException and
                    // reaches the catch below.
                    JSONArray playerArray = ret_obj.getJSONObject("response").getJSONArray("players");
                    for(int i = 0; i < playerArray.length(); i++){
                        // Profiles are added in the order the response lists them, which is not
                        // tied to the order of list.
                        JSONObject player = (JSONObject) playerArray.opt(i);
                        String steamId = player.getString("steamid");
                        // Reverses the offset added when the URL was built, giving back the 32-bit
                        // account id, which PlayerProfile stores as a string.
                        long accountID = Long.valueOf(steamId) - 76561197960265728L;
                        String avatar = player.getString("avatarmedium");
                        String avatarfull = player.getString("avatarfull");
                        String personaname = player.getString("personaname");
                        PlayerProfile profile = new PlayerProfile(accountID+"", personaname, avatar, avatarfull);
                        // Only RADIANT goes to the radiant list; any other team value goes to the
                        // dire list.
                        if(team == RADIANT) {
                            radiantProfiles.add(profile);
                        }else {
                            direProfiles.add(profile);
                        }
                        // Notifying inside the loop redraws after each profile; the call after the
                        // loop still runs when the response lists no players.
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter.notifyDataSetChanged();
                }catch(JSONException e){
                    // Profiles added before the failing entry stay in their list; only a notice is
                    // shown, with no retry.
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content(R.string.unavailable_json)
                            .positiveText("好的")
                            .show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_match_detail, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
