/*
 * Shows the error-code layout under the error-code title string and closes itself on the back key,
 * consuming that event, while other keys get the default handling.
 */
package com.zalneno.smw.ui.amapsdk.amap.location.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalneno.guiyang.R;

public class ErrorCode_Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errcode);
        this.setTitle(R.string.title_errorCode);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
