/*
 * Registers one shared receiver on the current Unity activity for connectivity-change broadcasts
 * and reports the active network to the Unity object GameManager as "1" for mobile, "2" for Wi-Fi
 * and "0" for none. InitAddObserverNetWorkChange must be called before any reports arrive.
 */
package com.tencent.fantasy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static NetworkChangeReceiver networkChangeReceiver = null;

   public static void InitAddObserverNetWorkChange()
   {
       // The instance is created once and reused, but each call registers it again.
       if(networkChangeReceiver == null){
           networkChangeReceiver = new NetworkChangeReceiver();
       }
       IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
       UnityPlayer.currentActivity.registerReceiver(networkChangeReceiver, intentFilter);
   }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads connectivity through the current Unity activity rather than the context passed in.
        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
           switch (networkInfo.getType())
           {
               case ConnectivityManager.TYPE_MOBILE:
               {
                   UnityPlayer.UnitySendMessage("GameManager","AddObserverNetWorkChangeCallBack","1");
               }break;
               case ConnectivityManager.TYPE_WIFI:
               {
                   UnityPlayer.UnitySendMessage("GameManager","AddObserverNetWorkChangeCallBack","2");
               }break;
               // Any other available type, such as Ethernet, sends nothing to Unity.
               default:
               {

               }break;
           }
        } else {
            // No active network, or one that is not available, is reported as "0".
            UnityPlayer.UnitySendMessage("GameManager","AddObserverNetWorkChangeCallBack","0");
        }
    }
}
