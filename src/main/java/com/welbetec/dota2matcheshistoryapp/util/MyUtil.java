/*
 * Helpers shared by the screens. They read the heroes.json and items.json assets into lists, turn
 * a GetMatchDetails JSON answer into a MatchDetail, format Steam times, durations and game modes,
 * show Material dialogs, and display asset images through the Universal Image Loader singleton.
 * setDrawableFromAsset relies on that singleton having been set up by initImageLoader. The
 * instance methods keep no fields of their own; GAME_MODES and the loader singleton are the only
 * shared state.
 */
package com.welbetec.dota2matcheshistoryapp.util;

import android.content.Context;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welbetec.dota2matcheshistoryapp.R;
import com.welbetec.dota2matcheshistoryapp.bean.Hero;
import com.welbetec.dota2matcheshistoryapp.bean.Item;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetail;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetailPlayer;
import com.welbetec.dota2matcheshistoryapp.bean.MatchOverviewPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUtil {
    /**
     * The Chinese names of the game modes, indexed by the game_mode of GetMatchDetails.
     */
    private static final String[] GAME_MODES = {"无", "全英雄选择", "队长模式", "随机征召", "单一征召", "全体随机",
            "新手模式", "夜魇暗潮", "反队长模式", "贪魔节", "教学模式", "中路模式", "最少使用", "新手英雄池",
            "大赛本匹配", "自定义游戏", "队长征召", "平衡征召", "技能征召", "活动模式", "全体随机死亡竞赛",
            "1v1中路", "全阵营选择", "加速模式"};

    /**
     * Shows a dialog with one button; callback may be null.
     */
    public void makeMaterialDialog(Context context, String title, int contentRes, String positiveText,
                                   MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(contentRes)
                .positiveText(positiveText);
        // The callback is attached only when one is given, so the builder never receives a null
        // callback.
        if (callback != null) {
            builder.callback(callback);
        }
        builder.show();
    }

    public void buildNetworkErrorDialog(Context context) {
        // No callback is given, so the button only does what the dialog does by itself.
        makeMaterialDialog(context, "网络错误", R.string.network_unavailable, "好的", null);
    }

    public List<Hero> initHeroes(Context context) throws IOException, JSONException {
        // A missing asset throws IOException, and a missing key or wrong type in any hero throws
        // JSONException. In both cases the caller gets the exception, never a partial list. Heroes
        // keep the order of the file.
        JSONArray array = new JSONObject(readAsset(context, "heroes.json")).getJSONArray("heroes");
        List<Hero> heroes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject hero = array.getJSONObject(i);
            heroes.add(new Hero(hero.getInt("id"), hero.getString("name"), hero.getString("localized_name")));
        }
        return heroes;
    }

    /**
     * The items of items.json; each name keeps its "item_" prefix.
     */
    public List<Item> initItems(Context context) throws IOException, JSONException {
        JSONArray array = new JSONObject(readAsset(context, "items.json")).getJSONArray("items");
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // recipe is read as an int: only 1 becomes true, and any other number becomes false.
            items.add(new Item(item.getString("name"), item.getInt("id"), item.getInt("recipe") == 1,
                    item.getString("localized_name")));
        }
        return items;
    }

    private String readAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // n is the number of bytes that read actually filled, so only those bytes are copied.
            // The loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded once, after the whole file is read, so a multi-byte UTF-8
            // character split across two 4096-byte chunks still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed in finally, so a failed read also releases the asset.
            in.close();
        }
    }

    /**
     * The MatchDetail of a GetMatchDetails answer, or null when the answer holds no match.
     */
    public MatchDetail jsonConvertToMatchDetail(String response) {
        try {
            // A JSONException from any step makes the whole result null: a missing result or
            // players, any missing player key, or a non-boolean radiant_win. No partly filled
            // MatchDetail is ever returned.
            JSONObject result = new JSONObject(response).getJSONObject("result");
            JSONArray playersArray = result.getJSONArray("players");
            List<MatchOverviewPlayer> overviewPlayers = new ArrayList<>();
            List<MatchDetailPlayer> detailPlayers = new ArrayList<>();
            for (int i = 0; i < playersArray.length(); i++) {
                JSONObject p = playersArray.getJSONObject(i);
                // Slots item_0 to item_5 fill indexes 0 to 5, the same six that getItem_0 to
                // getItem_5 read.
                int[] items = new int[6];
                for (int j = 0; j < items.length; j++) {
                    items[j] = p.getInt("item_" + j);
                }
                MatchDetailPlayer player = new MatchDetailPlayer(p.getLong("account_id"),
                        p.getInt("player_slot"), p.getInt("hero_id"), items, p.getInt("kills"),
                        p.getInt("deaths"), p.getInt("assists"), p.getInt("last_hits"), p.getInt("denies"),
                        p.getInt("gold_per_min"), p.getInt("xp_per_min"), p.getInt("level"),
                        p.getInt("hero_damage"), p.getInt("tower_damage"), p.getInt("hero_healing"));
                // The same object goes into both lists, so the overview list and the detail list
                // share player instances in the same order.
                overviewPlayers.add(player);
                detailPlayers.add(player);
            }
            return new MatchDetail(result.getLong("match_id"), result.getLong("start_time"),
                    result.getInt("lobby_type"), overviewPlayers, detailPlayers,
                    result.getBoolean("radiant_win"), result.getInt("duration"),
                    result.getInt("first_blood_time"), result.getInt("game_mode"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A Steam time (seconds since 1970) in the given SimpleDateFormat pattern.
     */
    public String transferLongToDate(String format, long time) {
        // Steam gives seconds and Date takes milliseconds, hence the factor of 1000: 1000000000
        // becomes 1000000000000 ms. A new SimpleDateFormat is made on each call, so no formatter
        // is shared between threads. It formats in the default locale and time zone.
        return new SimpleDateFormat(format).format(new Date(time * 1000));
    }

    public String convertGameMode(int gameMode, MatchDetail matchDetail) {
        // GAME_MODES has 24 names, so only 0 to 23 map to a name. Negative or larger values, for
        // example 24, fall through to 未知模式.
        if (gameMode >= 0 && gameMode < GAME_MODES.length) {
            return GAME_MODES[gameMode];
        }
        return "未知模式";
    }

    /**
     * A duration as minutes and seconds (2537 gives 42:17), with hours in front when it has them
     * (3725 gives 1:02:05).
     */
    public static String secToTime(int time) {
        // Trace for 3725: hour is 3725 / 3600 = 1, minute is 3725 % 3600 = 125, then 125 / 60 = 2,
        // and second is 3725 % 60 = 5. That gives 1:02:05. The hour is not zero-padded.
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Sets up the image loader that setDrawableFromAsset uses, once for the whole app.
     */
    public void initImageLoader(Context context) {
        // Once the loader is set up, the check turns every later call into a no-op. The
        // application context is passed so the singleton does not keep hold of an activity.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Shows the image of the assets at path (heroes/axe.png) in imageView.
     */
    public void setDrawableFromAsset(ImageView imageView, String path) {
        ImageLoader.getInstance().displayImage("assets://" + path, imageView);
    }
}
