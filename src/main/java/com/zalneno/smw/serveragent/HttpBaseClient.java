/*
 * Sets up the Apache HttpClient shared by the request and download clients. The constructor builds
 * one pooled, thread-safe client with fixed limits and timeouts, and registers the http and https
 * schemes. The factory methods turn URL strings into requests and return null on a null or empty
 * URL, which callers must check before executing. Subclasses submit work to the shared
 * ThreadPoolManager and pass each Future to trackFuture, which keeps only unfinished ones. The
 * https scheme uses a socket factory whose TLS context checks certificates with the platform's
 * default trust manager.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.ThreadPoolManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 类描述：
 * http请求基类
 */
public abstract class HttpBaseClient {

    private final String logTag = "CTHttpBase";

    // The http client to send request
    protected HttpClient httpClient;

    protected ThreadPoolManager helper;

    /**
     * Guarded by its own monitor inside trackFuture. As of the last call it holds only futures
     * that are neither done nor cancelled.
     */
    protected ArrayList<Future<?>> futures; //cached tasks

    /**
     * Constructor
     */
    protected HttpBaseClient()
    {
        // Every limit below is stored in these params, which go to both the connection manager and
        // the client.
        BasicHttpParams httpParams = new BasicHttpParams();

        /* timeout for getting connection from pool */
        ConnManagerParams.setTimeout(httpParams, 150 * 1000);

        int MaxConnections = 5;
        // Allows five pooled connections overall and five per route, so the per-route cap equals
        // the total. A sixth concurrent request waits up to the 150 s pool timeout for a free
        // connection.
        ConnManagerParams.setMaxTotalConnections(httpParams, MaxConnections);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MaxConnections);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        // Requests with a body send Expect: 100-continue and wait for the server's go-ahead before
        // sending the body.
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        /* timeout for connecting to server */
        final int connect_timeout = 10*1000;
        // Allows 10 s to open the TCP connection.
        HttpConnectionParams.setConnectionTimeout(httpParams, connect_timeout);

        /* timeout for waiting for data */
        final int read_timeout = 30*1000;
        // A read that blocks longer than 30 s fails with an IOException, which the clients report
        // as 600.
        HttpConnectionParams.setSoTimeout(httpParams, read_timeout);

        /* registry schemes for Scheme available */
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        try
        {
        // A KeyStore must be loaded before use, and load(null, null) creates it empty. It only
        // feeds the parent constructor, because the sockets come from the factory's own TLS
        // context.
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);

        SSLSocketFactory sf = new TrustAllSocketFactory(trustStore);
        // Strict verification requires a certificate name to match the host, with a wildcard
        // covering a single label only.
        sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sf, 443));
        }
        catch (KeyManagementException e)
        {
            // If any step above throws, https is never registered and the client has only the http
            // scheme. The error is only logged.
            LogUtils.debug(logTag, "Register scheme error: "+e);
        }
        catch (UnrecoverableKeyException e)
        {
            LogUtils.debug(logTag, "Register scheme error: "+e);
        }
        catch (KeyStoreException e)
        {
            LogUtils.debug(logTag, "Register scheme error: "+e);
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtils.debug(logTag, "Register scheme error: "+e);
        }
        catch (CertificateException e)
        {
            LogUtils.debug(logTag, "Register scheme error: "+e);
        }
        catch (IOException e)
        {
            LogUtils.debug(logTag, "Register scheme error: "+e);
        }
        // Plain http on port 80 is registered whatever happened above.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // The thread-safe manager lets the pool threads share httpClient concurrently within the
        // limits above.
        ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(conman, httpParams);

        helper = ThreadPoolManager.getInstance();
        futures = new ArrayList<>();
    }

    /**
     * Despite its name, it accepts only chains that the platform's default trust manager accepts.
     * Its createSocket overrides take sockets from its own TLS context rather than the parent's.
     */
    public class TrustAllSocketFactory extends SSLSocketFactory
    {
        /**
         * Field initializers run after super(truststore), so sslContext exists but stays
         * uninitialized until the end of the constructor. getInstance may throw
         * NoSuchAlgorithmException, which the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException
        {
            super(truststore);

            // validate certificates against the platform's default trust store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the platform's default trust anchors. The first trust
            // manager is cast to X509TrustManager.
            tmf.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            TrustManager tm = new X509TrustManager()
            {
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException
                {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException
                {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                public X509Certificate[] getAcceptedIssuers()
                {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            };

            // No key managers are given, so no client certificate is offered. A null random
            // selects the default source.
            sslContext.init(null, new TrustManager[] { tm }, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException
        {
            // Layers TLS over an already connected socket, such as a proxy tunnel, using the
            // target host and port.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException
        {
            // Returns an unconnected socket from the same TLS context.
            return sslContext.getSocketFactory().createSocket();
        }
    }

    protected HttpPost createPostRequest(String strUrl, String params){
        if(strUrl == null || "".equals(strUrl)){
            LogUtils.debug(logTag, "The request url is empty!");
            return null;
        }
        String encodedUrl =strUrl.replaceAll(" ","%20");

        if(params == null){
            LogUtils.debug(logTag, "The request entity is empty!");
            return null;
        }

        HttpPost httpPostRequest = new HttpPost(encodedUrl);
        StringEntity entityParams = null;
        try {
            entityParams = new StringEntity(params, HTTP.UTF_8);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        if(entityParams != null){
            entityParams.setContentEncoding(HTTP.UTF_8);
            entityParams.setContentType("application/json");
            httpPostRequest.setEntity(entityParams);
        }
        return  httpPostRequest;
    }


    /**
     * Carries params as a UTF-8 JSON body. On a charset failure the request is returned without a
     * body.
     */
    protected DeleteRequest createDeleteRequest(String strUrl, String params){
        if(strUrl == null || "".equals(strUrl)){
            LogUtils.debug(logTag, "The request url is empty!");
            return null;
        }

        String encodedUrl =strUrl.replaceAll(" ","%20");

        DeleteRequest deleteRequest = new DeleteRequest(encodedUrl);

        StringEntity entityParams = null;
        try {
            entityParams = new StringEntity(params, HTTP.UTF_8);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            LogUtils.debug(logTag,"Delete failed: "+e);
            e.printStackTrace();
        }

        if(entityParams != null){
            entityParams.setContentEncoding(HTTP.UTF_8);
            entityParams.setContentType("application/json");
            deleteRequest.setEntity(entityParams);
        }
        return  deleteRequest;
    }



    /**
     * Spaces become %20, and nothing else is escaped.
     */
    protected HttpGet createGetRequest(String strUrl){
        if(strUrl == null || "".equals(strUrl)){
            LogUtils.debug(logTag, "The request url is empty!");
            return null;
        }
        String encodedUrl =strUrl.replaceAll(" ","%20");
        return new HttpGet(encodedUrl);
    }

    protected HttpPost createBodylessPostRequest(String strUrl){
        if(strUrl == null || "".equals(strUrl)){
            LogUtils.debug(logTag, "The request url is empty!");
            return null;
        }
        String encodedUrl =strUrl.replaceAll(" ","%20");
        return new HttpPost(encodedUrl);
    }

    /**
     * Adds the new future and prunes finished ones in one pass under the list lock. A null future
     * only triggers the prune.
     */
    protected void trackFuture(Future<?> future)
    {
        if(futures!=null){
            synchronized (futures) {
                if(future!=null){
                    futures.add(future);
                }
                for (int i=0;i<futures.size();i++) {
                    Future<?> t = futures.get(i);
                    if(t.isCancelled() || t.isDone()){
                        // i-- keeps the index on the element that shifted into the removed slot,
                        // so no element is skipped.
                        futures.remove(i--);
                    }
                }
                LogUtils.debug(logTag,"cache size: "+futures.size());
            }
        }
    }

}
