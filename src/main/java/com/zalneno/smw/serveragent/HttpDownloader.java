/*
 * Downloads a resource over the shared pooled client and streams it to a DownloadListener in
 * chunks of up to 4096 bytes. A DownloadTask registers itself in activeDownloads while running and
 * maps the outcome to a completion code. After an I/O failure it restarts the whole transfer from
 * the first byte, up to three times. cancelAll aborts the running tasks' requests; a cancelled
 * task is not retried but still reports completion.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpDownloader extends HttpBaseClient {

    private final int bufferSize = 4096;

    private static HttpDownloader instance;

    /**
     * Guarded by its own monitor. Entries are added at the start of run and removed just before
     * onComplete.
     */
    private ArrayList<DownloadTask> activeDownloads = new ArrayList<DownloadTask>();

    protected HttpDownloader()
    {
        super();
    }

    public static synchronized HttpDownloader getInstance(){
        if (instance ==null)
        {
            instance = new HttpDownloader();
        }
        return  instance;
    }

    private      void removeDownload(DownloadTask task)
    {
        synchronized (activeDownloads) {
            if(activeDownloads.contains(task)){
                activeDownloads.remove(task);
            }
        }
    }

    private      void addDownload(DownloadTask task)
    {
        synchronized (activeDownloads) {
            if(!activeDownloads.contains(task)){
                activeDownloads.add(task);
            }
        }
    }

    /**
     * Holds the list lock while cancelling. After the clear, the removeDownload calls from
     * cancelled tasks find nothing to remove.
     */
    public void cancelAll() {
        synchronized (activeDownloads) {
            for (int i = activeDownloads.size()-1; i >=0 ; i--) {
                DownloadTask task = activeDownloads.get(i);
                if (task != null) {
                    task.cancel();
                }
            }
            activeDownloads.clear();
        }
    }

    /**
     * onData gets the same reused buffer each time, valid only for len bytes and only until the
     * call returns. totalSize is -1 when the server sends no length. onRetry precedes each
     * restart.
     */
    public interface DownloadListener
    {
        public void onHeaders(Header[] headers);
        public void onData(byte[] buf, int len, long totalSize);
        public void onRetry();
        public void onComplete(int statusCode);
    }

    /**
     * run dereferences request, listener and downloader, so all three must be set before it runs.
     * retryCount persists across the recursive restarts.
     */
    class DownloadTask implements  Runnable{

        private HttpRequestBase request;
        private DownloadListener listener;
        HttpDownloader downloader;

        private int retryCount;

        /**
         * Set by cancel from another thread and checked only after an attempt ends.
         */
        private boolean cancelled;

        public void cancel()
        {
            LogUtils.debug("CTHttpDownloader", "abort download request");
            cancelled = true;
            // Aborting makes a blocked execute or read fail with an IOException, which maps to
            // 600. The cancelled flag then stops the retry.
            request.abort();
        }

        public void run()
        {
            downloader.addDownload(this);

            HttpResponse httpResponse = null;
            int status = -1;
            // Holds the completion code, not the HTTP status. It stays 700 unless a case below
            // changes it, for example on a non-200 reply other than 403 or on a body shorter than
            // its declared length.
            int statusCode =700;
            //サイズ
            long totalSize=0;

            long downloadedLength = 0L;//准备写入多少字节要进行赋值
            // Set only for errors not caught below, so finally reports them before they propagate.
            boolean unexpectedFailure = false;
            try {

                httpResponse = downloader.httpClient.execute(request);
                status = httpResponse.getStatusLine().getStatusCode();

                if(status == 200)
                {
                    Header [] headers = httpResponse.getAllHeaders();
                    listener.onHeaders(headers);
                    HttpEntity entity = httpResponse.getEntity();
                    totalSize = entity.getContentLength();
                    InputStream is = entity.getContent();

                    byte[] buffer = new byte[bufferSize];
                    int i = 0;
                    // Example: a 10000-byte body may arrive as 4096, 4096 and 1808 bytes. That
                    // totals 10000, which equals totalSize and yields 200. With no declared
                    // length, totalSize is -1 and the code stays 700.
                    while((i = is.read(buffer))>0){
                        listener.onData(buffer, i, totalSize);
                        downloadedLength += i;
                    }
                    if(downloadedLength == totalSize)
                    {
                        statusCode = status;
                    }
                }
                else
                {
                    if(status == 403)
                    {
                        // 403 maps to its own code, 2276, and every other non-200 status keeps
                        // 700.
                        statusCode = 2276;
                    }
                }
            }
            catch (ClientProtocolException e) {
                LogUtils.error("CTHttpDownloader", "ClientProtocolException---"+e.toString());
                statusCode = 701;
            } catch (IOException e) {
                LogUtils.error("CTHttpDownloader", "IOException---"+e.toString());
                // 600 is the only code that leads to a retry.
                statusCode = 600;
            } catch (IllegalStateException e) {
                // Leaves the code at 700, since nothing after it was set to 200 can throw.
                LogUtils.error("CTHttpDownloader", "IllegalStateException---"+e.toString());
            } catch (Throwable e) {
                // unexpected failure: report the raw status, then rethrow
                unexpectedFailure = true;
                // Rethrown after finally has removed the task and reported the raw HTTP status, or
                // -1 if none was read. The retry logic below is skipped.
                throw e;
            }
            finally {
                if(httpResponse != null)
                {
                    HttpEntity responseEntity = httpResponse.getEntity();
                    if(responseEntity != null)
                    {
                        try {
                            // Draining the entity releases the connection back to the
                            // five-connection pool, even after a failed or partial read.
                            responseEntity.consumeContent();
                        } catch (IOException e) {
                            LogUtils.error("CTHttpDownloader", "IOException---"+e.toString());
                        }
                    }
                }
                //这里是在httpClient的内部类清理所有空闲的连接
                downloader.httpClient.getConnectionManager().closeIdleConnections(180, TimeUnit.SECONDS);
                LogUtils.debug("CTHttpDownloader", "download complete: downloaded length: ["+downloadedLength+"], file length: ["+totalSize+"];");
                if(unexpectedFailure)
                {
                    downloader.removeDownload(this);
                    listener.onComplete(status);
                }
            }

            // only I/O failures are retried
            if(statusCode != 600 || retryCount >= 3 || cancelled)
            {
                downloader.removeDownload(this);
                listener.onComplete(statusCode);
            }
            else
            {
                //统计错误数
                LogUtils.debug("CTHttpDownloader", "Retry ... ");
                // Trace: failures one to three raise retryCount to 3 and restart each time. A
                // fourth 600 reports onComplete(600), so there are four attempts at most.
                retryCount++;
                listener.onRetry();
                // Re-executes the same request, so downloadedLength restarts at 0 and the listener
                // receives the body from the start again.
                this.run();
            }

        }
    }

}
