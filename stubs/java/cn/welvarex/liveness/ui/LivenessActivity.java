/*
 * Stand-in for cn.welvarex.liveness.ui.LivenessActivity of the vendor face-liveness SDK, which no
 * registry serves: the camera screen that walks the user through the motions and returns the
 * captured images. This host has no camera, so no face is ever seen: the activity shows the
 * NO_FACE tip and returns RESULT_CANCELED with an empty result under "key_detect_result".
 */
package cn.welvarex.liveness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.welvarex.liveness.enums.LFLivenessDetectorError;
import cn.welvarex.liveness.util.LFReturnResult;

public class LivenessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, LFLivenessDetectorError.NO_FACE.getErrorTip(), Toast.LENGTH_SHORT).show();
		Intent result = new Intent();
		result.putExtra("key_detect_result", new LFReturnResult());
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
