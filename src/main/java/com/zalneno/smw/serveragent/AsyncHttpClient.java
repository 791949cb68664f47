/*
 * Sends HTTP requests on a shared thread pool and reports each outcome through a ResponseCallback.
 * Each public method builds a request with the base-class factories. executeAsync then wraps it in
 * a RequestTask, submits it and records the Future. A running task registers itself in
 * activeRequests so cancelAll can abort it. On a 503 reply the task waits with a growing delay and
 * re-executes the same request, and abort cuts that wait short.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * 类描述：
 * http请求类
 */
public class AsyncHttpClient extends HttpBaseClient {

    /**
     * Lazily created by getInstance. The class lock makes the check and the assignment atomic, so
     * every caller shares one client and one connection pool.
     */
    private static AsyncHttpClient instance;



    /**
     * Guarded by its own monitor. A task enters when run starts and leaves just before its
     * callback, so cancelAll does not reach a queued task that has not started yet.
     */
    private ArrayList<RequestTask> activeRequests = new ArrayList<RequestTask>();

    /**
     * Constructor
     */
    private AsyncHttpClient(){

    }

    public static synchronized AsyncHttpClient getInstance(){
        if (instance ==null)
        {
            instance = new AsyncHttpClient();
        }
        return  instance;
    }

    public Future<?> deleteAsync(String uri,String params, ResponseCallback callback ){
        DeleteRequest request = createDeleteRequest(uri, params);
        return executeAsync(request, callback);
    }

    /**
     * The Future is null when uri is null or empty or params is null, because createPostRequest
     * builds no request then.
     */
    public Future<?> postAsync(String uri, String params, ResponseCallback callback){
        LogUtils.debug("CTHttpClient", "url:"+uri);
        HttpPost request = createPostRequest(uri, params);
       return executeAsync(request, callback);
    }

    public Future<?> getAsync(String uri, ResponseCallback callback){
        LogUtils.debug("CTHttpClient", "url:"+uri);
        HttpGet request = createGetRequest(uri);
        return executeAsync(request, callback);
    }

    public Future<?> postWithoutBodyAsync(String uri, ResponseCallback callback){
        LogUtils.debug("CTHttpClient", "url:"+uri);
        HttpPost request = createBodylessPostRequest(uri);
        return executeAsync(request, callback);
    }

    /**
     * Both null checks matter because each factory returns null on bad input. In that case the
     * callback is never called.
     */
    private Future<?> executeAsync(HttpRequestBase request, ResponseCallback callback){
        if(request == null || callback == null){
            LogUtils.debug("CTHttpClient", "HttpRequest and ResponseCallback can not be null");
            return null;
        }
        RequestTask task = new RequestTask(request, callback);
        // Hands the task to the shared ThreadPoolManager. The Future is tracked so finished
        // futures can be pruned from the base-class list.
        Future<?> future = helper.submitTertiary(task);
        trackFuture(future);

        return future;
    }

    private      void removeRequest(RequestTask task){
        synchronized (activeRequests) {
            if(activeRequests.contains(task)){
                activeRequests.remove(task);
            }
        }
    }

    private      void addRequest(RequestTask task)
    {
        synchronized (activeRequests) {
            if(!activeRequests.contains(task)){
                activeRequests.add(task);
            }
        }
    }

    /**
     * Aborts every started request. An aborted task skips further retries but still reaches its
     * callback, usually with 600 if it was executing, or 503 if it was waiting to retry.
     */
    public void cancelAll() {
        synchronized (activeRequests) {
            // Holds the list lock for the whole loop, so tasks finishing on other threads block in
            // removeRequest instead of changing the list mid-loop.
            for (int i = activeRequests.size()-1; i >=0 ; i--) {
                RequestTask task = activeRequests.get(i);
                if (task != null) {
                    task.abort();
                }
            }
            // After the clear, the removeRequest calls made by aborted tasks find nothing to
            // remove.
            activeRequests.clear();
        }
        // An abort can leave a shut-down connection free in the pool; drop the idle ones.
        httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }

    
    class RequestTask implements  Runnable{

        private HttpRequestBase request;
        private ResponseCallback callback;

        private int attempts = 0;
        /**
         * Counts 503 replies across the recursive retries and drives both the delay and the retry
         * limit.
         */
        private int retries = 0;
        private int retryDelay = 0;


        private boolean aborted = false;

        public RequestTask(HttpRequestBase request, ResponseCallback callback){
            this.request = request;
            this.callback = callback;
        }

        public void abort(){
            LogUtils.debug("CTHttpClient", "abort http request");
            this.aborted = true;
            this.request.abort();
            // notify must run under the task's monitor. It wakes a run thread sleeping in
            // wait(retryDelay), so an aborted retry ends at once.
            synchronized(this) {
                this.notify();
            }
        }

        public void run(){
            // A retry re-enters here, and addRequest skips duplicates, so the task stays listed
            // once.
            addRequest(this);
            HttpResponse httpResponse = null;
            String response = null;
            int status = -1;
            retryDelay = 0;

            try {
                LogUtils.debug("CTHttpClient", "Begin request");
                httpResponse = httpClient.execute(request);
                status = httpResponse.getStatusLine().getStatusCode();
                // If reading the body throws an IOException after the status was read, the catch
                // below replaces that status with 600.
                response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } catch (ClientProtocolException e) {
                LogUtils.debug("CTHttpClient", "ClientProtocolException---" + e.toString());
            } catch (ParseException e) {
                LogUtils.debug("CTHttpClient", "ParseException---" + e.toString());
            } catch (IOException e) {
                LogUtils.debug("CTHttpClient", "IOException---" + e.toString());
                // Protocol errors keep -1. Parse errors keep the status already read.
                status = 600;
            } finally {
                LogUtils.debug("CTHttpClient", "Response status: " + status);
                LogUtils.debug("CTHttpClient", "Response: " + response);

                // server busy: wait longer before each further attempt
                if(status == 503){
                    retries++;
                    // The delay grows linearly: the first 503 waits 5000 ms, the second 10000 and
                    // the third 15000.
                    retryDelay = retries * 5000;
                }

                // close idled connections regardless of status code
                httpClient.getConnectionManager().closeIdleConnections(180, TimeUnit.SECONDS);
                // Trace: the fourth 503 makes retries 4, so retry is false and the callback gets
                // 503. That allows four executions with 30 s of waiting in all.
                boolean retry = (retries < 4 && attempts < 4);
                if(status == 503 && retry && !aborted){
                    LogUtils.debug("CTHttpClient", "Retry ... ");
                    if(retryDelay > 0)
                    {
                        LogUtils.debug("CTHttpClient", "Retry  after  "+ (retryDelay/1000) +" seconds");
                        try {
                            synchronized(this) {
                                // wait releases the monitor, letting abort enter and notify early.
                                // An InterruptedException just ends the wait.
                                this.wait(retryDelay);
                            }
                        } catch (InterruptedException e) {
                            LogUtils.debug("CTHttpClient", e.toString());
                        }
                    }
                    if(!aborted){
                        // The nested call makes its own callback, so this frame only returns
                        // afterwards.
                        this.run();
                    }
                    else
                    {
                        // Aborted during the wait, so the 503 is reported instead of retrying.
                        removeRequest(this);
                        callback.onResponse(status, response);
                    }
                }
                else{
                    // Deregisters before calling back, so a callback that starts new work sees
                    // this task gone.
                    removeRequest(this);
                    callback.onResponse(status, response);
                }
            }

        }
    }// end of RequestTask

    public interface ResponseCallback
    {
        /**
         * status is the HTTP code, 600 for an I/O failure or -1 if no status was read. result is
         * the UTF-8 body, or null when no body was read.
         */
        public void onResponse(int status, String result);
    }
}
