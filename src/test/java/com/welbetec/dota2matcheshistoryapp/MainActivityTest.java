/*
 * Robolectric tests of MainActivity against the local Steam API server run by AppDriver. They
 * cover the history list and its order, the delayed search and its length check, and the dialogs
 * for a private id, an unusable answer, a failed request and a lost network. They also cover row
 * taps and long presses, clearing the history, the drawer menu, the clear icon and
 * NetworkStateService. Each test writes its rows with the database name and version AppDriver uses
 * before launching, so the activity finds them when it starts. Asynchronous results are awaited
 * through AppDriver.waitFor, which idles the main looper while OkHttp threads answer.
 */
package com.welbetec.dota2matcheshistoryapp;

import static com.welbetec.dota2matcheshistoryapp.AppDriver.text;
import static com.welbetec.dota2matcheshistoryapp.AppDriver.waitFor;
import static com.welbetec.dota2matcheshistoryapp.AppDriver.waitForDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.welbetec.dota2matcheshistoryapp.bean.PlayerProfile;
import com.welbetec.dota2matcheshistoryapp.customview.ClearEditText;
import com.welbetec.dota2matcheshistoryapp.database.Dota2SearchDBHelper;
import com.welbetec.dota2matcheshistoryapp.service.NetworkStateService;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        AppDriver.start();
        app = RuntimeEnvironment.getApplication();
        // setUp opens the same database the rows are written to, so storedName and the row count
        // check what the activity actually saved, not only what it shows. getWritableDatabase
        // creates the profile table through onCreate when it is missing.
        db = new Dota2SearchDBHelper(app, "dota2search_db", null, 1).getWritableDatabase();
    }

    private String storedName(String id) {
        Cursor cursor = db.rawQuery("select personaname from profile where id=?", new String[]{id});
        // Returns null when no row has this id, which is how a deletion is checked.
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    private static MainActivity launch() {
        // No extras and no stored rows beyond what the test wrote first.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A history of 87654321 (Puppey) and, older, 55555555 under the given name. */
    private static MainActivity launchWithTwoEntries(String olderName) {
        // 55555555 gets the earlier time, so in a newest-first history it sits at position 1,
        // under Puppey.
        AppDriver.storeProfile("55555555", olderName, "2016-01-01 10:00:00", "true");
        AppDriver.storeProfile("87654321", "Puppey", "2016-02-01 10:00:00", "true");
        return launch();
    }

    private static RecyclerView history(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(MainActivity activity, int position) {
        return AppDriver.row(history(activity), position);
    }

    /** Types an id and waits for the search that starts 2 s later to end in a dialog. */
    private static MaterialDialog searchForDialog(MainActivity activity, String id) throws Exception {
        ((TextView) activity.findViewById(R.id.edittext)).setText(id);
        // Passing null waits for any dialog at all, so this helper expects that no dialog was
        // shown before the search.
        return waitForDialog(null);
    }

    @Test
    public void startShowsToolbarSearchFieldAndHistoryNewestFirst() throws Exception {
        AppDriver.storeProfile("87654321", "Puppey", "2016-01-01 10:00:00", "true");
        AppDriver.storeProfile("55555555", "Dendi", "2016-02-01 10:00:00", "true");
        // The newest row is stored with searched set to false, so the history must leave it out
        // and show only the two older rows.
        AppDriver.storeProfile("111222333", "hidden", "2016-03-01 10:00:00", "false");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(activity.findViewById(R.id.id_tips).isShown());
        // Two rows: 111222333 is hidden even though its time is the latest.
        assertEquals(2, history(activity).getAdapter().getItemCount());
        // Dendi is at the top because 2016-02 is newer than 2016-01.
        assertEquals("Dendi", text(row(activity, 0), R.id.persona_name));
        assertEquals("Dota2 ID:87654321", text(row(activity, 1), R.id.account_id));
        // The avatar arrives asynchronously from the server's /avatars/ path, so the test waits
        // for the drawable instead of checking it right away.
        waitFor(() -> ((ImageView) row(activity, 0).findViewById(R.id.profile_image)).getDrawable() != null);
        // The service is started at launch, and controller.destroy() has to stop it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetworkStateService.class.getName(), started.getComponent().getClassName());
        controller.destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(NetworkStateService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void searchUpdatesAStoredIdAndAddsANewOneAtTheTop() throws Exception {
        MainActivity activity = launchWithTwoEntries("old name");
        TextView edit = activity.findViewById(R.id.edittext);
        // The server answers 55555555 with the name Dendi. The existing row is updated and moved
        // to the top, replacing "old name", so the count stays at two.
        edit.setText("55555555");
        waitFor(() -> "Dendi".equals(text(row(activity, 0), R.id.persona_name)));
        assertEquals(2, history(activity).getAdapter().getItemCount());
        assertEquals("Dendi", storedName("55555555"));
        edit.setText("123456789");
        // An id that is not stored yet adds a third row at position 0.
        waitFor(() -> history(activity).getAdapter().getItemCount() == 3);
        assertEquals("Dota2 ID:123456789", text(row(activity, 0), R.id.account_id));
        assertEquals("Kuroky船长", storedName("123456789"));
        // A successful search shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void idOfAnotherLengthShowsTheHintAndIsNotSearched() throws Exception {
        MainActivity activity = launch();
        ((TextView) activity.findViewById(R.id.edittext)).setText("1234567");
        // Seven digits is outside 8 to 9, so the error shows as soon as the text is set, with no
        // wait.
        assertEquals("ID长度应为8位或9位", ((TextInputLayout) activity.findViewById(R.id.txtlayout)).getError());
        // Looper time is moved past the 2 s delay, then the thread sleeps so any request sent by
        // mistake can come back. The final idle delivers such a result, and the assertions then
        // prove that none arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, history(activity).getAdapter().getItemCount());
    }

    @Test
    public void privateIdShowsTheUnavailableIdDialog() throws Exception {
        MainActivity activity = launch();
        // The server's answer for 111222333 has to lead to the unavailable_id dialog and no new
        // history row.
        MaterialDialog dialog = searchForDialog(activity, "111222333");
        assertEquals(activity.getString(R.string.unavailable_id), dialog.getContentView().getText().toString());
        assertEquals(0, history(activity).getAdapter().getItemCount());
    }

    @Test
    public void answerThatIsNotJsonOrHasNoPlayerShowsTheUnavailableJsonDialog() throws Exception {
        // A one-element array lets the server's lambda see the body being changed in the middle of
        // the test.
        String[] body = {"<html>"};
        // Every path gets the same body, so every request the search sends receives the same
        // answer.
        HttpServer server = AppDriver.serve(path -> body[0]);
        try {
            MainActivity activity = launch();
            MaterialDialog dialog = searchForDialog(activity, "123456789");
            assertEquals(app.getString(R.string.unavailable_json), dialog.getContentView().getText().toString());
            // A usable match history, then summaries that hold no player.
            body[0] = "{\"result\":{\"status\":1},\"response\":{\"players\":[]}}";
            ((TextView) activity.findViewById(R.id.edittext)).setText("87654321");
            // Waits for a dialog other than the first one, so the first dialog cannot satisfy this
            // second check.
            dialog = waitForDialog(dialog);
            assertEquals(app.getString(R.string.unavailable_json), dialog.getContentView().getText().toString());
            // Neither unusable answer may add a row.
            assertEquals(0, history(activity).getAdapter().getItemCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedRequestShowsTheRetryDialog() throws Exception {
        // Binding port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there. The connection is refused, so the app gets onError.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        AppDriver.pointAt("http://127.0.0.1:" + socket.getLocalPort());
        MaterialDialog dialog = searchForDialog(launch(), "123456789");
        assertEquals(app.getString(R.string.network_unavailable), dialog.getContentView().getText().toString());
        // The network_unavailable content, together with a 重试 button, marks the retry dialog,
        // which differs from the network error dialog.
        assertEquals("重试", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    @Test
    public void noNetworkShowsTheNetworkErrorDialog() throws Exception {
        MainActivity activity = launch();
        // No active network is set after launch, so NetworkUtils.isNetworkConnected returns false
        // when the search runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MaterialDialog dialog = searchForDialog(activity, "123456789");
        assertEquals("网络错误", dialog.getTitleView().getText().toString());
    }

    @Test
    public void tappingARowRefreshesItAndOpensItsRecentMatches() throws Exception {
        MainActivity activity = launchWithTwoEntries("old name");
        // Row 1 is 55555555, the older entry, stored as "old name".
        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentMatchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("55555555", ((PlayerProfile) intent.getSerializableExtra("profile")).getid());
        // The tap also refreshes the row from the server, which renames it to Dendi and moves it
        // to the top.
        waitFor(() -> "Dendi".equals(text(row(activity, 0), R.id.persona_name)));
        assertEquals("Dendi", storedName("55555555"));
    }

    @Test
    public void longPressDeletesTheEntryAfterConfirmation() throws Exception {
        MainActivity activity = launchWithTwoEntries("Dendi");
        // Row 0 is Puppey, 87654321, the newer entry.
        row(activity, 0).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("你确定要删除这个历史记录吗？", dialog.getContentView().getText().toString());
        // The row is removed only after the positive button is pressed, and the removal happens at
        // once, with no wait.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, history(activity).getAdapter().getItemCount());
        // Only the pressed row is deleted from the database; the other row keeps its name.
        assertNull(storedName("87654321"));
        assertEquals("Dendi", storedName("55555555"));
    }

    @Test
    public void clearHistoryEmptiesListAndDatabase() throws Exception {
        MainActivity activity = launchWithTwoEntries("Dendi");
        activity.findViewById(R.id.clear_history).performClick();
        assertEquals(0, history(activity).getAdapter().getItemCount());
        // Every row of the table is gone, including rows the list does not show.
        assertEquals(0, db.rawQuery("select * from profile", null).getCount());
        assertEquals("成功清除搜索历史", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipsDrawerAndQuitShowTheirDialogs() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.id_tips).performClick();
        assertEquals(app.getString(R.string.id_tips), latestContent());
        // android.R.id.home is the toolbar's navigation button, which has to open the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = activity.findViewById(R.id.dl_main_drawer);
        // The drawer opens with an animation. Stepping the looper 20 ms at a time and calling
        // computeScroll advances it, for at most 50 steps, or one second of looper time.
        for (int frame = 0; frame < 50 && !drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        NavigationView navigation = activity.findViewById(R.id.nv_main_navigation);
        // performIdentifierAction fires the menu item as if it had been tapped, and each item has
        // to show a dialog with its matching text.
        navigation.getMenu().performIdentifierAction(R.id.intro, 0);
        assertEquals(app.getString(R.string.intro), latestContent());
        navigation.getMenu().performIdentifierAction(R.id.about, 0);
        assertEquals(app.getString(R.string.about), latestContent());
        navigation.getMenu().performIdentifierAction(R.id.quit, 0);
        assertEquals("你确定要退出吗？", latestContent());
        // The quit dialog is dismissed, so the back key has to show a new one that is showing.
        ShadowDialog.getLatestDialog().dismiss();
        // The back key shows the quit confirmation instead of finishing the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("你确定要退出吗？", latestContent());
        assertFalse(activity.isFinishing());
    }

    private static String latestContent() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void clearIconEmptiesTheSearchField() throws Exception {
        ClearEditText edit = launch().findViewById(R.id.edittext);
        // The field has no focus at launch, so the right slot is empty.
        assertNull(edit.getCompoundDrawables()[2]);
        // Focus comes before the text, because onTextChanged shows the icon only when hasFocus()
        // is true.
        edit.requestFocus();
        edit.setText("1234");
        Drawable icon = edit.getCompoundDrawables()[2];
        assertNotNull(icon);
        // x is the middle of the icon. With width 300, right padding 10 and an icon 48 wide, x is
        // 266, inside the strip between 300 minus the total right padding and 290.
        float x = edit.getWidth() - edit.getPaddingRight() - icon.getBounds().width() / 2f;
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, edit.getHeight() / 2f, 0));
        assertEquals("", edit.getText().toString());
        // Clearing the text also hides the icon again.
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void serviceWarnsWhenTheConnectionIsLost() {
        // create() alone runs onCreate, which registers the receiver.
        ServiceController<NetworkStateService> service = Robolectric.buildService(NetworkStateService.class).create();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The default network is connected, so the first broadcast shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        NetworkInfo lost = manager.getActiveNetworkInfo();
        // Marking the active network as disconnected makes isNetworkConnected false for the next
        // broadcast.
        shadowOf(lost).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接已断开，请检查网络设置", ShadowToast.getTextOfLatestToast());
        service.destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy the receiver is unregistered, so the third broadcast adds no toast and the
        // count stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
