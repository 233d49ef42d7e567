/*
 * Singleton that runs location updates for one Activity, held weakly, through a single
 * LocationManager. getInstances creates the instance, and setLocateType chooses the provider.
 * start requires a live Activity, no active listener and both location permissions. It picks a
 * provider, falling back from GPS to network for type 2, then delivers the last known location and
 * registers for updates. stop unregisters the listener so that start can succeed again.
 */
package unity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * GPS定位管理类
 */
public class GPSLocationManager {

    /**
     * Process-wide singleton. The Activity passed on the first getInstances call is kept; a later
     * argument replaces it only once that Activity has been collected.
     */
    private static GPSLocationManager gpsLocationManager = null;
    /**
     * Static, so it is shared by all callers. The constructor resets it to 2, so a setLocateType
     * made before the first getInstances is overwritten.
     */
    private static int mLocateType;
    /**
     * Guards the double-checked creation in getInstances.
     */
    private static Object objLock = new Object();
    private LocationManager locationManager;     // 定位管理类
    /**
     * Non-null while updates are registered. start refuses a second listener until stop clears
     * this field.
     */
    private GPSLocation mGPSLocation;                // 定位监听
    /**
     * Held weakly so that the singleton does not keep a finished Activity alive.
     */
    private WeakReference<Activity> mContext;            // 上下文

    /**
     * 初始化GPS定位管理类
     */
    private GPSLocationManager(Activity context) {
        initData(context);
    }

    /**
     * 初始化GPS定位管理类
     */
    private void initData(Activity context) {
        mContext = new WeakReference<Activity>(context);
        if (mContext.get() != null) {
            // Obtained once from the first Activity and not refreshed when mContext is later
            // replaced.
            locationManager = (LocationManager) mContext.get().getSystemService(Context.LOCATION_SERVICE);
        }

        // 默认GPS定位
        mLocateType = 2;
    }

    public static GPSLocationManager getInstances(Activity context) {
        if (gpsLocationManager == null) {
            synchronized (objLock) {
                if (gpsLocationManager == null) {
                    gpsLocationManager = new GPSLocationManager(context);
                }
            }
        }
        // A new Activity replaces the stored one only after the old one has been collected, so a
        // live Activity keeps precedence.
        if (gpsLocationManager.mContext.get() == null) {
            gpsLocationManager.mContext = new WeakReference<Activity>(context);
        }
        return gpsLocationManager;
    }

    /**
     * 设置定位类型
     *
     * @param locateType 1 网络定位
     *                   2 GPS定位(默认)，GPS不可用时使用网络定位
     *                   0 GPS定位
     *                   其他 被动定位
     */
    public void setLocateType(int locateType) {
        mLocateType = locateType;
    }

    /**
     * 开启定位
     *
     * @param minTime     间隔时间 单位：毫秒
     * @param minDistance 间隔距离 单位：米
     * @return true 已开启定位，false 未开启
     */
    public boolean start(long minTime, long minDistance, GPSLocationListener listener) {
        if (mContext.get() == null) {
            return false;
        }

        // 只开启一次监听
        if (mGPSLocation != null) {
            return false;
        }

        // 如果不拥有定位权限则返回false
        if (!isLocatePermissionAccess()) {
            return false;
        }

        // 定位方式
        String provider = LocationManager.PASSIVE_PROVIDER;
        // Types 0 and 2 select GPS, type 1 selects network, and any other value, for example 5,
        // selects the passive provider.
        if (mLocateType == 0 || mLocateType == 2) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (mLocateType == 1) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            provider = LocationManager.PASSIVE_PROVIDER;
        }

        // 如果定位方式不可用，则跳转到另一个定位方式
        // 只有从GPS切换到网络的方式
        if (!locationManager.isProviderEnabled(provider) && mLocateType == 2) {
            // 网络定位
            provider = LocationManager.NETWORK_PROVIDER;
        }

        // 当前获取定位方式不可用时
        if (!locationManager.isProviderEnabled(provider)) {
            // For type 2 with both GPS and network disabled, start returns false here before any
            // listener is created, so it can be retried later.
            return false;
        }

        // 开启定位监听
        mGPSLocation = new GPSLocation(listener);

        // 首次获取位置（可能存在位置没有改变，不会回调数据的问题处理,不必须）
        Location location = locationManager.getLastKnownLocation(provider);
        // getLastKnownLocation returns null when no fix is known, and that null is passed on
        // unchanged.
        mGPSLocation.onLocationChanged(location);

        // 开始定位(位置必须改变，才能收到数据)
        locationManager.requestLocationUpdates(provider, minTime, minDistance, mGPSLocation);

        // true means the listener is registered. stop must be called before start can register
        // again.
        return true;
    }

    /**
     * 打开GPS
     */
    public void openGPS() {
        // 转到手机设置界面，用户设置GPS
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The result comes back to the Activity's onActivityResult with request code 0.
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.get().startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
        }
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 开启，false 关闭
     */
    public boolean isGpsEnabled() {
        // Checks only the GPS provider, whatever the locate type is.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 是否拥有定位权限
     *
     * @return true 拥有
     * false 不拥有
     */
    public boolean isLocatePermissionAccess() {
        // Both fine and coarse location must be granted, matching what start requires.
        if (ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 请求定位权限
     */
    public void requestLocatePermission() {
        if (!isLocatePermissionAccess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1. The answer arrives in the Activity's onRequestPermissionsResult, not
            // in this class.
            ActivityCompat.requestPermissions(mContext.get(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        // Requiring only one permission lets updates be removed whenever start could have
        // succeeded. If the Activity is gone, the updates are removed all the same.
        if (mContext.get() == null || (ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (mGPSLocation != null) {
                locationManager.removeUpdates(mGPSLocation);
            }
            // Cleared so that start can register again. If the Activity is alive and holds neither
            // permission, nothing changes and start keeps refusing.
            mGPSLocation = null;
        }
    }

}
