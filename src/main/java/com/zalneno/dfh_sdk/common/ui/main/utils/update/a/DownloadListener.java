package com.zalneno.dfh_sdk.common.ui.main.utils.update.a;

/**
 * Progress of a FileDownloader download.
 */
public interface DownloadListener {
    /**
     * @param currentSize bytes downloaded so far, over all threads
     */
    void onProgress(int currentSize);
}
