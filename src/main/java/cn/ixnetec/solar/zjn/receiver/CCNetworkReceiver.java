/*
 * Keeps the shared flag CCApplication.NETWORK_STATUS in step with connectivity: the broadcast
 * receiver and any direct caller of setNetworkStatus both query the active network and write the
 * result.
 */
package cn.ixnetec.solar.zjn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixnetec.solar.zjn.CCApplication;

public class CCNetworkReceiver extends BroadcastReceiver {

    public static void setNetworkStatus(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (null) counts as offline, the same as a network that exists but is not
        // connected.
        if (info != null && info.isConnected()) {
            CCApplication.NETWORK_STATUS = true;
        }else{
            CCApplication.NETWORK_STATUS = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setNetworkStatus(context);
    }

}
