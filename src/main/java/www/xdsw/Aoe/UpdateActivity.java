/*
 * Shows a checking screen with hidden progress bars and loads the native libraries, then on every
 * onStart checks three runtime permissions. With all granted, MainActivity opens after a
 * one-second delay; otherwise the permissions are requested and MainActivity opens only when the
 * result grants all, else the app's system settings page opens. onStop drops any pending delayed
 * launch, and returning from settings triggers onStart again, repeating the check.
 */
package www.xdsw.Aoe;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import www.xdsw.TheLastKingdom.R;

public class UpdateActivity extends Activity
{

	/**
	 * Delay in milliseconds before moving to MainActivity when permissions are already held.
	 */
	private static final int LOAD_DISPLAY_TIME = 1000;

	TextView mMemo1;
	ImageView myImageView;
	ProgressBar mBar1;
	ProgressBar mBar2;
	String strPath;

	Button myButtonSwitchImg;
	/**
	 * All three must be granted before MainActivity starts.
	 */
	private String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
	private int REQUEST_CODE_ASK_PERMISSIONS = 2121;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		getWindow().setAttributes(params);
		setContentView(R.layout.update);
		mMemo1 = findViewById(R.id.textView1);
		mMemo1.setShadowLayer(3f, 2, 2, Color.BLACK);
		mMemo1.setText("Checking new update version...");
		mBar1 = findViewById(R.id.progressBar1);
		mBar2 = findViewById(R.id.progressBar2);

		mBar1.setProgress(0);
		mBar2.setProgress(0);
		mBar1.setVisibility(View.INVISIBLE);
		mBar2.setVisibility(View.INVISIBLE);

		// Loaded here, before MainActivity exists, because its onCreate calls native setters
		// straight away.
		System.loadLibrary("cocos2d");
		System.loadLibrary("extension");
		System.loadLibrary("fmodex");
		System.loadLibrary("war");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		checkPermission();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Removes the pending goMainView, so leaving within the delay does not start MainActivity
		// in the background.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void goMainView()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so back from the game does not return
		// here.
		finish();
	}

	private void checkPermission()
	{
		boolean hasAllPermission = true;
		for (String permiss : permission) {
			// Stops at the first denied permission, since one denial is enough to request all
			// three again.
			if (ContextCompat.checkSelfPermission(this,permiss) == PackageManager.PERMISSION_DENIED) {
				hasAllPermission = false;
				break;
			}
		}
		if (!hasAllPermission) {
			ActivityCompat.requestPermissions(this, permission,
					REQUEST_CODE_ASK_PERMISSIONS);
		}else{
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					goMainView();
				}
			},LOAD_DISPLAY_TIME);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array passes the check, so an interrupted request still opens
		// MainActivity; any denial sends the user to settings instead.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && hasAllPermissionsGranted(grantResults)) {
			goMainView();
		} else {
			showPermissManger();
			Log.e("UpdateActivity", "onRequestPermissionsResult: 获取权限失败");
		}
	}

	private void showPermissManger() {
		Intent localIntent = new Intent();
		localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(localIntent);
	}

	/**
	 * Returns false on the first denied entry and true for an empty array.
	 */
	private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

}
