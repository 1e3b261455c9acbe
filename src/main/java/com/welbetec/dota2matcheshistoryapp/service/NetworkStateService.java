/*
 * Registers a connectivity-change receiver for as long as the service exists, from onCreate to
 * onDestroy. Each broadcast checks NetworkUtils.isNetworkConnected again and shows a short toast
 * only when no connected network is reported; getting a connection back shows nothing. onBind
 * returns null, so the service can be started but not bound.
 */
package com.welbetec.dota2matcheshistoryapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.Toast;

import com.welbetec.dota2matcheshistoryapp.util.NetworkUtils;

/**
 * Runs while MainActivity does and warns with a toast when the connection is lost.
 */
public class NetworkStateService extends Service {

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                Toast.makeText(context, "网络连接已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // This registration is paired with unregisterReceiver in onDestroy, so broadcasts stop
        // reaching the receiver once the service is gone.
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
