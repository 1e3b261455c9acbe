/*
 * Drives the app from the stored-profile list through one player's recent matches into
 * MatchDetailActivity for match 2800801312, then checks what that screen shows. setUp makes the
 * same taps a user would and keeps the opened activity and its player list for the tests. Each
 * test then reads header views, list rows or started intents. The list has 12 rows, as the kill
 * totals on rows 0 and 6 show: a Radiant header at 0, Radiant players at 1 to 5, a Dire header at
 * 6 and Dire players at 7 to 11.
 */
package com.welbetec.dota2matcheshistoryapp;

import static com.welbetec.dota2matcheshistoryapp.AppDriver.row;
import static com.welbetec.dota2matcheshistoryapp.AppDriver.text;
import static com.welbetec.dota2matcheshistoryapp.AppDriver.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.util.MyUtil;
import com.welbetec.dota2matcheshistoryapp.viewholder.MatchDetailsViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The newest match of 123456789 (2800801312): he plays Shadow Fiend in Dire slot 129 (row 8) beside
 * 87654321 (row 10); the others are anonymous.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest {
    private MatchDetailActivity activity;
    private RecyclerView players;

    /** Reaches the screen as a user does: a history row, a tap that loads the detail, a second tap. */
    @Before
    public void setUp() throws Exception {
        AppDriver.start();
        AppDriver.storeProfile("123456789", "Kuroky船长", "2016-01-01 10:00:00", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.recycler_view), 0).performClick();
        RecentMatchActivity recent = Robolectric.buildActivity(RecentMatchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView matches = ((UltimateRecyclerView) recent.findViewById(R.id.recyclerView)).mRecyclerView;
        // The history must hold its full first page of 15 matches before a row is tapped.
        waitFor(() -> matches.getAdapter().getItemCount() == 15);
        row(matches, 0).performClick();
        // The first tap only loads the detail into the same row. Once that row has been rebound as
        // a MatchDetailsViewHolder, the second tap starts MatchDetailActivity.
        waitFor(() -> matches.findViewHolderForAdapterPosition(0) instanceof MatchDetailsViewHolder);
        row(matches, 0).performClick();
        activity = Robolectric.buildActivity(MatchDetailActivity.class, shadowOf(recent).getNextStartedActivity())
                .setup().get();
        players = activity.findViewById(R.id.recycler_view);
        // Row 10 reads Puppey only after that player's profile has been filled in, so every test
        // starts with names already shown.
        waitFor(() -> text(row(players, 10), R.id.persona_name).equals("Puppey"));
    }

    @Test
    public void headerShowsTheMatch() {
        assertEquals("比赛编号：2800801312", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The expected start time uses the same default time zone as the app, so the check holds
        // wherever the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1481382400000L)),
                text(activity.getWindow().getDecorView(), R.id.start_time));
        assertEquals("49:51", text(activity.getWindow().getDecorView(), R.id.duration));
        // This match lasts under an hour; a longer one shows its hours too.
        assertEquals("1:02:05", MyUtil.secToTime(3725));
        TextView winner = activity.findViewById(R.id.is_win);
        assertEquals("天辉", winner.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.green_700), winner.getCurrentTextColor());
        assertEquals("未知模式", text(activity.getWindow().getDecorView(), R.id.match_type));
    }

    @Test
    public void listShowsBothTeamsWithProfilesAndStats() throws Exception {
        assertEquals(12, players.getAdapter().getItemCount());
        assertEquals("杀敌数:13", text(row(players, 0), R.id.radiant_total_kills));
        assertEquals("杀敌数:37", text(row(players, 6), R.id.dire_total_kills));
        assertEquals("匿名玩家", text(row(players, 1), R.id.persona_name));
        View player = row(players, 8);
        assertEquals("Kuroky船长", text(player, R.id.persona_name));
        assertEquals("17", text(player, R.id.hero_level));
        assertEquals("4/0/8", text(player, R.id.kda));
        // 4 kills and 8 assists with no deaths give 12.0.
        assertEquals("KDA:12.0", text(player, R.id.kda_number));
        // The lower part of this row shows 10867 hero damage, and 1086700.0 / 97047 is about
        // 11.198, which %.1f renders as 11.2.
        assertEquals("伤害:" + String.format("%.1f", 1086700.0 / 97047) + "%", text(player, R.id.damage_percent));
        // 12 is kills plus assists from 4/0/8, and 37 is Dire's total kills from row 6, so 1200.0
        // / 37 is about 32.43, shown as 32.4.
        assertEquals("参战率:" + String.format("%.1f", 1200.0 / 37) + "%", text(player, R.id.participate_rate));
        ImageView empty = player.findViewById(R.id.item_0);
        // An empty item slot gets a transparent (0) color background instead of an image.
        assertEquals(0, ((ColorDrawable) empty.getBackground()).getColor());
        // Images load asynchronously, so the test waits until a filled item slot, the hero image
        // and the avatar all have drawables. Only after that wait does the null on item_0 show
        // that the empty slot was never given one.
        waitFor(() -> ((ImageView) player.findViewById(R.id.item_3)).getDrawable() != null
                && ((ImageView) player.findViewById(R.id.hero_image)).getDrawable() != null
                && ((ImageView) player.findViewById(R.id.profile_image)).getDrawable() != null);
        assertNull(empty.getDrawable());
    }

    @Test
    public void tapShowsAndHidesTheLowerPart() {
        View player = row(players, 8);
        View lower = player.findViewById(R.id.bottom_detail);
        // The lower part starts hidden, and each tap on the row toggles it.
        assertEquals(View.GONE, lower.getVisibility());
        player.performClick();
        assertEquals(View.VISIBLE, lower.getVisibility());
        assertEquals("英雄伤害:10867", text(player, R.id.hero_damage));
        assertEquals("正/反补:54/8", text(player, R.id.last_hits));
        assertEquals("每分钟经验:729", text(player, R.id.xpm));
        assertEquals("每分钟金钱:634", text(player, R.id.gpm));
        assertEquals("建筑伤害:1622", text(player, R.id.tower_damage));
        assertEquals("英雄治疗:2406", text(player, R.id.hero_healing));
        player.performClick();
        assertEquals(View.GONE, lower.getVisibility());
    }

    @Test
    public void knownPlayersAvatarOpensTheirMatchesAndAnAnonymousOneDoesNothing() {
        // Row 1 holds an anonymous player, so tapping its avatar must start nothing.
        row(players, 1).findViewById(R.id.profile_image).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(players, 10).findViewById(R.id.profile_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentMatchActivity.class.getName(), intent.getComponent().getClassName());
        // The started RecentMatchActivity receives the tapped player's profile under the same
        // "profile" extra that the match history screen is opened with.
        assertEquals("Puppey", ((PlayerProfile) intent.getSerializableExtra("profile")).getPersonaName());
    }
}
