/*
 * Acts as the base activity for map pages and checks for location, storage and phone-state
 * permissions each time the page resumes. Missing permissions are requested together under one
 * request code. If any are refused, the activity stops asking and shows a dialog that cannot be
 * dismissed: "cancel" finishes the page, and "settings" opens this app's settings page and turns
 * the check on again. isNeedCheck carries this state between onResume and the result callback.
 */
package com.zalneno.smw.ui.amapsdk.amap.location.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图页面的基类：回到前台时检查定位和存储权限，缺少的就申请；用户拒绝后提示去设置中打开，
 * 不去设置就关闭页面。
 */
public class CheckPermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * The list is protected, so a subclass can replace it with the set it needs.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /** 用户拒绝后不再反复申请，直到从设置页回来 */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        // After a refusal, the flag stays false and resuming does not ask again until the user
        // picks "settings" in the dialog.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void checkPermissions(String... permissions) {
        List<String> denied = findDeniedPermissions(permissions);
        // When nothing is missing, no request is made and no callback follows.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is also requested again whenever the system says a rationale should be
            // shown, even if the first test passed.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                denied.add(perm);
            }
        }
        return denied;
    }

    private boolean verifyPermissions(int[] grantResults) {
        // An empty results array, which Android delivers when the request is interrupted, passes
        // as granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && !verifyPermissions(grantResults)) {
            showMissingPermissionDialog();
            // This blocks the check on the next onResume, which would otherwise raise the request
            // again behind the dialog.
            isNeedCheck = false;
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少必要权限。请点击“设置”-“权限”打开所需权限。");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        // The dialog cannot be dismissed with back, so the user must choose between leaving the
        // page and opening settings.
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens this app's details page instead of the general settings list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        // Setting the flag again makes the next onResume, after the user returns from settings,
        // check the permissions again.
        isNeedCheck = true;
    }
}
