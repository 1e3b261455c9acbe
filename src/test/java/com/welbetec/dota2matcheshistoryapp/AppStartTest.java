/*
 * Robolectric tests that start each screen the way Android would. The launcher intent is resolved
 * through the package manager to its activity. RecentMatchActivity is started with a profile
 * extra, and MatchDetailActivity with a match detail parsed from the local server's answer. Before
 * every test, setUp starts that server through AppDriver, or reuses it, and points the app at it.
 */
package com.welbetec.dota2matcheshistoryapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.welbetec.dota2matcheshistoryapp.bean.MatchDetail;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.customview.ClearEditText;
import com.welbetec.dota2matcheshistoryapp.util.MyUtil;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app the way its host does, pointed at the Steam Web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // The server's base URL is kept so avatar URLs and the direct match request below go to
        // the same server the app talks to.
        base = AppDriver.start();
    }

    @Test
    public void launcherIntentStartsMainActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Asking the package manager for the launch intent, instead of naming MainActivity, checks
        // that the manifest's launcher entry is MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // layout is inflated before the findViewById checks.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(activity.findViewById(R.id.edittext) instanceof ClearEditText);
        assertTrue(activity.findViewById(R.id.recycler_view) instanceof RecyclerView);
    }

    @Test
    public void otherScreensOpenWithTheirExtras() throws Exception {
        // The avatar URLs point at the server's /avatars/ paths, so any image the screen loads
        // comes from the local server.
        Intent recent = new Intent().putExtra("profile", new PlayerProfile("123456789", "Kuroky船长",
                base + "/avatars/123456789_medium.png", base + "/avatars/123456789_full.png"));
        Activity activity = Robolectric.buildActivity(RecentMatchActivity.class, recent).setup().get();
        assertNotNull(activity.findViewById(R.id.collapsing_toolbar));
        assertNotNull(activity.findViewById(R.id.recyclerView));

        // The match JSON is fetched with a plain URL stream rather than OkHttpClientManager, then
        // parsed with the app's own parser.
        try (InputStream in = new URL(base + "/IDOTA2Match_570/GetMatchDetails/V001/?match_id=2800801312").openStream()) {
            MatchDetail detail = new MyUtil().jsonConvertToMatchDetail(new String(in.readAllBytes(), "UTF-8"));
            // jsonConvertToMatchDetail returns null on a JSON error, so an answer that cannot be
            // parsed fails here with a NullPointerException.
            assertEquals(10, detail.getDetailPlayers().size());
            activity = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("matchdetail", detail))
                    .setup().get();
        }
        assertNotNull(activity.findViewById(R.id.is_win));
        // The adapter reports 12 items for a match with 10 players, which is two more than the
        // player count.
        assertEquals(12, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
