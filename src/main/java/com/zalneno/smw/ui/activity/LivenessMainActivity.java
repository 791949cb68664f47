/*
 * Runs a face liveness check and returns its first captured image as a Base64 string. The start
 * button begins a permission chain: camera (request 0), then storage (request 1), then
 * startLivenessSdk. Each grant, whether already present or arriving in onRequestPermissionsResult,
 * moves on to the next step. startLivenessSdk packs the motions, complexity, output type and
 * switches from LivenessPreferences into a Bundle and launches the SDK's LivenessActivity with
 * request 2. onActivityResult passes the result through handleDetectIntent to handleDetectResult,
 * which gives the image to the Cordova callback stored in DFHPlugin under callbackId and also
 * returns it with result code 1001.
 */
package com.zalneno.smw.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvarex.e;
import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessComplexity;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.enums.LFLivenessOutputType;
import cn.welvarex.liveness.ui.LivenessActivity;
import cn.welvarex.liveness.util.LFReturnResult;

import com.zalneno.guiyang.R;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.utils.BitmapUtils;
import com.zalneno.smw.utils.LivenessPreferences;

import java.util.ArrayList;
import java.util.Random;

import org.apache.cordova.CallbackContext;

public class LivenessMainActivity extends Activity {

	/**
	 * 开始检测
	 */
	private TextView startDetectButton;

	/**
	 * 关闭界面
	 */
	private ImageView closeButton;

	/**
	 * 设置
	 */
	private ImageView settingButton;

	private TextView versionText;
	/**
	 * Key taken from the launching intent's CallbackContext extra; it is used to look up the
	 * waiting Cordova callback in DFHPlugin once a result arrives.
	 */
	private String callbackId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveness_layout_main_start);
		callbackId = getIntent().getStringExtra("CallbackContext");

		initViews();
		// Asks for storage up front with request code 3; that result only shows a toast on denial
		// and never starts detection.
		requestStoragePermission();
		// Runs on every launch, before startLivenessSdk calls getComplexity to read the saved
		// complexity.
		LivenessPreferences.saveComplexity(LivenessMainActivity.this, "easy");

	}

	private void initViews() {
		settingButton = (ImageView) findViewById(R.id.id_iv_main_setting);
		closeButton = (ImageView) findViewById(R.id.id_iv_main_close);
		startDetectButton = (TextView) findViewById(R.id.id_tv_main_start_detect);

		versionText = (TextView) findViewById(R.id.id_tv_version);
		versionText.setText("version " + e.a);

		startDetectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkCameraPermission();
			}
		});
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

	}

	private void requestStoragePermission() {
		if (isMarshmallowOrLater()) {
			if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
			} else {
				/** 已授权  **/
			}
		} else {
			/** API < 23 无需动态申请权限  **/
		}

	}

	/**
	 * 检查相机权限
	 */
	private void checkCameraPermission() {
		// On API 23 and later permissions are checked at runtime; below that the chain goes
		// straight on to the next step.
		if (isMarshmallowOrLater()) {
			if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.CAMERA)) {
				shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
				// Request code 0 is handled in onRequestPermissionsResult, which calls
				// checkStoragePermission on a grant.
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
			} else {
				/** 已授权  **/
				checkStoragePermission();
			}
		} else {
			/** API < 23 无需动态申请权限  **/
			checkStoragePermission();
		}
	}

	/**
	 * 检查SD卡权限
	 */
	private void checkStoragePermission() {
		if (isMarshmallowOrLater()) {
			if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Request code 1; a grant handled in onRequestPermissionsResult starts the SDK.
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			} else {
				/** 已授权  **/
				startLivenessSdk();
			}
		} else {
			/** API < 23 无需动态申请权限  **/
			startLivenessSdk();
		}


	}

	private void closeActivity() {
		finish();

	}

	private static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	private void startLivenessSdk() {
		try {
			Bundle bundle = new Bundle();

			ArrayList<LFLivenessMotion> motions = getMotionList();
			// NO_POSE is always put first, ahead of the chosen motions. For example, the default
			// order gives NO_POSE, BLINK, OPEN_MOUTH, NOD_HEAD, SHAKE_HEAD.
			motions.add(0, LFLivenessMotion.NO_POSE);

			bundle.putSerializable("cn.welvarex.liveness.motion", motions);

			bundle.putSerializable("complexity", getComplexity());

			bundle.putSerializable("outType", getOutputType());

			bundle.putSerializable("return_video_switch", LivenessPreferences.getReturnVideoSwitch(LivenessMainActivity.this));

			bundle.putBoolean("music_tip_switch", LivenessPreferences.getMusicTipSwitch(LivenessMainActivity.this));


			Intent intent = new Intent();
			intent.setClass(LivenessMainActivity.this, LivenessActivity.class);
			intent.putExtras(bundle);
			// Request code 2 is the only code onActivityResult acts on.
			startActivityForResult(intent, 2);


		} catch (Exception e) {
			// Any failure while building the bundle or starting the SDK is only printed; this
			// screen stays open and nothing is sent back.
			e.printStackTrace();
		}
	}

	private LFLivenessOutputType getOutputType() {
		String outputType = LivenessPreferences.getSavedOutputType(this, "singleImg");
		LFLivenessOutputType lfLivenessOutputType;
		// Any value other than the MULTI_IMAGE value, including the "singleImg" default, gives
		// SINGLE_IMAGE.
		if (outputType.equals(LFLivenessOutputType.MULTI_IMAGE.getValue())) {
			lfLivenessOutputType = LFLivenessOutputType.MULTI_IMAGE;
		} else {
			lfLivenessOutputType = LFLivenessOutputType.SINGLE_IMAGE;
		}
		return lfLivenessOutputType;
	}


	/**
	 * 是否为随机动作，获取动作列表
	 */
	private ArrayList<LFLivenessMotion> getMotionList() {
		ArrayList<LFLivenessMotion> motions = new ArrayList<LFLivenessMotion>();
		motions.add(LFLivenessMotion.BLINK);
		motions.add(LFLivenessMotion.OPEN_MOUTH);
		motions.add(LFLivenessMotion.NOD_HEAD);
		motions.add(LFLivenessMotion.SHAKE_HEAD);

		// Random order takes precedence over any saved motion list.
		if (LivenessPreferences.isRandomMotion(LivenessMainActivity.this)) {
			/** 随机生成动作顺序 **/
			return shuffleMotions(motions);

		}
		String saveMotions = LivenessPreferences.getSavedMotions(LivenessMainActivity.this);
		if (TextUtils.isEmpty(saveMotions)) {
			return motions;
		}


		// Saved motions are space-separated tokens kept in their order. For example, "NOD BLINK"
		// gives [NOD_HEAD, BLINK]. Unknown tokens are dropped and repeats are kept, so a string of
		// only unknown tokens yields an empty list.
		String[] saveMotionsArray = saveMotions.split(" ");
		motions.clear();

		for (int i = 0; i < saveMotionsArray.length; i++) {
			if ("BLINK".equals(saveMotionsArray[i])) {
				motions.add(LFLivenessMotion.BLINK);
			} else if ("MOUTH".equals(saveMotionsArray[i])) {
				motions.add(LFLivenessMotion.OPEN_MOUTH);
			} else if ("NOD".equals(saveMotionsArray[i])) {
				motions.add(LFLivenessMotion.NOD_HEAD);
			} else if ("YAW".equals(saveMotionsArray[i])) {
				motions.add(LFLivenessMotion.SHAKE_HEAD);

			}

		}


		return motions;
	}

	/**
	 * 获取复杂度
	 */
	private LFLivenessComplexity getComplexity() {
		String complexity = LivenessPreferences.getSavedComplexity(LivenessMainActivity.this, "normal");

		// Any saved value that matches none of EASY, HARD or HELL falls back to NORMAL.
		LFLivenessComplexity mComplexity = LFLivenessComplexity.NORMAL;

		if (complexity.equals(LFLivenessComplexity.EASY.getMotion())) {
			mComplexity = LFLivenessComplexity.EASY;
		} else if (complexity.equals(LFLivenessComplexity.HARD.getMotion())) {
			mComplexity = LFLivenessComplexity.HARD;
		} else if (complexity.equals(LFLivenessComplexity.HELL.getMotion())) {
			mComplexity = LFLivenessComplexity.HELL;
		} else {
			mComplexity = LFLivenessComplexity.NORMAL;
		}


		return mComplexity;
	}


	/**
	 * 随机生成动作
	 */
	private ArrayList<LFLivenessMotion> shuffleMotions(ArrayList<LFLivenessMotion> motions) {
		ArrayList<LFLivenessMotion> resultList = new ArrayList<LFLivenessMotion>();
		Random random = new Random();
		StringBuilder numberList = new StringBuilder();
		// Draws numbers in 0..motions.size() and keeps the motion whose getValue() equals the
		// number drawn. Drawn numbers are recorded as text in numberList, so a number already
		// taken is skipped. The loop ends only once every motion has been picked, which needs each
		// getValue() to be distinct and within that range.
		while (resultList.size() < motions.size()) {
			int x = random.nextInt(motions.size() + 1);
			if (numberList.indexOf("" + x) == -1) {
				for (int i = 0; i < motions.size(); i++) {
					if (motions.get(i).getValue() == x) {
						resultList.add(motions.get(i));
						numberList.append(x);
						break;
					}
				}
			}
		}
		return resultList;

	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Android passes empty result arrays when a request is cancelled; in that case nothing
		// moves on.
		if (grantResults.length == 0) {
			return;
		}

		if (requestCode == 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				/** 授权成功，可以打开相机 **/
				checkStoragePermission();
			} else {
				/** 没有授权，可以给用户一些说明 **/
				Toast.makeText(this, "相机权限未获得", Toast.LENGTH_SHORT).show();

			}

		}

		if (requestCode == 1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				/** 授权成功，可以打开相机 **/
				startLivenessSdk();
			} else {
				/** 没有授权，可以给用户一些说明 **/
				Toast.makeText(this, "SD卡权限被拒绝", Toast.LENGTH_SHORT).show();

			}

		}

		// Code 3 is the up-front storage request from onCreate; a grant here does not start
		// detection.
		if (requestCode == 3) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				/** 授权成功  **/

			} else {
				/** 没有授权，可以给用户一些说明 **/
				Toast.makeText(this, "存储权限未获得", Toast.LENGTH_SHORT).show();
			}

		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("MainTestActivity","onActivityResult");

		switch (requestCode) {
			case 2:
				handleActivityResult(data, resultCode);
				break;
			default:
				break;
		}
	}

	private void handleActivityResult(Intent data, int resultCode) {
		// Any result other than RESULT_OK is ignored, and this screen stays open.
		if (resultCode == Activity.RESULT_OK) {
			handleDetectIntent(data);
		}
	}

	private void handleDetectIntent(Intent data) {
		LFReturnResult detectResult = new LFReturnResult();
		String videoPath = null;
		// These defaults are passed on when no intent comes back: a new LFReturnResult, no video
		// path and a hack score of 1.0.
		double hackScore = 1.0;
		if (data != null) {
			detectResult = (LFReturnResult) data.getSerializableExtra("key_detect_result");
			videoPath = data.getStringExtra("key_detect_video_result");
			hackScore = data.getDoubleExtra("key_detect_hack_score", 1);
		}
		handleDetectResult(detectResult, videoPath, hackScore);
	}


	private void handleDetectResult(LFReturnResult mReturnResult, String videoPath, double hackScore) {
		LFLivenessImageResult[] imageResults = mReturnResult.getImageResults();
		// When there are no images, nothing is returned and the activity stays open.
		if (imageResults != null && imageResults.length > 0) {
			LFLivenessImageResult imageResult = imageResults[0];
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageResult.getImage(), 0, imageResult.getImage().length);
			String imgBase64 = BitmapUtils.bitmapToBase64(bitmap);
			// The callback is looked up by the id given at launch. When none is found, the image
			// is still returned through setResult below.
			CallbackContext callbackContext = DFHPlugin.getCallbackContext(callbackId);
			if (callbackContext != null) {
				callbackContext.success(imgBase64);
				finish();
			}
			// Both paths can run: the Cordova callback gets the image, and the launcher also
			// receives it under imageBitmap with result code 1001.
			if (getIntent() != null) {
				Intent intent = getIntent();
				intent.putExtra("imageBitmap", imgBase64);
				setResult(1001, intent);
				finish();
			}

		}

	}

	/**
	 * Back closes without setting a result, so the launcher gets RESULT_CANCELED and the Cordova
	 * callback is not called from here.
	 */
	@Override
	public void onBackPressed() {
		finish();

	}
}
