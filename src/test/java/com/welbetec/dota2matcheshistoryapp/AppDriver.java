package com.welbetec.dota2matcheshistoryapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.welbetec.dota2matcheshistoryapp.database.Dota2SearchDBHelper;
import com.welbetec.dota2matcheshistoryapp.util.OkHttpClientManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import steamapi.SteamApiStub;

/** Starts the Steam Web API stand-in once, points the app at it, and reads and waits for the app's screens. */
final class AppDriver {
    private static SteamApiStub stub;

    /** Returns the stand-in's base URL. */
    static synchronized String start() throws Exception {
        if (stub == null) {
            stub = SteamApiStub.start(0, Paths.get("stubs/sample-data.txt"));
        }
        pointAt(base());
        return base();
    }

    static String base() {
        return "http://127.0.0.1:" + stub.getPort();
    }

    static void pointAt(String url) {
        System.setProperty(OkHttpClientManager.STEAM_API_URL_PROPERTY, url);
    }

    /** Starts a server on 127.0.0.1 that answers with the body for each path; points the app at it. */
    static HttpServer serve(Function<String, String> bodyForPath) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodyForPath.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        pointAt("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Puts a row in the search history, with the stand-in's avatars. */
    static void storeProfile(String id, String name, String time, String searched) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("personaname", name);
        cv.put("avatar", base() + "/avatars/" + id + "_medium.png");
        cv.put("avatarfull", base() + "/avatars/" + id + "_full.png");
        cv.put("searched", searched);
        cv.put("last_edit_time", time);
        new Dota2SearchDBHelper(RuntimeEnvironment.getApplication(), "dota2search_db", null, 1)
                .getWritableDatabase().insert("profile", null, cv);
    }

    /** Runs the main looper, its clock kept in step, until the condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The next dialog shown after the one that was latest when the wait began. */
    static MaterialDialog waitForDialog(final Dialog before) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The view of a list row, scrolled into view when it is not laid out. */
    static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
