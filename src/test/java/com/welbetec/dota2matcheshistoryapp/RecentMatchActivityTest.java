/*
 * Exercises RecentMatchActivity, which lists one player's matches newest first, after
 * AppDriver.start. open builds the activity from a PlayerProfile extra and waits for data. list,
 * matches and row reach the inner RecyclerView, its adapter data and a bound row view. roundMenu
 * and pickHero drive the fab menu and the hero dialog for filtering and refreshing. Several tests
 * sleep and wait again so that a late answer from an overtaken load has time to arrive before the
 * list is checked.
 */
package com.welbetec.dota2matcheshistoryapp;

import static com.welbetec.dota2matcheshistoryapp.AppDriver.text;
import static com.welbetec.dota2matcheshistoryapp.AppDriver.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.welbetec.dota2matcheshistoryapp.adapter.RecentMatchesAdapter;
import com.welbetec.dota2matcheshistoryapp.bean.MatchDetail;
import com.welbetec.dota2matcheshistoryapp.bean.MatchOverview;
import com.welbetec.dota2matcheshistoryapp.bean.MatchOverviewPlayer;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecentMatchActivityTest {
    /**
     * Id of the newest match of 123456789, which every fresh load must put first.
     */
    private static final long NEWEST = 2800801312L;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The returned base is prefixed to the avatar links that open builds.
        base = AppDriver.start();
    }

    /** Opens the player's recent matches as MainActivity does and waits for the first page. */
    private RecentMatchActivity open(String id) throws Exception {
        Intent intent = new Intent().putExtra("profile", new PlayerProfile(id, "name " + id,
                base + "/avatars/" + id + "_medium.png", base + "/avatars/" + id + "_full.png"));
        RecentMatchActivity activity = Robolectric.buildActivity(RecentMatchActivity.class, intent).setup().get();
        waitFor(() -> matches(activity).size() > 0);
        return activity;
    }

    private static RecyclerView list(RecentMatchActivity activity) {
        // UltimateRecyclerView wraps a plain RecyclerView, and that inner view's adapter holds the
        // match list.
        return ((UltimateRecyclerView) activity.findViewById(R.id.recyclerView)).mRecyclerView;
    }

    private static List<MatchOverview> matches(RecentMatchActivity activity) {
        return ((RecentMatchesAdapter) list(activity).getAdapter()).getData();
    }

    private static View row(RecentMatchActivity activity, int position) {
        return AppDriver.row(list(activity), position);
    }

    /**
     * Returns -1 when the account is not among the match's players, so any assertion against a
     * real hero id then fails.
     */
    private static int heroOf(MatchOverview match, long account) {
        for (MatchOverviewPlayer player : match.getPlayers()) {
            if (player.getAccountId() == account) {
                return player.getHeroId();
            }
        }
        return -1;
    }

    /** Opens the round menu on the fab and taps its button: 0 search, 1 refresh. */
    private static void roundMenu(RecentMatchActivity activity, int button) {
        // Tapping the fab puts its sub-buttons into the activity's content view. They are
        // collected in child order, so the index given by the caller selects the button.
        activity.findViewById(R.id.fab).performClick();
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SubActionButton) {
                buttons.add(content.getChildAt(i));
            }
        }
        buttons.get(button).performClick();
    }

    private static void pickHero(String name) {
        // Reads the list of the latest dialog, so the hero dialog must be the last one shown.
        ListView heroes = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < heroes.getCount(); i++) {
            if (heroes.getAdapter().getItem(i).toString().equals(name)) {
                // performItemClick needs a row view, so one is built from the adapter for that
                // position.
                heroes.performItemClick(heroes.getAdapter().getView(i, null, heroes), i, i);
                return;
            }
        }
        // Fails with the name when no entry matches it.
        fail(name);
    }

    @Test
    public void historyRowOpensTheNewestMatchesOfItsPlayer() throws Exception {
        AppDriver.storeProfile("123456789", "Kuroky船长", "2016-01-01 10:00:00", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.row(main.findViewById(R.id.recycler_view), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        RecentMatchActivity activity = Robolectric.buildActivity(RecentMatchActivity.class, intent).setup().get();

        assertEquals("Kuroky船长", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle());
        waitFor(() -> matches(activity).size() == 15);
        assertEquals(NEWEST, matches(activity).get(0).getMatchId());
        View row = row(activity, 0);
        // The player was on Dire in this match, shown as 夜魇 on a red background.
        assertEquals("夜魇", text(row, R.id.team));
        assertEquals(activity.getResources().getColor(R.color.red_700),
                ((ColorDrawable) row.findViewById(R.id.team).getBackground()).getColor());
        assertEquals("对抗电脑", text(row, R.id.lobby_type));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1481382400000L)), text(row, R.id.start_time));
        waitFor(() -> ((ImageView) row.findViewById(R.id.hero_image)).getDrawable() != null
                && ((ImageView) activity.findViewById(R.id.profile_image)).getDrawable() != null);
    }

    @Test
    public void scrollingToTheEndLoadsTheRestUntilNoneRemain() throws Exception {
        RecentMatchActivity activity = open("123456789");
        assertEquals(15, matches(activity).size());
        long lastOfFirstPage = matches(activity).get(14).getMatchId();
        // Showing the last row of the first page starts the next load, which brings 2 more
        // matches.
        list(activity).scrollToPosition(14);
        waitFor(() -> matches(activity).size() == 17);
        // The old rows keep their places, and ids keep falling across the page boundary, so the
        // second page neither repeats nor reorders matches.
        assertEquals(lastOfFirstPage, matches(activity).get(14).getMatchId());
        for (int i = 1; i < 17; i++) {
            assertTrue(matches(activity).get(i).getMatchId() < matches(activity).get(i - 1).getMatchId());
        }
        // No matches remain after the second page, so reaching its end must load nothing. The
        // sleep and the empty wait give a stray load time to show up.
        list(activity).scrollToPosition(16);
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(17, matches(activity).size());
    }

    @Test
    public void heroPickerFiltersTheMatches() throws Exception {
        RecentMatchActivity activity = open("123456789");
        roundMenu(activity, 0);
        ListView heroes = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog offers 26 entries, with 所有英雄 first and then single heroes such as 敌法师.
        assertEquals(26, heroes.getCount());
        assertEquals("所有英雄", heroes.getAdapter().getItem(0).toString());
        assertEquals("敌法师", heroes.getAdapter().getItem(1).toString());
        pickHero("祈求者");
        // Three of the matches were played as 祈求者, which is hero 74 in the match data.
        waitFor(() -> matches(activity).size() == 3);
        for (MatchOverview match : matches(activity)) {
            assertEquals(74, heroOf(match, 123456789L));
        }
        roundMenu(activity, 0);
        // 所有英雄 lifts the filter and restores the full first page of 15.
        pickHero("所有英雄");
        waitFor(() -> matches(activity).size() == 15);
        roundMenu(activity, 0);
        pickHero("帕吉");
        // A hero never played brings up a dialog with the did_not_play_this_hero text and leaves
        // the list empty.
        MaterialDialog notPlayed = AppDriver.waitForDialog(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.did_not_play_this_hero), notPlayed.getContentView().getText().toString());
        assertTrue(matches(activity).isEmpty());
    }

    @Test
    public void tapLoadsTheDetailInPlaceAndASecondTapOpensIt() throws Exception {
        RecentMatchActivity activity = open("123456789");
        row(activity, 0).performClick();
        // The row counts as loaded only when its data is a MatchDetail and its rebound view has
        // the kda field of the detail layout.
        waitFor(() -> matches(activity).get(0) instanceof MatchDetail
                && list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kda) != null);
        View row = row(activity, 0);
        // Radiant won this match while the player was on Dire, so the row reads 失败.
        assertEquals("失败", text(row, R.id.is_win));
        assertEquals("影魔：17级", text(row, R.id.hero_name_and_level));
        assertEquals("KDA：12.0 (4/0/8)", text(row, R.id.kda));
        // This is the same damage share as on the detail screen: 1086700.0 / 97047 gives 11.2.
        assertEquals("伤害%：" + String.format("%.1f", 1086700.0 / 97047) + "%", text(row, R.id.damage_percent));
        assertEquals("未知模式", text(row, R.id.match_type));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1481382400000L)), text(row, R.id.start_time));

        // A row that already holds its detail opens MatchDetailActivity with that detail instead
        // of loading it again.
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NEWEST, ((MatchDetail) intent.getSerializableExtra("matchdetail")).getMatchId());
    }

    @Test
    public void unknownMatchLeavesTheRowAsItWas() throws Exception {
        RecentMatchActivity activity = open("87654321");
        final boolean[] answered = new boolean[1];
        // The adapter reports a range change once the detail request is answered, even when the
        // request yields nothing. The flag marks that moment.
        list(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                answered[0] = true;
            }
        });
        row(activity, 0).performClick();
        waitFor(() -> answered[0]);
        // The row keeps its overview data and its team label.
        assertFalse(matches(activity).get(0) instanceof MatchDetail);
        assertEquals("天辉", text(row(activity, 0), R.id.team));
    }

    @Test
    public void pageOfALoadMoreThatARefreshOvertakesIsDropped() throws Exception {
        RecentMatchActivity activity = open("123456789");
        // Scrolling far past the end starts a load-more for the second page.
        list(activity).scrollBy(0, 100000);
        assertEquals(14, matches(activity).size());
        // The refresh starts while that load-more is still pending.
        roundMenu(activity, 1);
        waitFor(() -> matches(activity).size() == 15);
        Thread.sleep(500);
        waitFor(() -> true);
        // Once both loads have answered, only the refreshed first page of 15 remains. The
        // overtaken page is not appended, and the adapter count agrees with its data.
        assertEquals(15, matches(activity).size());
        assertEquals(NEWEST, matches(activity).get(0).getMatchId());
        assertEquals(15, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void detailThatAFilterOvertakesLeavesTheNewRowsAlone() throws Exception {
        RecentMatchActivity activity = open("123456789");
        // The tap starts a detail request for the newest match, and the filter then replaces the
        // rows before that request can answer.
        row(activity, 0).performClick();
        roundMenu(activity, 0);
        pickHero("祈求者");
        waitFor(() -> matches(activity).size() == 3);
        Thread.sleep(500);
        waitFor(() -> true);
        // Row 0 is now match 2800652950, the newest 祈求者 match, and must not receive the detail
        // meant for the match that sat there before.
        assertFalse(matches(activity).get(0) instanceof MatchDetail);
        assertEquals(2800652950L, matches(activity).get(0).getMatchId());
    }

    /** One match of 55555555 whose detail holds a single anonymous player. */
    @Test
    public void matchWithoutTheSearchedPlayerOrTenPlayersShowsAndOpens() throws Exception {
        // Template for one player entry. String.format fills in the account and any extra text
        // after "8". With "" the hero_id is 8; with stats, the extra text opens with a comma and
        // appends the stat fields.
        String player = "{\"account_id\":%s,\"player_slot\":0,\"hero_id\":8%s}";
        String stats = ",\"item_0\":0,\"item_1\":0,\"item_2\":0,\"item_3\":0,\"item_4\":0,\"item_5\":0,\"kills\":0,"
                + "\"deaths\":1,\"assists\":0,\"last_hits\":9,\"denies\":1,\"gold_per_min\":300,\"xp_per_min\":280,"
                + "\"level\":6,\"hero_damage\":900,\"tower_damage\":0,\"hero_healing\":0";
        String match = "\"match_id\":7,\"start_time\":1480000000,\"lobby_type\":0,\"players\":[";
        // History requests get the one match with account 55555555. Detail requests get the same
        // match, whose only player is account 4294967295 with stats. Every other path gets an
        // empty player list.
        HttpServer server = AppDriver.serve(path -> path.contains("GetMatchHistory")
                ? "{\"result\":{\"status\":1,\"results_remaining\":0,\"matches\":[{" + match
                        + String.format(player, "55555555", "") + "]}]}}"
                : path.contains("GetMatchDetails")
                ? "{\"result\":{\"game_mode\":21,\"radiant_win\":true,\"duration\":600,\"first_blood_time\":60,"
                        + match + String.format(player, "4294967295", stats) + "]}}"
                : "{\"response\":{\"players\":[]}}");
        try {
            RecentMatchActivity activity = open("55555555");
            row(activity, 0).performClick();
            waitFor(() -> matches(activity).get(0) instanceof MatchDetail);
            View row = row(activity, 0);
            assertEquals("失败", text(row, R.id.is_win));
            // The searched account is absent from the detail, so no KDA is shown.
            assertEquals("", text(row, R.id.kda));
            row.performClick();
            MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            RecyclerView players = detail.findViewById(R.id.recycler_view);
            // The one player sits in slot 0, which is the first Radiant row. Rows for the empty
            // slots, such as 2 and 7, are made invisible rather than removed.
            assertEquals("6", text(AppDriver.row(players, 1), R.id.hero_level));
            assertEquals(View.INVISIBLE, AppDriver.row(players, 2).getVisibility());
            assertEquals(View.INVISIBLE, AppDriver.row(players, 7).getVisibility());
        } finally {
            // The server is stopped in finally so it does not outlive a failed assertion.
            server.stop(0);
        }
    }

    @Test
    public void refreshReloadsFromTheNewestMatch() throws Exception {
        RecentMatchActivity activity = open("123456789");
        row(activity, 0).performClick();
        waitFor(() -> matches(activity).get(0) instanceof MatchDetail);
        roundMenu(activity, 1);
        // Refresh replaces the loaded detail with plain overviews from the start of the history.
        waitFor(() -> matches(activity).size() == 15 && !(matches(activity).get(0) instanceof MatchDetail));
        assertEquals(NEWEST, matches(activity).get(0).getMatchId());
    }
}
