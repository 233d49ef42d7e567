/*
 * Unit-tests MainActivity's device and platform helpers with Robolectric shadows feeding each
 * system service. These cover signal and battery levels, network type, brightness, device
 * identifiers, toasts, permissions and GPS location. Each test gets a freshly set-up activity and
 * an empty log, because messages to Unity can only be read back as log lines tagged Unity. Helpers
 * that post work are checked only after the main looper is idled.
 */
package com.tencent.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unity.GPSLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after setup so only messages sent by the test itself are compared, which matters
        // for exact-list checks such as the network change messages.
        ShadowLog.clear();
    }

    /**
     * Returns the text of each Unity-tagged log line, in the order the assertions compare them.
     */
    private List<String> unityMessages() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        return sent;
    }

    @Test
    public void batteryLevelAndItsBroadcast() {
        BatteryManager bm = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        // getBatteryLevel reads the capacity property, while the receiver stores the broadcast's
        // EXTRA_LEVEL into batteryLevel; the different values, 42 and 17, check each path
        // separately.
        shadowOf(bm).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, activity.getBatteryLevel());

        activity.registerBatteryReceiver(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 17));
        // The broadcast reaches the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17, activity.batteryLevel);
    }

    @Test
    public void wifiLevelNeedsABssid() {
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With no BSSID, Wi-Fi is treated as not connected and the level is -1.
        shadowOf(info).setBSSID(null);
        shadowOf(wm).setConnectionInfo(info);
        assertEquals(-1, activity.getWifiLevel(5));

        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(-40);
        // Once a BSSID is present, an RSSI of -40 on a 5-level scale gives 4.
        assertEquals(4, activity.getWifiLevel(5));
    }

    @Test
    public void mobileDbmTakesTheLastCellAndMapsToALevel() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The GSM cell comes first and the LTE cell last; the expected -101 is the LTE RSRP, so
        // the last cell's reading is the one used.
        List<CellInfo> cells = Arrays.asList(
                CellInfoGsmBuilder.newBuilder().setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build()).build(),
                CellInfoLteBuilder.newBuilder().setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-101).build()).build());
        shadowOf(tm).setAllCellInfo(cells);
        // Without coarse location permission, no cell reading is taken and NetDbm is -1.
        activity.getMobileDbm(activity);
        assertEquals(-1, activity.NetDbm);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.getMobileDbm(activity);
        assertEquals(-101, activity.NetDbm);
        // -101 dBm rates level 2 of 5.
        assertEquals(2, activity.getNetLevel(5));

        // An empty cell list resets NetDbm to -1, which is rated 4 of 5.
        shadowOf(tm).setAllCellInfo(new ArrayList<CellInfo>());
        activity.getMobileDbm(activity);
        assertEquals(-1, activity.NetDbm);
        assertEquals(4, activity.getNetLevel(5));
    }

    @Test
    public void netLevelRules() {
        // Boundary table: a positive 85 rates 0, -90 rates 4, and -113 or anything below rates 0.
        activity.NetDbm = 85;
        assertEquals(0, activity.getNetLevel(5));
        activity.NetDbm = -90;
        assertEquals(4, activity.getNetLevel(5));
        activity.NetDbm = -113;
        assertEquals(0, activity.getNetLevel(5));
        activity.NetDbm = -120;
        assertEquals(0, activity.getNetLevel(5));
    }

    @Test
    public void signalListenerUsesTheGsmReadingOffLte() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // getListener returns the listener that registerNetLevelListener gave the telephony
        // shadow, so its callback can be driven directly.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        activity.registerNetLevelListener(activity);
        shadowOf(tm).getListener().onSignalStrengthsChanged(null);
        // On UMTS, a null reading gives -113.
        assertEquals(-113, activity.NetDbm);

        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).getListener().onSignalStrengthsChanged(new SignalStrength());
        // On LTE, a default SignalStrength gives 0.
        assertEquals(0, activity.NetDbm);
    }

    @Test
    public void networkTypeOperatorAndChangeMessages() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("Fantasy Mobile");
        assertEquals("Fantasy Mobile", activity.getOperatorName());

        // Registers the connectivity receiver whose broadcasts below are expected to send
        // AddObserverNetWorkChangeCallBack messages.
        NetworkChangeReceiver.InitAddObserverNetWorkChange();
        int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_BLUETOOTH};
        // Mobile maps to 1 and Wi-Fi to 2, while Bluetooth, though connected, maps to 0.
        int[] expectedType = {1, 2, 0};
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(expectedType[i], activity.getNetWorkType());
            activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No active network also gives 0. The fourth broadcast, a second 0 in a row, adds no
        // message, so exactly three are expected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, activity.getNetWorkType());
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("GameManager.AddObserverNetWorkChangeCallBack(1)",
                "GameManager.AddObserverNetWorkChangeCallBack(2)",
                "GameManager.AddObserverNetWorkChangeCallBack(0)"), unityMessages());
    }

    @Test
    public void brightnessNotchAndCutout() {
        // The brightness read comes from the system setting, 200 here.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        assertEquals(200, activity.TryGetBrightness());

        // Setting applies on the main looper, hence the idle before each read; a negative value
        // brings back the system setting 200 rather than a new level.
        assertTrue(activity.TrySetBrightness(255));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(255, activity.TryGetBrightness());
        activity.TrySetBrightness(128);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(128, activity.TryGetBrightness());
        activity.TrySetBrightness(-1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, activity.TryGetBrightness());

        // The notch size is expected to be 0 here, and setup is expected to have put the window in
        // short-edges cutout mode already.
        assertEquals(0, activity.getNotchSize());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void deviceFactsAndChannel() throws Exception {
        assertEquals(android.os.Build.HARDWARE, MainActivity.onGetCpuInfo());
        assertEquals(android.os.Build.MODEL, MainActivity.onGetModelInfo());
        assertTrue(Long.parseLong(MainActivity.onGetAvailableInternalMemorySize()) >= 0);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // With only ANDROID_ID set, the id comes from it. Once the shadow has an IMEI, that is
        // returned instead. At SDK level 25, the device id is returned.
        assertEquals("a1b2c3", MainActivity.onGetIMEIInfo());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("860000000000001");
        assertEquals("860000000000001", MainActivity.onGetIMEIInfo());
        shadowOf(tm).setDeviceId("350000000000002");
        // SDK_INT is a static field, so it is set back to 35 in finally; later assertions in the
        // JVM do not then run at level 25.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            assertEquals("350000000000002", MainActivity.onGetIMEIInfo());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals("", MainActivity.onGetGpuRenderInfo());
        assertEquals("1001", activity.onGetPlatFormID());
        assertEquals("17", activity.onGetPlatChannelID());

        // The channel comes from the UMENG_CHANNEL metadata key. A null context gives null, while
        // a missing key gives the string null.
        assertEquals("official", MainActivity.getChannelName(activity));
        assertNull(MainActivity.getChannelName(null));
        PackageManager pm = activity.getPackageManager();
        // The mutable package info is edited in place, so the next lookup no longer sees the key.
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("UMENG_CHANNEL");
        assertEquals("null", MainActivity.getChannelName(activity));

        // Whether the com.tencent.mm package is installed is reported as 1 or 0, not a boolean.
        assertEquals(0, activity.isWeixinAvilible());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(pm).installPackage(weixin);
        assertEquals(1, activity.isWeixinAvilible());
    }

    @Test
    public void toastsAndClipboard() throws Exception {
        activity.ShowToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Called on the main thread, Show displays its prefixed toast immediately. From a worker
        // thread, the toast appears only after idling, because it is posted to the main looper.
        activity.Show("x");
        assertEquals("调试了android中的函数：x", ShadowToast.getTextOfLatestToast());
        Thread script = new Thread(() -> activity.Show("y"));
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("调试了android中的函数：y", ShadowToast.getTextOfLatestToast());

        // An empty clipboard reads as the string null.
        assertEquals("null", activity.getTextFromClipboard());
        activity.copyTextToClipboard("role-42");
        assertEquals("role-42", activity.getTextFromClipboard());
    }

    @Test
    public void runtimePermissionsRequestOnlyWhatIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Permissions are joined with semicolons; only the ungranted ones are requested, under
        // request code 1.
        activity.checkNeedPermissionState(Manifest.permission.CAMERA + ";" + Manifest.permission.RECORD_AUDIO);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        final List<String> told = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onSucceed() {
                told.add("succeed");
            }

            @Override
            public void onDenied(List<String> denied) {
                told.add("denied " + denied);
            }

            @Override
            public void onGranted(List<String> granted) {
                told.add("granted " + granted);
            }
        };
        // When every permission is already granted, onSucceed is called without any result
        // callback needed.
        activity.requestRunTimePermission(new String[]{Manifest.permission.CAMERA}, listener);
        assertEquals(Arrays.asList("succeed"), told);

        told.clear();
        activity.requestRunTimePermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS}, listener);
        // A code-1 result with one denial and one grant calls onDenied, then onGranted, one entry
        // each. The code-100 result and the empty result add nothing, since told ends with just
        // those two entries.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(Arrays.asList("denied [" + Manifest.permission.RECORD_AUDIO + "]",
                "granted [" + Manifest.permission.READ_CONTACTS + "]"), told);
    }

    @Test
    public void gpsLocateReportsLocationsToUnity() throws Exception {
        // GPSLocationManager keeps a static singleton across tests; it is reset by reflection so
        // this test starts without one.
        Field singleton = GPSLocationManager.class.getDeclaredField("gpsLocationManager");
        singleton.setAccessible(true);
        singleton.set(null, null);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Without location permissions, startGpsLocate refuses, and requestLocatePermission asks
        // with request code 1.
        assertFalse(activity.isLocatePermissionAccess());
        assertFalse(activity.startGpsLocate(1000, 1));
        activity.requestLocatePermission();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(activity.isLocatePermissionAccess());
        assertTrue(activity.isGpsEnabled());
        // Type 0 starts while the GPS provider is enabled, and a second start while already
        // running returns false.
        activity.setGpsLocateType(0);
        assertTrue(activity.startGpsLocate(1000, 1));
        assertFalse(activity.startGpsLocate(1000, 1));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.5);
        here.setLatitude(39.5);
        // A simulated fix reaches Unity as a single table-literal message, longitude first, then
        // latitude.
        shadowOf(lm).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("GameManager.OnLocationChanged({[\"longitude\"] = 116.5, [\"latitude\"] = 39.5})"),
                unityMessages());

        activity.stopGpsLocate();
        activity.setGpsLocateType(1);
        // Type 1 fails once the network provider is disabled, even though GPS is still on.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(activity.startGpsLocate(1000, 1));

        activity.openGPS();
        // openGPS opens the location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.setGpsLocateType(0);
        assertTrue(activity.startGpsLocate(1000, 1));
        // The manager holds its context through a WeakReference; clearing it simulates the old
        // activity being gone. A new activity's stopGpsLocate must still remove the earlier
        // listener and allow a fresh start.
        Field held = GPSLocationManager.class.getDeclaredField("mContext");
        held.setAccessible(true);
        held.set(singleton.get(null), new WeakReference<Activity>(null));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.stopGpsLocate();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(next.startGpsLocate(1000, 1));
    }
}
