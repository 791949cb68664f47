/*
 * Sets Unix permissions with external chmod commands: the parent directory gets 755 and the file
 * 644. The two commands run one after another, and each is waited for before the next starts.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update.utils;

import java.io.File;
import java.io.IOException;

public class FilePermissions {
    /**
     * 更改文件权限使得所有用户都可以读取，仅文件所有者可以写入
     */
    public static void makeReadable(File file) {
        try {
            // 得到文件目录的路径，文件父目录路径
            String filePermissionsParent = "chmod 755 " + file.getParent();
            runAndWait(filePermissionsParent);
            // 得到文件绝对路径
            String filePermissions = "chmod 644 " + file.getAbsolutePath();
            runAndWait(filePermissions);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see the interruption; if
            // the parent's chmod was interrupted, the file's chmod never runs.
            Thread.currentThread().interrupt();
        }

    }

    private static void runAndWait(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);
        try {
            process.waitFor();
        } finally {
            process.destroy();
        }
    }
}
