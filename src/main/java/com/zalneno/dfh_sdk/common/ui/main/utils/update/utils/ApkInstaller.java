package com.zalneno.dfh_sdk.common.ui.main.utils.update.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded apk to the system package installer.
 */
public class ApkInstaller {

    public static void install(Context context, File apkFile) {
        // The installer runs as another user, so the file must be readable by all.
        FilePermissions.makeReadable(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
