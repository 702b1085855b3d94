/*
 * Keeps a bounded in-memory queue of network request records as JSON objects and mirrors it into
 * SharedPreferences. AddNetworkRequest checks a statistics record, evicts the oldest entries so
 * the queue stays at or under maxCount, and then appends a JSON copy. GetNetworkRequest returns
 * either the live queue or a filtered snapshot. SaveNetworkRequests writes the queue's text form
 * under one preference key, and LoadNetworkRequests parses that text back, so Load restores only
 * what an earlier Save stored.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Net.NCCRSocketStatistics;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCCRNetworkRequest {

    public static class AutoSaveNetworkRequest implements Runnable {

        long interval;

        public AutoSaveNetworkRequest(long interval) {
            this.interval = interval;
        }

        public void run() {
            while (true) {
                try {
                    while (true) {
                        Thread.sleep(this.interval);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static but assigned in the constructor, so each new instance replaces the queue that all
     * instances read and write.
     */
    static ConcurrentLinkedQueue<Object> networkRequestQue;
    int maxCount;
    Context appContext;

    public NCCRNetworkRequest(int maxCount, Context context) {
        this.maxCount = maxCount;
        this.appContext = context;
        networkRequestQue = new ConcurrentLinkedQueue<Object>();
    }

    public static void AutoSave(long period) {
        AutoSaveNetworkRequest save = new AutoSaveNetworkRequest(period);
        (new Thread(save)).start();
    }

    /**
     * Returns false without touching the queue when the record is null or its url, method, request
     * start or response end time is null or empty; status code, content type and byte counts are
     * not checked.
     */
    public boolean AddNetworkRequest(NCCRSocketStatistics socketStat) {
        if (socketStat == null)
            return false;
        if (socketStat.url == null || socketStat.url.length() == 0)
            return false;
        if (socketStat.httpMethod == null || socketStat.httpMethod.length() == 0)
            return false;
        if (socketStat.requestStartTime == null || socketStat.requestStartTime.length() == 0)
            return false;
        if (socketStat.responseEndTime == null || socketStat.responseEndTime.length() == 0)
            return false;

        JSONObject request = new JSONObject();
        try {
            // Evicts the oldest entry when full: with maxCount 100 and 100 stored, adding one more
            // drops the first. A queue already above maxCount is trimmed back down to make room.
            while (networkRequestQue.size() >= this.maxCount && networkRequestQue.poll() != null) {
            }
            request.put("url", socketStat.url);
            request.put("httpMethod", socketStat.httpMethod);
            request.put("httpStatusCode", socketStat.httpStatusCode);
            request.put("requestStartTime", socketStat.requestStartTime);
            request.put("responseEndTime", socketStat.responseEndTime);
            request.put("responseContentType", socketStat.responseContentType);
            request.put("dataOutBytes", socketStat.dataOutBytes);
            request.put("dataInBytes", socketStat.dataInBytes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean res;
        res = this.networkRequestQue.offer(request);

        if(res == false) {
            NCCRLogManager.e("AddNetworkRequest : networkRequestQue.offer failed !!!");
        }

        return res;
    }

    public void ClearNetworkRequests() {
        this.networkRequestQue.clear();
        this.SaveNetworkRequests();

    }

    /**
     * Returns the live queue itself, so callers see later additions and any change they make
     * alters the stored data.
     */
    public Queue<Object> GetNetworkRequest() {
        return this.networkRequestQue;
    }

    /**
     * Keeps records whose responseEndTime is at or after the given time: with a cutoff of 10:00,
     * an entry ending at 10:00 is kept and one ending at 09:59 is skipped. A null or empty cutoff
     * returns the live queue; otherwise a new queue is built from a snapshot.
     */
    public Queue<Object> GetNetworkRequest(String responseEndTimeFrom) {
        if (responseEndTimeFrom == null || responseEndTimeFrom.length() == 0) {
            return this.networkRequestQue;
        }

        JSONObject item;
        Queue<Object> newQue = new ConcurrentLinkedQueue<Object>();
        Date startDate = TimeStampUtil.getDate(responseEndTimeFrom);
        CopyOnWriteArrayList<Object> socketStatCopy = new CopyOnWriteArrayList<Object>(this.networkRequestQue);
        String responseEndTime;
        for (Object entry : socketStatCopy) {
            try {
                // Each entry is re-parsed from its text, so the returned objects are separate
                // copies; an entry without responseEndTime throws here and is left out.
                item = new JSONObject(entry.toString());
                responseEndTime = item.getString("responseEndTime");
                Date itemDate = TimeStampUtil.getDate(responseEndTime);
                if (itemDate.compareTo(startDate) < 0) {
                    continue;
                }

                newQue.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return newQue;
    }

    public void LoadNetworkRequests() {

        // The preference file and key names must match the ones SaveNetworkRequests writes.
        SharedPreferences pref = this.appContext.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);

        if (pref == null) {
            return;
        }
        String storedJson = pref.getString("networkRequests", null);

        if (storedJson == null)
            return;

        String errMessage = "LoadNetworkRequests : 처리하지 않은 예외가 발생하였습니다";
        try {
            // The queue is cleared only after the whole string parses, so a corrupt value leaves
            // the current entries untouched; restored entries are not trimmed to maxCount.
            JSONArray newArray = new JSONArray(storedJson);

            networkRequestQue.clear();
            for (int i = 0; i < newArray.length(); i++) {
                networkRequestQue.offer(newArray.get(i));
            }
            return;
        } catch (JSONException e) {
            errMessage = "LoadNetworkRequests JSON 데이터 로딩에 실패하였습니다.";
        } catch (Exception e) {

        }

        NCCRLogManager.e(errMessage);


    }

    public void SaveNetworkRequests() {
        if (this.networkRequestQue == null) {
            return;
        }
        String storedJson = null;
        SharedPreferences pref;
        try {
            pref = this.appContext.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);
            // The queue's toString joins each JSONObject's JSON text inside brackets, for example
            // "[{...}, {...}]" for two records and "[]" when empty, which LoadNetworkRequests
            // reads back as a JSONArray.
            storedJson = this.networkRequestQue.toString();

            pref.edit().putString("networkRequests", storedJson).apply();
            pref.edit().commit();
        } catch (Exception e) {
            NCCRLogManager.e("SaveNetworkRequests : 처리하지 않은 예외가 발생하였습니다");
            // On failure the key is written as null, which SharedPreferences treats as removal, so
            // the next load finds nothing and keeps the queue as it is.
            pref = this.appContext.getSharedPreferences("nccrNetworkRequests", Context.MODE_PRIVATE);
            pref.edit().putString("networkRequests", null).apply();
            pref.edit().commit();
        }
    }


}
