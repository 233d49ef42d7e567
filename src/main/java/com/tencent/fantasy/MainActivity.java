/*
 * Hosts the Unity player and serves as the Java side of the game: Unity calls its public methods
 * for battery, brightness, signal, Wi-Fi, GPS, clipboard, permission and config data, and it
 * answers through callUnityFunc. Native plugin libraries load when the class initialises. onCreate
 * reads config values, registers lifecycle observers and requests storage permissions, and each
 * overridden lifecycle callback then forwards to GCloudAppLifecycle. The static mainAct is set at
 * the start of onCreate and is shared by instance and static helpers, so those need onCreate to
 * have run. Runtime requests with code 1 report back through the stored mlistener in
 * onRequestPermissionsResult.
 */
package com.tencent.fantasy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import permissions.Permission;
import permissions.Permissions;
import permissions.PermissionsObserver;

import unity.GPSLocationListener;
import unity.GPSLocationManager;
import unity.NetWorkUtil;

public class MainActivity extends UnityPlayerActivity implements GPSLocationListener
{
	/**
	 * On API 28 and later, lets the window lay out into the display cutout along the short edges;
	 * on older releases it does nothing.
	 */
	public void SceneAdapt()
	{
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}
	//
	private static final String TAG = "unity.support";
	/**
	 * Set at the start of onCreate and read by many instance methods and by the static onGet
	 * helpers, so it is null until the activity is first created.
	 */
	public static Activity mainAct;
	BroadcastReceiver batteryReceiver;
	//
	private Permissions mPermissions;
	private PermissionListener mlistener;
	private NotchMgr notchMgr;
	//
	int NetDbm = 0;
	int batteryLevel = 0;
	private String gameObjectName = "GameManager";
	private String buglyAppID = "YOUR_BUGLY_APPID";
	private String channel = "";
	private String xySdkAppID = "";
	private String platFormID = "";
	private String platChannelID = "";
	private String platFormSign = "";
	/**
	 * Used only for the startup storage request. onRequestPermissionsResult reports to the
	 * listener only for code 1, so a result for 100 reaches the lifecycle forwarding and initSDK
	 * and nothing else.
	 */
	private final int PermissionRequestCode =100;
	/**
	 * Tries the plugin loader through reflection first and falls back to System.loadLibrary when
	 * any Exception is thrown. Only Exception is caught, so an Error such as UnsatisfiedLinkError
	 * passes out of the method.
	 */
	public static void loadPluginByReflection(String name) {
		try {
			Class<?> clz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
			Method loadLibraryMethod = clz.getDeclaredMethod("loadLibrary",
					new Class<?>[] { String.class });

			loadLibraryMethod.invoke(clz, new Object[] { name });
			// Returning here on success keeps the library from being loaded a second time by the
			// fallback below.
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			System.loadLibrary(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {
		// Runs once, when the class is initialised and before onCreate, loading the libraries in
		// the order listed.
		loadPluginByReflection("TDataMaster");
		loadPluginByReflection("gcloud");
		loadPluginByReflection("MSDKCore");
		loadPluginByReflection("MSDKUnityAdapter");
		loadPluginByReflection("tersafe");
		loadPluginByReflection("GemPlugin");
	}
	/**
	 * 请求授权方法
	 *
	 * @param activity
	 *            上下文
	 * @param permissionList
	 *            请求权限列表
	 * @param requestCode
	 *            请求码
	 */
	private void RequestPermission(
			Activity activity,
			List<String> permissionList,
			int requestCode) {
		// A null activity or list makes the request a no-op rather than failing.
		if (activity == null || permissionList == null) {
			return;
		}

		List<String> unauthList = new ArrayList<String>();

		for (int i = 0; i < permissionList.size(); i++) {
			String permission = permissionList.get(i);

			// Null entries are skipped, so a list such as [null, "a"] requests only "a" if it is
			// not granted.
			if (permission == null) {
				continue;
			}

			int permissionState = ContextCompat.checkSelfPermission(
					activity.getApplicationContext(), permission);

			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				unauthList.add(permission);
			}
		}

		// Nothing is requested when every permission is already granted, so no dialog and no
		// result callback follow.
		if (unauthList.size() > 0) {
			ActivityCompat
					.requestPermissions(
							activity,
							unauthList.toArray(new String[unauthList.size()]),
							requestCode);
		}
	}

	/**
	 * Requests both storage permissions with code 100 during onCreate; only the ones not yet
	 * granted are asked for.
	 */
	private void GCloudSDKRequestDynamicPermissions() {
		List<String> list = new ArrayList<String>();
		list.add("android.permission.WRITE_EXTERNAL_STORAGE");
		list.add("android.permission.READ_EXTERNAL_STORAGE");
		RequestPermission(this, list, PermissionRequestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assigned first, because later helpers such as initSDK and the static onGet methods read
		// mainAct.
		mainAct = this;
		// The ini must be loaded before the getValue calls below read from it.
		ConfigMgr.getInstance(this.getApplicationContext()).loadIni();
		buglyAppID = ConfigMgr.getInstance(this.getApplicationContext()).getValue("BUGLY_APPID");
		channel = ConfigMgr.getInstance(this.getApplicationContext()).getValue("BUGLY_Channel");
		xySdkAppID = ConfigMgr.getInstance(this.getApplicationContext()).getValue("XYSDK_APPID");
		platFormID = ConfigMgr.getInstance(this.getApplicationContext()).getValue("PLATFORM_ID");
		platChannelID = ConfigMgr.getInstance(this.getApplicationContext()).getValue("PLATFORM_CHANNEL_ID");
		platFormSign = ConfigMgr.getInstance(this.getApplicationContext()).getValue("PLATFORM_SIGN");
		// The observers are registered before onCreate is forwarded on the line after the
		// permission request.
		GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
		GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");
		GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
		GCloudSDKRequestDynamicPermissions();
		GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
		SceneAdapt();
		// Created last, so getNotchSize throws NullPointerException if it is called before
		// onCreate has finished.
		notchMgr = new NotchMgr(this);

	}

	public UnityPlayer getUnityPlayer() {
		return this.mUnityPlayer;
	}
	public int getNotchSize(){
		return notchMgr.getNotchSize();
	}
	/**
	 * Called from requestRunTimePermission when nothing is missing and from every
	 * onRequestPermissionsResult, so it can run more than once.
	 */
	private void initSDK() {
		GCloudVoiceEngine.getInstance().init(getApplicationContext(), mainAct);
	}

	/**
	 * Returns null for a null context, a missing package or absent meta-data, and otherwise
	 * returns the meta-data value as a string.
	 */
	public static String getChannelName(Context ctx) {
		if (ctx == null) {
			return null;
		}
		String channelName = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						// String.valueOf turns a missing key into the text "null", not a null
						// reference.
						channelName = String.valueOf(applicationInfo.metaData.get("UMENG_CHANNEL"));
					}
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channelName;
	}

	public  int TryGetBrightness()
	{
		// Stays -1 when the window follows the system setting and that setting cannot be read.
		int result = -1;
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A negative window value means the window has no override and uses the system brightness.
		if(lp.screenBrightness<0)//默认
		{
			try
			{
				result = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			}catch(android.provider.Settings.SettingNotFoundException exc){}

			return result;
		}
		else
		{
			// Scales the 0..1 window value to 0..255 by truncation, so 0.5 gives 127.
			return  (int)(lp.screenBrightness*255);
		}
	}
	public String getOperatorName() {
		return NetWorkUtil.getMobileType(mainAct);
	}
	public boolean TrySetBrightness(final int value)
	{
		// The change runs later on the UI thread, so true is returned before it is applied.
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				WindowManager.LayoutParams lp = mainAct.getWindow().getAttributes();
				if(value < 0)
				{
					lp.screenBrightness = -1.0f;
				}
				else
				{
					// Maps 0..255 to 0..1, so 255 gives 1.0 and 128 gives about 0.502. A negative
					// value restores the system brightness.
					lp.screenBrightness = value * (1f / 255f);
				}
				mainAct.getWindow().setAttributes(lp);
			}
		} );
		return true;
	}
	public int getBatteryLevel()
	{
		// API 21 and later read the capacity percentage directly from BatteryManager.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
			batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
		} else {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver returns the sticky battery intent without keeping any
			// registration.
			Intent intent = new ContextWrapper(getApplicationContext()).registerReceiver(null, intentFilter);
			// Converts level and scale to a percentage, so level 3 with scale 5 gives 60.
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		}
		return batteryLevel;
	}
	public void registerBatteryReceiver(Context mContext)
	{
		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					// Stores EXTRA_LEVEL as it comes, without dividing by EXTRA_SCALE; the next
					// getBatteryLevel call overwrites the field.
					int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					batteryLevel = current;
				}
			}
		};
		// Listens on the given context rather than on this activity; the receiver is kept in
		// batteryReceiver.
		mContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	public  int getWifiLevel(int maxLevel)
	{
		int level = -1;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		try {
			// A null BSSID leaves level at -1, which marks that there is no Wi-Fi connection.
			if (wifiInfo.getBSSID() != null)
			{
				// The result lies between 0 and maxLevel-1, so with maxLevel 5 a strong signal
				// gives 4.
				level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), maxLevel);    // 获取信号强度
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  level;
	}
	//检测微信是否安装
	public int isWeixinAvilible() {
		final PackageManager packageManager = mainAct.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		// Returns 1 as soon as a package with exactly that name is found, else 0, including when
		// the list is null.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return 1;
				}
			}
		}
		return 0;
	}

	public int getNetLevel(int maxLevel){
		if (NetDbm == 85 )
		{
			//unknow
			return 0;
		}
		// At -90 dBm or above the level is the highest, maxLevel-1; below -113 it is 0.
		if (NetDbm >= -90)
		{
			return maxLevel-1;
		}
		else if (NetDbm>=-113)
		{
			// Linear between -113 and -90 over 23 dB: with maxLevel 5 and -100 dBm, 4*13/23 gives
			// 2 by integer division.
			return (maxLevel-1)*(NetDbm - (-113))/23;
		}
		return 0;
	}

	@SuppressLint("WrongConstant")
	public void registerNetLevelListener(Context context) {
		// tm is captured by the listener, which reads the network type each time the signal
		// changes.
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(new PhoneStateListener()
		{
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);

				// A null strength becomes an empty string, whose split has one part, so ltedbm
				// stays 0.
				String ssignal = signalStrength == null?"":signalStrength.toString();
				String[] parts = ssignal.split(" ");
				int ltedbm = 0;
				if (parts.length<10)
				{
					ltedbm = 0;
				}
				else {
					// Takes the tenth space-separated token of SignalStrength.toString() as the
					// LTE dBm. With fewer than 10 tokens, or a tenth token that is no number, it
					// uses 0.
					try {
						ltedbm = Integer.parseInt(parts[9]);
					} catch (NumberFormatException e) {
						ltedbm = 0;
					}
				}
				// Converts the GSM ASU reading to dBm: ASU 31 gives -51, and a null strength gives
				// 0*2-113 = -113.
				int gsmdbm = (signalStrength!=null?signalStrength.getGsmSignalStrength():0) * 2 - 113;
				// Only LTE uses the parsed token; every other network type, the UMTS/HSPA family
				// included, takes gsmdbm.
				if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
					NetDbm = ltedbm;
				} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA||
						tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA||
						tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS||
						tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
				{
					NetDbm = gsmdbm;
				}else
				{
					NetDbm = gsmdbm;
				}

			}
		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	@SuppressLint("MissingPermission")
	public void getMobileDbm( Context context) {

		// Stays -1 when there is no permission, no cell list or no matching cell type.
		int dbm = -1;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null)
		{
			// Without a TelephonyManager it falls back to registering the listener and leaves
			// NetDbm unchanged.
			registerNetLevelListener(context);
			return;
		}
		// Without the location permission the cells are not read, and NetDbm becomes -1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			List<CellInfo> cellInfoList = tm.getAllCellInfo();
			if (null != cellInfoList) {
				// Each matching cell overwrites dbm, so the last one in the list decides the
				// result.
				for (CellInfo cellInfo : cellInfoList) {
					if (cellInfo instanceof CellInfoGsm) {
						CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
						dbm = cellSignalStrengthGsm.getDbm();
					} else if (cellInfo instanceof CellInfoCdma) {
						CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
						dbm = cellSignalStrengthCdma.getDbm();
					} else if (cellInfo instanceof CellInfoWcdma) {
						// WCDMA cells are read only on API 18 and later; on older releases they
						// leave dbm as it is.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
							CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
							dbm = cellSignalStrengthWcdma.getDbm();
						}
					} else if (cellInfo instanceof CellInfoLte) {
						CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
						dbm = cellSignalStrengthLte.getDbm();
					}
				}
			}
		}
		// Written even when dbm is still -1, replacing any earlier value from the listener.
		NetDbm = dbm;
	}
	public int getNetWorkType()
	{
		return NetWorkUtil.getCurrentNetworkType(this);
	}
	/**
	 * Shows a long toast on the UI thread using the application context, so it may be called from
	 * any thread.
	 */
	public void ShowToast(final String message)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Context context = getApplicationContext();
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Like ShowToast but uses the activity as the context and prefixes the message with a fixed
	 * debug label.
	 */
	public void Show(final String message)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				Context context = MainActivity.this;
				Toast.makeText(context, "调试了android中的函数：" + message, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Each lifecycle override below calls super first and then forwards the same event to
	 * GCloudAppLifecycle.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GCloudAppLifecycle.Instance.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		GCloudAppLifecycle.Instance.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		GCloudAppLifecycle.Instance.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
		GCloudAppLifecycle.Instance.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GCloudAppLifecycle.Instance.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		GCloudAppLifecycle.Instance.onRestart();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GCloudAppLifecycle.Instance.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Passes this activity as the listener, so location fixes arrive in UpdateLocation; the GPS
	 * methods below all delegate to the same shared manager.
	 */
	public boolean startGpsLocate(long time, long distance)
	{
		return  GPSLocationManager.getInstances(this).start(time, distance, this);
	}
	public  void stopGpsLocate()
	{
		GPSLocationManager.getInstances(this).stop();
	}
	public  void setGpsLocateType(int type)
	{
		GPSLocationManager.getInstances(this).setLocateType(type);
	}
	public boolean isGpsEnabled()
	{
		return GPSLocationManager.getInstances(this).isGpsEnabled();
	}
	public void openGPS()
	{
		GPSLocationManager.getInstances(this).openGPS();
	}
	public boolean isLocatePermissionAccess()
	{
		return GPSLocationManager.getInstances(this).isLocatePermissionAccess();
	}
	public  void requestLocatePermission()
	{
		GPSLocationManager.getInstances(this).requestLocatePermission();
	}
	@Override
	public void UpdateStatus(String provider, int status, Bundle extras) {

	}

	@Override
	public void UpdateLocation(Location location) {
		// Builds a table-literal string, so longitude 1.5 and latitude 2.5 give {["longitude"] =
		// 1.5, ["latitude"] = 2.5}.
		String str = "{[\"longitude\"] = " + location.getLongitude() + ", [\"latitude\"] = " + location.getLatitude() + "}";
		callUnityFunc("OnLocationChanged", str);
	}

	@Override
	public void UpdateGPSProviderStatus(int gpsStatus) {

	}

	/**
	 * These platform values are empty strings until onCreate has read them from the config.
	 */
	public String onGetPlatFormID()
	{
		return  platFormID;
	}
	public String onGetPlatChannelID(){return platChannelID;}

	public static String onGetCpuInfo()
	{
		return Themis.getHardWare();
	}

	public static String onGetAvailableInternalMemorySize()
	{		return String.valueOf(Themis.getAvailableInternalMemorySize());
	}

	public static String onGetModelInfo()
	{
		return Themis.getModel();
	}

	/**
	 * Reads mainAct, so it gives nothing useful before onCreate has set it.
	 */
	public static String onGetIMEIInfo()
	{
		return   Themis.getIMEIDeviceId(mainAct);
	}

	public static String onGetGpuRenderInfo()
	{
		return  Themis.getGpuRenderer(mainAct);
	}

	/*
    * java调用unity函数.
    */
	public void callUnityFunc(String functionName, String param) {
		// Logs and drops the call when no target object name is set, so no message reaches Unity.
		if (TextUtils.isEmpty(gameObjectName)) {
			Log.e(TAG, "gameObject is null, please set gameObject first");
			return;
		}

		UnityPlayer.UnitySendMessage(gameObjectName, functionName, param);
	}

	//update role info.
	public void onUploadRoleInfo(String roleInfo, String verySmallFileDir) {

	}

	public void onClusterSdkLogout(){

	}

	public void onLogin() {
	}

	public void onPay(String productId, String productName, String productDesc, String price, String count,
			String orderId, String roleId, String roleName, String serverId, String extra) {

	}

	/**
	 * On a permanent denial, with no rationale to show, it opens this app's settings page using
	 * APP_SETTINGS_RC; the other two cases only log.
	 */
	private PermissionsObserver mObserver = new PermissionsObserver() {
		@Override
		public void onNext(Permission permission) {
			if (permission.granted) {
				Log.i("permission", "permission.name: " + permission.name + ", permission.granted: " + permission.granted);
			} else if (permission.shouldShowRequestPermissionRationale) {
				Log.i("permission", "Denied permission without ask never again permission.name: " + permission.name + ", permission.shouldShowRequestPermissionRationale: " + permission.shouldShowRequestPermissionRationale);
			} else {
				Log.i("permission", "Denied permission with ask never again. Need to go to the settings. permission.name" + permission.name);
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
						.setData(Uri.fromParts("package", getPackageName(), null));
				startActivityForResult(intent, APP_SETTINGS_RC);
			}
		}

		@Override
		public void onComplete(String notAuthorizedPermissions) {
			Log.i("permission", "onComplete,未授予的权限:" + notAuthorizedPermissions);
		}

		@Override
		public void onGranted() {
			Log.i("gamestudio", "onGranted,所申请的权限都授予");
		}

		@Override
		public void onDenied() {
			Log.i("gamestudio", "onDenied,部分权限未授予");
		}
	};



	/**
	 * On releases below API 23 it does nothing; otherwise it creates the Permissions helper on
	 * first use and reports each permission to mObserver.
	 */
	private void checkInitNeedPermissionState(String[] permissions) {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
		} else {
			if (mPermissions == null) {
				mPermissions = new Permissions(mainAct);
			}
			mPermissions.ensureEach(mObserver, permissions);
		}
	}
	public void checkNeedPermissionState(String permissions) {
		// Takes names separated by semicolons. ";" splits to an empty array and returns here,
		// while "" gives one empty name that goes on to the checks.
		String[] checkPermissions = permissions.split(";");
		if (checkPermissions.length == 0)
		{
			return;
		}
		boolean allPermissionAccess = true;
		// Stops at the first permission that is not granted.
		for (String permission : checkPermissions) {
			if (!checkPermission(permission)) {
				allPermissionAccess = false;
				break;
			}
		}
		if (allPermissionAccess) {
			return;
		}
		// Passes the full list on; requestRunTimePermission filters out the granted ones again.
		requestPermission(checkPermissions);
	}
	private boolean checkPermission(String permission) {
		// Before API 23, permissions are granted at install time, so every check passes.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (mainAct.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
			if (mainAct.checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED) {
				return false;
			} else {
				return true;
			}
		} else {
			// Apps targeting below API 23 are checked through the support PermissionChecker
			// instead of the activity's own check.
			if (PermissionChecker.checkSelfPermission(mainAct, permission)!= PermissionChecker.PERMISSION_GRANTED) {
				return false;
			} else {
				return true;
			}
		}
	}
	private void requestPermission(String[] permissions) {
		// The listener's callbacks are empty, so the result only triggers the forwarding and
		// initSDK in onRequestPermissionsResult.
		MainActivity.this.requestRunTimePermission(permissions, new PermissionListener() {
			@Override
			public void onSucceed() {
			}
			@Override
			public void onDenied(List<String> deniedPermission) {
			}
			@Override
			public void onGranted(List<String> grantedPermission) {

			}
		});
	}
	/**
	 * The request code for the app-settings screen; its result is only forwarded to
	 * GCloudAppLifecycle in onActivityResult.
	 */
	private final int APP_SETTINGS_RC = 7534;

	protected void requestRunTimePermission(String[] permissions, PermissionListener listener) {

		// Replaces any earlier listener, so only the latest request receives the callbacks.
		mlistener = listener;
		List<String> permissionList = new ArrayList<>();

		for (String permission : permissions) {

			if (!checkPermission(permission)) {
				permissionList.add(permission);
			}
		}
		if (permissionList.size() != 0) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Code 1 is the only code whose results onRequestPermissionsResult passes on to
				// mlistener.
				mainAct.requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
			}
		} else {
			// When nothing is missing, which is always the case below API 23, it initialises at
			// once and reports success without a dialog.
			initSDK();
			listener.onSucceed();
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are forwarded to the lifecycle and AllInSDKClient for every request code before
		// any local handling.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AllInSDKClient.onRequestPermissionsResult(requestCode);
		// Runs for every result, whatever the code and whether or not permissions were granted.
		initSDK();//尝试初始化
		if (requestCode == 1) {

			// An empty result array, as when a request is interrupted, skips the listener
			// entirely.
			if (grantResults.length > 0) {

				List<String> deniedPermissions = new ArrayList<>();
				List<String> grantedPermissions = new ArrayList<>();

				for (int i = 0; i < grantResults.length; i++) {


					int grantResult = grantResults[i];

					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						// grantResults and permissions are paired by index.
						deniedPermissions.add(permissions[i]);


					} else {
						grantedPermissions.add(permissions[i]);


					}

				}

				// With no stored listener the sorted lists are dropped.
				if (mlistener == null)
				{
					return;
				}

				if (deniedPermissions.size() != 0) {

					// A partial denial calls onDenied and then onGranted with the permissions that
					// were allowed; onSucceed is called only when none were denied.
					mlistener.onDenied(deniedPermissions);
					mlistener.onGranted(grantedPermissions);

				} else {
					mlistener.onSucceed();
				}
			}
		}
	}
    /**
     * Set only by copyTextToClipboard, so it stays null until that method has run.
     */
    public ClipboardManager clipboard = null;
    public void copyTextToClipboard(String str) throws Exception {
        // Stores the manager so that getTextFromClipboard can read it later.
        clipboard = (ClipboardManager) mainAct.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", str);
        clipboard.setPrimaryClip(clip);
    }
    public  String  getTextFromClipboard() {
        // Reads only a plain-text primary clip, taking its first item.
        if (clipboard != null && clipboard.hasPrimaryClip() &&
                clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            return item.getText().toString();
        }
        // Returns the literal text "null" when copyTextToClipboard has not run or the clip is not
        // plain text.
        return "null";
    }
}
