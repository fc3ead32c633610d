/*
 * Sends a JSON body as an HTTPS POST on a shared background thread and reads the reply as text.
 * Request wraps the arguments in a task that holds the activity weakly and queues it. run opens a
 * Firebase-instrumented connection, writes the body, and reads the reply only on 200. It then
 * writes a local log line and, when enabled, sends request and response entries through
 * LogManager. HttpsDefaultInit swaps the process-wide default socket factory, which affects
 * connections opened after it runs.
 */
package com.galvano.tracker.net;

import android.app.Activity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galvano.tracker.log.LogInfo;
import com.galvano.tracker.log.LogManager;
import com.galvano.tracker.utils.JoypleTrackerLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class RequestHttpsTask implements Runnable {

    /**
     * One thread, so queued requests run one at a time in submission order. A slow request,
     * bounded by the 5-second connect and read timeouts, delays the ones behind it.
     */
    private static ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
    private static int CONNECT_TIME_OUT = 5 * 1000;            // 5Sec
    private static int READ_TIME_OUT = 5 * 1000;            // 5Sec

    /**
     * Weak, so a queued task does not keep the activity alive. get() may then return null, and
     * that null is what sendLog receives.
     */
    private WeakReference<Activity> mActivity;
    private String mStrUrl;
    private boolean mEnableSendLog;
    private JSONObject mRequestParams;

    /**
     * default https init, using the platform's default trust managers
     */
    public static void HttpsDefaultInit() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers select the platform defaults. Any exception is caught
            // and ignored, leaving the previous default factory in place.
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
        }
    }


    /**
     * Returns at once. No result reaches the caller, so the outcome shows only in the logs.
     */
    public static void Request(Activity activity, String url, boolean enableSendLog, JSONObject requestParams) {
        RequestHttpsTask req = new RequestHttpsTask(activity, url, enableSendLog, requestParams);
        EXECUTOR_SERVICE.execute(req);
    }

    private RequestHttpsTask(Activity activity, String url, boolean enableSendLog, JSONObject requestParams) {
        mActivity = new WeakReference<Activity>(activity);
        mStrUrl = url;
        mEnableSendLog = enableSendLog;
        mRequestParams = requestParams;
    }

    @Override
    public void run() {
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(mStrUrl);

            // Request Log
            if (mEnableSendLog) {
                // The request entry carries the JSONObject body itself and an empty header string.
                Map<String, Object> loginfo = new HashMap<>();
                loginfo.put("http", "request");
                loginfo.put("header", "");
                loginfo.put("url", mStrUrl);
                loginfo.put("body", mRequestParams);

                LogInfo l_logInfo = new LogInfo.Builder(0, "RequestHttpsAsyncTask")
                        .className("HTTP")
                        .data(loginfo)
                        .build();

                LogManager.getInstance().sendLog(mActivity.get(), l_logInfo);
            }

            // instrument wraps the connection so Firebase Performance records its timings. The
            // cast assumes an https URL; any other kind throws ClassCastException, which the
            // generic catch handles.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(CONNECT_TIME_OUT);
            connection.setReadTimeout(READ_TIME_OUT);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply stays as its code and no body is read.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", "application/json");

            // Closing the writer flushes the body before getResponseCode sends the request and
            // reads the status.
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"))) {
                writer.write(mRequestParams.toString());
            }

            String line;
            String strBuf = "";
            // Any code other than 200, including 201, leaves strBuf empty. Each line read gets
            // "\n" appended, so the reply lines "a" and "b" become "a\nb\n".
            int resCode = connection.getResponseCode();
            if (resCode == HttpsURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                    line = reader.readLine();
                    while (line != null) {
                        strBuf += line + "\n";
                        line = reader.readLine();
                    }
                }
            }

            connection.disconnect();

            // the debug save endpoint is not logged here
            if (!mStrUrl.equals("https://sdk-deploy.vendor.example/debug/save")) {
                JoypleTrackerLog.i("[ HTTP Request/Response Log ]\n - URI : %s\n - Parameter : %s\n - HTTP responseCode : %d\n - STATE : %s",
                        mStrUrl, mRequestParams, resCode, strBuf);
            }

            // Response Log
            if (mEnableSendLog) {
                Map<String, Object> loginfo = new HashMap<>();
                loginfo.put("http", "response");
                loginfo.put("header", "");
                loginfo.put("url", mStrUrl);
                // A response with no body read (any code but 200) is logged with an empty body.
                loginfo.put("body", strBuf.isEmpty() ? new JSONObject() : new JSONObject(strBuf));

                LogInfo l_logInfo = new LogInfo.Builder(0, "RequestHttpsAsyncTask")
                        .className("HTTP")
                        .data(loginfo)
                        .build();

                LogManager.getInstance().sendLog(mActivity.get(), l_logInfo);
            }
        } catch (MalformedURLException e) {
            JoypleTrackerLog.i("postHttps::MalformedURLException=" + e.toString());
        } catch (IOException e) {
            JoypleTrackerLog.i("postHttps::IOException=" + e.toString());
        } catch (Exception e) {
            JoypleTrackerLog.e("RequestHttpsAsyncTask::doInBackground Exception=", e);
        } finally {
            // Releases the connection on paths where an exception skipped the disconnect after
            // reading.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
