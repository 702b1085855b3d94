/*
 * Gathers HTTPS request statistics and turns them into report files. Initialize wraps the default
 * SSL socket factory in NCCRSSLSocketFactory, installs it as the HttpsURLConnection default and
 * starts a background thread. Records arrive through AddNetworkLog into a concurrent queue.
 * ProcessNetMonitorData runs on that thread every send interval and also whenever the queue
 * reaches its configured maximum; it writes the queued records plus a cached system description to
 * one JSON file and asks the reporter to send stored reports. Pause, Resume and Terminate stop or
 * restart the thread and swap the installed factory.
 */
package com.sybenex.crashreport.Net;

import android.os.Build;

import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCCRNetworkMonitor {

    private NCCrashReporter crashReporter;
    private String netMonitorFileName;
    private ConcurrentLinkedQueue<NCCRSocketStatistics> socketStatQue;
    /**
     * Snapshot taken by _collectRequest; SaveNetMonitorData removes exactly these objects from the
     * queue, so records added while a report is built remain for the next one.
     */
    private List<NCCRSocketStatistics> collectedStats = null;
    private NCCRSSLSocketFactory factory;
    private SSLSocketFactory orgFactory;
    /**
     * Starts empty so the first save builds the system description; after that it is reused
     * unchanged.
     */
    private JSONObject objSystem = new JSONObject();

    private boolean isWifiConnected;
    private List<String> carrierList;

    private AutoSendNetMonitorData autoSendNetMonitorData = null;
    private Thread autoSendThread = null;

    private String versionName = "";
    private String versionCode = "";

    public class AutoSendNetMonitorData implements Runnable {

        long interval;

        public AutoSendNetMonitorData(long interval) {
            this.interval = interval;
        }

        /**
         * Processes first and then sleeps, so a report is attempted as soon as the thread starts.
         * An interrupt during the sleep ends the loop; one arriving during processing leaves the
         * flag set, so the next sleep throws at once and the loop also ends.
         */
        public void run() {
            while (true) {

                try {
                    NCCRNetworkMonitor.this.ProcessNetMonitorData();
                    Thread.sleep(this.interval);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    ;

    public NCCRNetworkMonitor(NCCrashReporter reporter) {
        crashReporter = reporter;
    }

    /**
     * Returns false if path is null or a factory is already installed, which stops a second call
     * from wrapping the wrapper. The previous HttpsURLConnection default is saved in orgFactory
     * before it is replaced, so that Terminate and finalize can restore it.
     */
    public boolean Initialize(String path, String versionName, String versionCode,
                              List<String> carrierList, boolean isWifiConnected) {
        if (null == path)
            return false;

        if (factory != null) {
            return false;
        }

        try {
            SSLSocketFactory defaultFactory = (SSLSocketFactory) SSLSocketFactory
                    .getDefault();
            factory = new NCCRSSLSocketFactory(defaultFactory, crashReporter);
            if (factory == null) {
                return false;
            }
            orgFactory = HttpsURLConnection
                    .getDefaultSSLSocketFactory();

            if (orgFactory == null) {
                return false;
            }

            HttpsURLConnection.setDefaultSSLSocketFactory(factory);

            socketStatQue = new ConcurrentLinkedQueue<NCCRSocketStatistics>();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        this.versionName = versionName;
        this.versionCode = versionCode;
        // Every save overwrites this single file under the given path.
        netMonitorFileName = path + "/NetMonitor.netrp";
        this.carrierList = carrierList;
        this.isWifiConnected = isWifiConnected;

        this.StartScheduler();

        return true;
    }

    public boolean AddNetworkLog(NCCRSocketStatistics log) {
        // Socket stat이 없다.
        if (socketStatQue == null)
            return false;

        if (log == null)
            return false;
        // Entries with missing fields are skipped but still reported as handled
        if (log.url == null || log.url.length() == 0)
            return true;
        if (log.httpMethod == null || log.httpMethod.length() == 0)
            return true;
        if (log.requestStartTime == null || log.requestStartTime.length() == 0)
            return true;
        if (log.responseEndTime == null || log.responseEndTime.length() == 0)
            return true;

        // Queueing a copy keeps later changes made by the caller out of the stored record.
        NCCRSocketStatistics copy = new NCCRSocketStatistics();
        try {
            copy.url = log.url;
            copy.httpMethod = log.httpMethod;
            copy.httpStatusCode = log.httpStatusCode;
            copy.responseContentType = log.responseContentType;
            copy.requestStartTime = log.requestStartTime;
            copy.responseEndTime = log.responseEndTime;
            copy.dataOutBytes = log.dataOutBytes;
            copy.dataInBytes = log.dataInBytes;

            this.socketStatQue.add(copy);
            // Reaching the maximum makes this call write and send a report synchronously on the
            // caller's thread.
            if (this.socketStatQue.size() >= Config.NCCFG_NETWORKMONITOR_MAX) {
                ProcessNetMonitorData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public ConcurrentLinkedQueue<NCCRSocketStatistics> GetNetworkStatQue() {
        return this.socketStatQue;
    }

    /**
     * Clearing the factory makes SaveNetMonitorData return false until Resume, but the wrapping
     * factory stays installed as the HttpsURLConnection default.
     */
    public void Pause() {
        this.StopScheduler();
        factory = null;
    }

    public void ProcessNetMonitorData() {

        if (!SaveNetMonitorData()) {
            return;
        }

        this.crashReporter.SendStoredReportFiles();
    }

    /**
     * Builds and installs a new wrapping factory only if Pause cleared it, then starts a new
     * scheduler thread in either case.
     */
    public void Resume() {
        try {
            if (factory == null) {
                SSLSocketFactory defaultFactory = (SSLSocketFactory) SSLSocketFactory
                        .getDefault();
                factory = new NCCRSSLSocketFactory(defaultFactory, crashReporter);

                HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            }

            this.StartScheduler();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the scheduler thread and AddNetworkLog callers may both enter it, and
     * it returns true only when a file was written. For example, with one record queued it returns
     * false and the record waits; with two or more valid records it builds the report.
     */
    public synchronized boolean SaveNetMonitorData() {
        if (factory == null)
            return false;

        if (socketStatQue == null)
            return false;

        if (socketStatQue.size() < 2)
            return false;

        if (!crashReporter.IsEnableNetMonitor())
            return false;

        JSONArray networkRequests = _collectRequest();
        if (networkRequests == null)
            return false;
        if (networkRequests.length() == 0)
            return false;

        // Removal is by identity, since the statistics class does not override equals. The records
        // leave the queue here, before the file is written, so a failed write does not put them
        // back.
        socketStatQue.removeAll(collectedStats);

        if (this.objSystem == null || this.objSystem.length() == 0) {
            objSystem = _collectSystem();
            if (objSystem == null)
                return false;
        }
        JSONObject netReport = new JSONObject();

        try {
            netReport.put("system", this.objSystem);
            netReport.put("network_requests", networkRequests);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String errMessage = "SaveNetMonitorData : 처리하지 않은 예외가 발생하였습니다";
        try {
            // FileOutputStream truncates the file, so a report still on disk is replaced by the
            // new one.
            FileOutputStream fos = new FileOutputStream(netMonitorFileName);
            try {
                OutputStreamWriter fw = new OutputStreamWriter(fos, "utf-8");
                BufferedWriter bw = new BufferedWriter(fw);

                bw.write(netReport.toString());
                bw.flush();
                bw.close();

                return true;
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            errMessage = "Network monitoring 보고서 파일 생성에 실패하였습니다.";
        } catch (Exception e) {
        }

        NCCRLogManager.e(errMessage);
        return false;
    }

    /**
     * Drops references to an earlier runnable and thread without interrupting them, so unless
     * StopScheduler ran first, the older thread keeps running alongside the new one.
     */
    public void StartScheduler() {

        if (this.autoSendNetMonitorData != null)
            this.autoSendNetMonitorData = null;

        if (this.autoSendThread != null)
            this.autoSendThread = null;

        this.autoSendNetMonitorData = new AutoSendNetMonitorData(Config.NCCFG_SEND_NETWORKMONITOR_INTERVAL);
        this.autoSendThread = new Thread(this.autoSendNetMonitorData);
        this.autoSendThread.start();
    }

    public void StopScheduler() {
        if (this.autoSendThread != null) {
            // The interrupt makes the run loop exit at its next sleep.
            this.autoSendThread.interrupt();
        }

        this.autoSendThread = null;
    }

    /**
     * Restores the saved default factory and stops the thread, but leaves factory set, so a later
     * Initialize returns false.
     */
    public void Terminate() {
        NCCRLogManager.e("NCCRNetworkMonitor Terminate() !!!");
        if (orgFactory != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(orgFactory);

        this.StopScheduler();
    }

    protected JSONArray _collectRequest() {
        if (this.socketStatQue == null)
            return null;
        JSONArray networkRequestArray = new JSONArray();
        JSONObject item;
        CopyOnWriteArrayList<NCCRSocketStatistics> socketStatCopy = new CopyOnWriteArrayList<NCCRSocketStatistics>(
                this.socketStatQue);
        // The whole snapshot is recorded, including records skipped below for missing fields, so
        // those records are removed from the queue too.
        this.collectedStats = socketStatCopy;
        for (NCCRSocketStatistics socketStat : socketStatCopy) {
            if (socketStat.url == null || socketStat.url.length() == 0)
                continue;
            if (socketStat.httpMethod == null
                    || socketStat.httpMethod.length() == 0)
                continue;
            if (socketStat.requestStartTime == null
                    || socketStat.requestStartTime.length() == 0)
                continue;
            if (socketStat.responseEndTime == null
                    || socketStat.responseEndTime.length() == 0)
                continue;

            try {
                item = new JSONObject();
                item.put("url", socketStat.url);
                item.put("httpMethod", socketStat.httpMethod);
                item.put("httpStatusCode", socketStat.httpStatusCode);
                item.put("requestStartTime", socketStat.requestStartTime);
                item.put("responseEndTime", socketStat.responseEndTime);
                item.put("responseContentType", socketStat.responseContentType);
                item.put("dataOutBytes", socketStat.dataOutBytes);
                item.put("dataInBytes", socketStat.dataInBytes);

                networkRequestArray.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return networkRequestArray;
    }

    /**
     * Returns null if any put fails, which makes SaveNetMonitorData abandon the save; the wifi
     * state and carriers are the values given to Initialize and are not read again.
     */
    protected JSONObject _collectSystem() {
        JSONObject sysReport = new JSONObject();
        try {
            sysReport.put("appId", Config.appID);
            sysReport.put("appVersion", this.versionName);
            sysReport.put("appBuild", this.versionCode);
            sysReport.put("deviceId", NCCRCollector.GetDeviceID());
            sysReport.put("osName", "android");
            sysReport.put("osVersion", Build.VERSION.RELEASE);
            sysReport.put("osLocale", Locale.getDefault().toString());
            sysReport.put("device", Build.MODEL);

            sysReport.put("vmType", this.crashReporter.GetVMName());
            JSONArray list = new JSONArray(this.carrierList);
            sysReport.put("networkCarriers", list);
            sysReport.put("isWifiEnabled", this.isWifiConnected);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return sysReport;
    }

    @Override
    protected void finalize() {
        if (orgFactory != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(orgFactory);

        this.StopScheduler();
    }
}
