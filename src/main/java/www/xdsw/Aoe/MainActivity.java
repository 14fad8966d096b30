/*
 * Hosts the Cocos2d-x game and bridges it to Java. onCreate pushes locale, channel code, three
 * device identifiers, price and button settings and both screen sizes into native code through the
 * static native setters, and onStart creates and initialises PayUtil after a short delay. Native
 * code calls back into static entry points such as Buy, which runs order on the UI thread; order
 * shows a blocking dialog, asks PayUtil to pay under a generated order number, then reports 1 or
 * -1 through SetCommandType and closes the dialog. Every static entry point reads mActivity, so
 * onCreate must have run first.
 */
package www.xdsw.Aoe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	/**
	 * Buy writes this and the posted runnable reads it later on the UI thread, so the runnable
	 * orders whatever value is stored when it runs, not the one current when it was posted.
	 */
	public int m_nBuyType = 1;

	/**
	 * Assigned in onCreate; all static methods called from native code dereference it.
	 */
	public static MainActivity mActivity;

	private final static String TAG = "Chartboost";

	private PayUtil payUtil;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before SetLang, which reads the locale through mActivity.
		mActivity = this;
		SetLang();
		SetQuDaoCode(4);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		GetUniqueId();
		GetUniqueId1();
		GetUniqueId2();
		SetBuy3BtnShow(0);
		SetPriceType(0);
		// The Activity's display size is sent as the second pair and the context's window manager
		// size as the first pair of SetScreenSize.
		int nWidth = getWindowManager().getDefaultDisplay().getWidth();
		int nHeight = getWindowManager().getDefaultDisplay().getHeight();
		WindowManager w = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		SetScreenSize(w.getDefaultDisplay().getWidth(), w.getDefaultDisplay()
				.getHeight(), nWidth, nHeight);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The Handler is built on the main thread, so handleMessage runs there 200 ms later;
		// PayUtil is created once, but init runs on every onStart, re-querying purchases and
		// retrying any stored undelivered order each time the activity becomes visible.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (payUtil == null) {
					payUtil = new PayUtil();
				}
				payUtil.init(getContext());

			};

		}.sendEmptyMessageDelayed(0, 200);
	}

	public static void SetLang() {
		Locale locale = mActivity.getResources().getConfiguration().locale;
		SetLocale(locale.getLanguage(), locale.getCountry());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds a 15-character key from ten MMddHHmmss digits plus the first five characters of a
	 * random int, which may include a minus sign, then appends the buy type and GetID(). For a
	 * time string T and nextInt -98765432 with type 2, the result is T + "-9876__2__" + GetID().
	 */
	public String getOutTradeNo(int itype) {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();

		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);

		key += "__" + itype;
		return key + "__" + GetID();
	}

	/**
	 * The launch intent is only queued by startActivity; the system starts the new process after
	 * this one is killed on the next line.
	 */
	public static void Reboot() {
		Intent i = mActivity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void EnterMainFrm() {

	}

	public static void ExitMainFrm() {

	}

	public static void ExitGame() {

	}

	public static void ShowHTMMessage(String strUrl) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(strUrl));
		mActivity.startActivity(i);

	}

	/**
	 * Stores the type on the instance and defers the purchase to the UI thread, because order
	 * creates a dialog and starts the billing flow; nWeixin does not take part.
	 */
	public static void Buy(int nType, int nWeixin) {

		mActivity.m_nBuyType = nType;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mActivity.order(mActivity.m_nBuyType);
			}
		});

	}

	/**
	 * Joins the device id and the MAC address with colons removed, using "---" as separator;
	 * either part becomes empty when unavailable, so the id is never null.
	 */
	void GetUniqueId() {
		TelephonyManager phoneMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String strDeviceId = phoneMgr.getDeviceId();
		if (strDeviceId == null)
			strDeviceId = "";
		String strMac = getLocalMacAddress();
		if (strMac == null)
			strMac = "";
		strMac = strMac.replaceAll(":", "");

		String strID = strDeviceId + "---" + strMac;
		SetUUID(strID);
	}

	void GetUniqueId1() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		if (tmDevice == null)
			tmDevice = "";
		tmSerial = tm.getSimSerialNumber();
		if (tmSerial == null)
			tmSerial = "";
		androidId = android.provider.Settings.Secure.getString(
				getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (androidId == null)
			androidId = "";
		// The most significant 64 bits come from the Android id hash; the least significant bits
		// are the device id hash shifted into the upper half, ORed with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();

		SetUUID1(deviceId);
	}

	void GetUniqueId2() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		if (tmDevice == null)
			tmDevice = "";
		tmSerial = tm.getSimSerialNumber();
		if (tmSerial == null)
			tmSerial = "";
		androidId = android.provider.Settings.Secure.getString(
				getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (androidId == null)
			androidId = "";
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();

		// A UUID string is always 36 characters, so this keeps its last five hex digits.
		deviceId = deviceId.substring(deviceId.length() - 5, deviceId.length());

		String strMac = getLocalMacAddress();
		if (strMac == null)
			strMac = "";
		strMac = strMac.replaceAll(":", "");

		// Example shape: deviceId + "___" + MAC without colons + "___" + five UUID digits.
		String strID = tmDevice + "___" + strMac + "___" + deviceId;
		SetUUID2(strID);
	}

	/**
	 * Returns null when there is no Wi-Fi service or no connection info; every caller here maps
	 * null to an empty string.
	 */
	public String getLocalMacAddress() {

		WifiManager wifi = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				return info.getMacAddress();
			}
		}
		return null;
	}

	public static void ShowBBS() {

	}

	public static void ShowGongLue(int nType, int nID) {

	}

	public static void ShowHelp() {

	}

	public static void ShowHomePage() {

	}

	public static void ShowUpdateLink() {

	}

	/**
	 * Only type 1 acts: it replaces the UUID sent to native code with a fixed demo id and signals
	 * command 1.
	 */
	public static void NotifyEvent(int nType, int param2, String param3) {
		if (nType == 1) {
			SetUUID("demouser_facebook");
			SetCommandType(1);
		}
	}

	public static void Share() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MainActivity.Share1();

			}
		});

	}

	public static void BuyFree1() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	public static void Share1() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void order(int type) {
		showProgress();

		// The listener may be invoked on any thread, so the result is sent to native code at once,
		// while closing the dialog is moved to the UI thread when needed.
		payUtil.pay(this, type, getOutTradeNo(type), new PayUtil.PayListener() {
			@Override
			public void onResult(boolean success, String msg) {
				MainActivity.SetCommandType(success ? 1 : -1);
				if (isOnMainThread()) {
					closeProgress(success ? "" : msg);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeProgress(success ? "" : msg);
						}
					});
				}
			}
		});
	}

	private ProgressDialog dialog = null;

	/**
	 * Each call replaces the field with a new dialog; setCancelable(false) keeps the user from
	 * dismissing it before the payment result arrives.
	 */
	private void showProgress() {
		dialog = new ProgressDialog(mActivity);
		dialog.setProgressStyle(android.R.style.Widget_Material_Light_ProgressBar_Large);
		dialog.setMessage("loading...");
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The null check makes a repeated close harmless, and resetting the field keeps a later close
	 * from cancelling a dialog already closed.
	 */
	private void closeProgress(String tip) {
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = null;
	}

	private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	};

	private DialogInterface.OnClickListener mNumClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	};

	/**
	 * Compares against the main Looper's thread, which works from any thread, including ones with
	 * no Looper.
	 */
	public static boolean isOnMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	private void initShow(String msg) {
		Toast.makeText(mActivity, "初始化：" + msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * These native methods must resolve from a library already loaded in the process, such as
	 * those UpdateActivity loads before starting this activity.
	 */
	public static native void SetUID(String strUID);

	public static native void SetUUID(String strUUID);

	public static native void SetUUID1(String strUUID);

	public static native void SetUUID2(String strUUID);

	public static native void SetSDKLogin(int nLogin);

	public static native void SetSDKLoginStep(int nStep);

	public static native void SetDaiLiCode(int nCode);

	public static native void SetQuDaoCode(int nCode);

	public static native void SetVersion(int nVersion);

	public static native void SetPriceType(int nType);

	public static native void SetCommandType(int nType);

	public static native void SetBuyLab3(String str);

	public static native void SetBuy3BtnShow(int nShow);

	public static native void SetShowBuy23(int nShow);

	public static native void SetBuyGem3Show(int nShow);

	public static native int GetID();

	public static native void ClearPlayerId();

	public static native void SetLocale(String lang, String country);

	public static native void SetScreenSize(float w1, float h1, float w2,
			float h2);

}
