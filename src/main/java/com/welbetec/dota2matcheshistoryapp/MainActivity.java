/*
 * Lets the user type a Dota 2 account ID, looks it up through the Steam Web API, and keeps the
 * searched players in a local SQLite table shown in a RecyclerView. A text watcher waits for 2 s
 * without typing and then calls getPlayerHistory. That method checks the account's match history
 * and, on success, calls getPlayerSummaries, which builds a PlayerProfile and either inserts it
 * or, through isProfileExist, updates the stored row. The list profiles is shared by the adapter
 * and the database methods, so each table write is mirrored in that list with the matching adapter
 * notification. Tapping an item refreshes it and opens RecentMatchActivity; long-pressing offers
 * to delete it.
 */
package com.welbetec.dota2matcheshistoryapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welbetec.dota2matcheshistoryapp.adapter.ProfileAdapter;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.customview.ClearEditText;
import com.welbetec.dota2matcheshistoryapp.database.Dota2SearchDBHelper;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemClickListener;
import com.welbetec.dota2matcheshistoryapp.listener.MyItemLongClickListener;
import com.welbetec.dota2matcheshistoryapp.service.NetworkStateService;
import com.welbetec.dota2matcheshistoryapp.util.MyUtil;
import com.welbetec.dota2matcheshistoryapp.util.NetworkUtils;
import com.welbetec.dota2matcheshistoryapp.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item click and long-click listener for its own ProfileAdapter, so both callbacks
 * index into the same profiles list the adapter shows.
 */
public class MainActivity extends AppCompatActivity
        implements MyItemClickListener,MyItemLongClickListener{
    /**
     * Set to this in onCreate before any database helper is built; loadProfilesFromDatabase and
     * the other table methods read it.
     */
    private Context mContext;
    private ClearEditText mEditText;
    private TextView mIdTips;
    private TextView mEmptyTextView;
    private TextInputLayout txtLayout;
    private RecyclerView mRecycleView;
    private RelativeLayout mProfileItem;
    private RelativeLayout mHistoryCard;
    private ProfileAdapter mAdapter;
    /**
     * Shared by the text watcher, the delayed search task and getPlayerHistory; the delayed task
     * reads whatever value the latest edit left here.
     */
    private String searchId;
    private String TAG="MainActivity";
    /**
     * Request tags passed to getAsyn, so onDestroy can cancel every pending request of each lookup
     * kind.
     */
    private String PROFILE_SEARCH="profile search";
    private String MATCH_HISTORY_SEARCH="match history search";
    /**
     * The same list object backs the adapter, and every insert, delete, clear and update below
     * edits it in place and then notifies mAdapter at the matching index.
     */
    private List <PlayerProfile>profiles;
    /**
     * The search most recently posted to mEditText; afterTextChanged removes it before posting a
     * new one.
     */
    private Runnable mTask;
    private TextView mClearHistory;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mTask starts as a no-op task so the first afterTextChanged can remove it without a null
        // check.
        mTask=new Runnable() {
            @Override
            public void run() {

            }
        };
        mContext=this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

        // Started here and stopped in onDestroy, so the service runs for as long as this activity
        // exists.
        Intent intent = new Intent(mContext, NetworkStateService.class);
        startService(intent);
        // The adapter built at the end of onCreate holds this list, so it may only be changed in
        // place, never reassigned.
        profiles=loadProfilesFromDatabase();

        // The drawer is opened from the toolbar home button in onOptionsItemSelected.
        mDrawerLayout=(DrawerLayout)findViewById(R.id.dl_main_drawer);
        NavigationView navigationView=(NavigationView)findViewById(R.id.nv_main_navigation);
        if(navigationView!=null)
        {
            setupDrawerContent(navigationView);
        }

        txtLayout=(TextInputLayout)findViewById(R.id.txtlayout);
        txtLayout.setErrorEnabled(true);
        txtLayout.setError("");
        mEmptyTextView=(TextView)findViewById(R.id.empty_tv);
        mEmptyTextView.requestFocus();

        // Lookups come only from this field's text watcher; no search button is wired up.
        mEditText=(ClearEditText) findViewById(R.id.edittext);
        mIdTips=(TextView)findViewById(R.id.id_tips);
        mIdTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtil myUtil=new MyUtil();
                myUtil.makeMaterialDialog(mContext, "提示", R.string.id_tips, "好的", null);
            }
        });
        mHistoryCard=(RelativeLayout)findViewById(R.id.history_card);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This removes the search queued by the previous edit, so only an edit followed by
                // 2 s without typing starts a lookup.
                mEditText.removeCallbacks(mTask);
                searchId=mEditText.getText().toString();
                // Example: "1234567" (7 characters) sets the error text, while "12345678" (8
                // characters) clears it; the delayed search is posted either way and filters by
                // length itself.
                if(searchId.length()>=8&&searchId.length()<=10)
                {
                    txtLayout.setError("");
                }
                else
                {
                    txtLayout.setError("ID长度应为8位或9位");
                }
                // search 2 seconds after the last edit
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, 2000 ms after the edit, and reads
                        // searchId as it is then. The 8 to 10 range must match the check in
                        // afterTextChanged above.
                        if(searchId.length()>7&&searchId.length()<11)
                          getPlayerHistory();
                    }
                };
                // Storing the new task is what lets the next edit cancel it; without this only the
                // first no-op task would ever be removed, and each edit would run its own search.
                mTask=task;
                mEditText.postDelayed(task, 2000);
            }
        });

        mClearHistory=(TextView)findViewById(R.id.clear_history);
        mClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearProfiles();
            }
        });

        mRecycleView=(RecyclerView)findViewById(R.id.recycler_view);

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is built last, after profiles has been loaded, and this activity registers
        // itself for both click kinds.
        mAdapter=new ProfileAdapter(profiles);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecycleView.setAdapter(mAdapter);


    }
    @Override
    protected void onDestroy(){
        // Cancels the requests started with these two tags, so pending responses for either lookup
        // are dropped when the activity goes away.
        OkHttpClientManager.cancelTag(PROFILE_SEARCH);
        OkHttpClientManager.cancelTag(MATCH_HISTORY_SEARCH);
        super.onDestroy();
        Intent intent = new Intent(mContext, NetworkStateService.class);
        stopService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    /**
     * The home button shows the menu icon set in onCreate and opens the navigation drawer from the
     * start edge; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId())
        {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * The dialog helper is created once per listener and reused for every drawer selection. The
     * listener returns true for every item, including ids it does not handle.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    MyUtil myUtil=new MyUtil();
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        int id=menuItem.getItemId();
                        switch(id)
                        {
                            case R.id.intro:
                                myUtil.makeMaterialDialog(mContext,"简介",R.string.intro,"好的",null);
                                break;
                            case R.id.about:
                                myUtil.makeMaterialDialog(mContext,"关于",R.string.about,"好的",null);
                                break;
                            // Quit asks for confirmation, then finishes the activity and ends the
                            // process with System.exit(0), as the back key does in onKeyDown.
                            case R.id.quit:
                                new MaterialDialog.Builder(mContext)
                                        .title("提示")
                                        .content("你确定要退出吗？")
                                        .positiveText("退出")
                                        .negativeText("返回")
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                finish();
                                                System.exit(0);
                                            }
                                        })
                                        .show();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                }
        );
    }


    /**
     * Re-reads the text rather than trusting searchId, because this can also be reached from the
     * retry dialog after the field has changed. The match-history call only serves as a check:
     * status 1 means the account can be looked up, and the profile is then fetched separately.
     */
    private void getPlayerHistory() {
        searchId=mEditText.getText().toString();
        final MyUtil myUtil=new MyUtil();
        final NetworkUtils networkUtils=new NetworkUtils();
        // When offline, no request is made and only the network error dialog is shown.
        if(networkUtils.isNetworkConnected(mContext))
        {
            String url="https://api.steampowered.com/IDOTA2Match_570/GetMatchHistory/v0001/?" +
                    "key=YOUR_STEAM_API_KEY&account_id="+searchId;
            OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    // Retry rechecks the connection first; if the network is still down, the
                    // dialog closes and nothing else happens.
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content(R.string.network_unavailable)
                            .positiveText("重试")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    if(networkUtils.isNetworkConnected(mContext))
                                        getPlayerHistory();
                                }
                            })
                            .show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonObject = jsonObject.getJSONObject("result");
                        // getInt throws JSONException when result or status is missing, which
                        // leads to the invalid-JSON dialog below rather than the invalid-ID one.
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            getPlayerSummaries(searchId);
                        }
                        else {
                            myUtil.makeMaterialDialog(mContext, "提示", R.string.unavailable_id, "好的", null);
                        }
                    } catch (JSONException e) {
                        new MaterialDialog.Builder(mContext)
                                .title("提示")
                                .content(R.string.unavailable_json)
                                .positiveText("好的")
                                .show();
                    }
                }
            },MATCH_HISTORY_SEARCH);
        }else{
            myUtil.buildNetworkErrorDialog(mContext);
        }
    }
    /**
     * searchId must be all digits because Long.valueOf parses it as a number. This is the only
     * place a profile row is created or refreshed, and it is also reached from onItemClick for
     * items already in the list.
     */
    private void getPlayerSummaries(final String searchId){
        // 32-bit account ID to 64-bit SteamID
        long steamId=Long.valueOf(searchId)+76561197960265728L;
        String url="https://api.steampowered.com/ISteamUser/GetPlayerSummaries/v0002/?" +
                "key=YOUR_STEAM_API_KEY&steamids="+steamId;
        final NetworkUtils networkUtils=new NetworkUtils();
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
                                // As in getPlayerHistory, retry runs only if the connection is
                                // back, and it repeats the lookup with the same ID.
                                if(networkUtils.isNetworkConnected(mContext))
                                    getPlayerSummaries(searchId);
                            }
                        })
                        .show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("response");
                    JSONArray jsonArray = jsonObject.getJSONArray("players");
                    // Only the first player is read. An empty players array makes getJSONObject(0)
                    // throw JSONException, which shows the invalid-JSON dialog.
                    jsonObject = jsonArray.getJSONObject(0);
                    String avatar=jsonObject.getString("avatarmedium");
                    String avatarfull=jsonObject.getString("avatarfull");
                    String personaName=jsonObject.getString("personaname");
                    PlayerProfile profile=new PlayerProfile(searchId,personaName,avatar,avatarfull);
                    // isProfileExist also updates the stored row and moves the item to the top
                    // when the ID is already stored, so each response ends in exactly one insert
                    // or one update.
                    if(!isProfileExist(profile)){
                        insertProfile(profile);
                    }
                    // After a successful lookup, focus leaves the text field and the soft keyboard
                    // is hidden so the updated list is visible.
                    mEditText.clearFocus();
                    InputMethodManager imm=
                            (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mRecycleView.requestFocus();
                } catch (JSONException e) {
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content(R.string.unavailable_json)
                            .positiveText("好的")
                            .show();
                }
            }
        },PROFILE_SEARCH);
    }

    /**
     * Every back-key press shows the quit confirmation. The method returns false for every key and
     * never calls super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            new MaterialDialog.Builder(mContext)
                    .title("提示")
                    .content("你确定要退出吗？")
                    .positiveText("退出")
                    .negativeText("返回")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finish();
                            System.exit(0);
                        }
                    })
                    .show();
        }
        return false;
    }
    /**
     * Uses mContext, so it must run after mContext is set, as it does in onCreate. Only rows
     * marked searched "true" are loaded, newest first, which matches insertProfile and
     * updateProfile placing new or refreshed items at index 0.
     */
    public List<PlayerProfile> loadProfilesFromDatabase(){
        List<PlayerProfile>returnProfiles=new ArrayList<>();
        Dota2SearchDBHelper dbHelper=new Dota2SearchDBHelper(mContext, "dota2search_db", null, 1);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        // last_edit_time is stored as "yyyy-MM-dd HH:mm:ss" text, which sorts alphabetically in
        // time order, so ordering the strings descending puts the latest edit first.
        String sql="select * from profile where searched=\"true\" order by last_edit_time desc;";
        Cursor cursor=db.rawQuery(sql, null);
        while(cursor.moveToNext()){
            String id=cursor.getString(cursor.getColumnIndex("id"));
            String personaname=cursor.getString(cursor.getColumnIndex("personaname"));
            String avatar=cursor.getString(cursor.getColumnIndex("avatar"));
            String avatarfull=cursor.getString(cursor.getColumnIndex("avatarfull"));
            PlayerProfile profile=new PlayerProfile(id,personaname,avatar,avatarfull);
            returnProfiles.add(profile);
        }
        cursor.close();
        db.close();
        return returnProfiles;
    }
    /**
     * Writes the row with searched "true" and the current time, then places the item at index 0.
     * This keeps the list in the same order loadProfilesFromDatabase would return it.
     */
    public void insertProfile(PlayerProfile profile){
        Dota2SearchDBHelper dbHelper=new Dota2SearchDBHelper(mContext, "dota2search_db", null, 1);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("id",profile.getid());
        cv.put("personaname", profile.getPersonaName());
        cv.put("avatar",profile.getAvatar());
        cv.put("avatarfull",profile.getAvatarFull());
        cv.put("searched","true");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = df.format(new Date());
        cv.put("last_edit_time",currentTime);
        db.insert("profile", null, cv);
        db.close();
        profiles.add(0, profile);
        mAdapter.notifyItemInserted(0);
        // Scrolling to position 0 keeps the newly added item in view.
        mRecycleView.scrollToPosition(0);
    }
    /**
     * position must be the index of profile in profiles. The list removal matches by object, but
     * the adapter is told about position, so a mismatch would animate the wrong row.
     */
    public void deleteProfile(PlayerProfile profile,int position){
        Dota2SearchDBHelper dbHelper=new Dota2SearchDBHelper(mContext, "dota2search_db", null, 1);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        String whereClauses="id=?";
        String[] whereArgs={profile.getid()};
        db.delete("profile",whereClauses, whereArgs);
        profiles.remove(profile);
        mAdapter.notifyItemRemoved(position);
    }
    /**
     * Deletes every row in the table, not only those marked as searched.
     */
    public void clearProfiles(){
        Dota2SearchDBHelper dbHelper=new Dota2SearchDBHelper(mContext, "dota2search_db", null, 1);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        db.execSQL("delete from profile;");
        Toast.makeText(mContext,"成功清除搜索历史",Toast.LENGTH_SHORT).show();
        // The size is read before clear(); afterwards it would be 0. Example: with 5 items,
        // notifyItemRangeRemoved(0, 5) is sent.
        int count=profiles.size();
        profiles.clear();
        mAdapter.notifyItemRangeRemoved(0, count);
    }
    /**
     * Rewrites the stored fields and timestamp for the row with this ID, then moves the matching
     * list item to the top with the new data. If no list item has that ID, only the database row
     * changes.
     */
    public void updateProfile(PlayerProfile profile)
    {
        Dota2SearchDBHelper dbHelper=new Dota2SearchDBHelper(mContext, "dota2search_db", null, 1);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("personaname", profile.getPersonaName());
        cv.put("avatar", profile.getAvatar());
        cv.put("avatarfull", profile.getAvatarFull());
        cv.put("searched", "true");

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = df.format(new Date());

        cv.put("last_edit_time",currentTime);
        String whereClause="id=?";
        String[] whereArgs={profile.getid()};
        db.update("profile", cv, whereClause, whereArgs);

        // position counts the items passed, so when the match is found it equals that item's index
        // for notifyItemRemoved.
        int position=0;
        for(PlayerProfile p : profiles)
        {
            if(p.getid().equals(profile.getid()))
            {
                String id=p.getid();
                String personaName=profile.getPersonaName();
                String avatar=profile.getAvatar();
                String avatarfull=profile.getAvatarFull();
                PlayerProfile uProfile= new PlayerProfile(id,personaName,avatar,avatarfull);
                profiles.remove(p);
                mAdapter.notifyItemRemoved(position);
                profiles.add(0, uProfile);
                mAdapter.notifyItemInserted(0);
                mRecycleView.scrollToPosition(0);
                // The break is required: profiles was just changed during the for-each loop, and
                // continuing the iteration would throw ConcurrentModificationException.
                break;
            }
            position++;
        }
    }
    /**
     * Scans every row for an equal ID. On a match it calls updateProfile as a side effect before
     * returning true, so callers must not update again.
     */
    public boolean isProfileExist(PlayerProfile profile){
        boolean result=false;
        Dota2SearchDBHelper dbHelper=new Dota2SearchDBHelper(mContext, "dota2search_db", null, 1);
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        String sql="select * from profile;";
        Cursor cursor=db.rawQuery(sql, null);
        while(cursor.moveToNext()){
            String id=cursor.getString(cursor.getColumnIndex("id"));
            if(id.equals(profile.getid())){
                updateProfile(profile);
                result=true;
                break;
            }
        }
        cursor.close();
        return result;
    }
    /**
     * PlayerProfile is passed as a Serializable extra under the key "profile", so the receiving
     * activity must read it with that key.
     */
    public void startRecentMatchActivity(final PlayerProfile profile)
    {
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putSerializable("profile",profile);
        intent.putExtras(bundle);
        intent.setClass(mContext, RecentMatchActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh summary lookup, which later updates the row and moves this item to the top,
     * then opens the match screen at once with the profile object as it was at the tapped
     * position.
     */
    @Override
    public void onItemClick(View view, int position) {
        PlayerProfile profile=profiles.get(position);
        getPlayerSummaries(profile.getid());
        startRecentMatchActivity(profiles.get(position));
    }
    @Override
    public void onItemLongClick(View view, final int position) {
        // Nothing is deleted unless the user confirms.
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("你确定要删除这个历史记录吗？")
                .positiveText("确定")
                .negativeText("返回")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // position is the index captured when the long click happened.
                        deleteProfile(profiles.get(position),position);
                    }
                })
                .show();
    }
}
