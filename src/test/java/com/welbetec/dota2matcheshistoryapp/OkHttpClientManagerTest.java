/*
 * Checks OkHttpClientManager.getAsyn: both a request that gets an answer and one that cannot end
 * in the callback on the main looper. get stores the payload or exception in result[0] and the
 * calling looper in result[1]. It then waits until result[0] is set and asserts the looper.
 */
package com.welbetec.dota2matcheshistoryapp;

import static com.welbetec.dota2matcheshistoryapp.AppDriver.waitFor;
import static org.junit.Assert.*;

import android.os.Looper;

import com.squareup.okhttp.Request;
import com.welbetec.dota2matcheshistoryapp.util.OkHttpClientManager;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {
    private final Object[] result = new Object[2];

    private void get(String url) throws Exception {
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                result[0] = e;
                result[1] = Looper.myLooper();
            }

            @Override
            public void onResponse(String response) {
                result[0] = response;
                result[1] = Looper.myLooper();
            }
        });
        waitFor(() -> result[0] != null);
        assertSame(Looper.getMainLooper(), result[1]);
    }

    @Test
    public void steamRequestReachesTheStandInAndAnswersOnTheMainThread() throws Exception {
        AppDriver.start();
        get("https://api.steampowered.com/ISteamUser/GetPlayerSummaries/v0002/?key=YOUR_STEAM_API_KEY&steamids=76561198083722517");
        // The assertion message shows the whole body if the expected persona name is missing.
        assertTrue(result[0].toString(), result[0].toString().contains("\"personaname\":\"Kuroky船长\""));
    }

    @Test
    public void requestWithNoAnswerReachesOnError() throws Exception {
        // Binding port 0 picks a free port, and closing it leaves nothing listening there. A
        // request sent to that address therefore fails and reaches onError.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        AppDriver.pointAt("http://127.0.0.1:" + socket.getLocalPort());
        get("https://api.steampowered.com/IDOTA2Match_570/GetMatchHistory/v0001/?account_id=123456789");
        assertTrue(result[0] instanceof Exception);
    }
}
