/*
 * Keeps recent breadcrumb entries in a bounded in-memory queue and mirrors that queue into
 * SharedPreferences. Each entry is a JSON object with a numeric type, a message and a timestamp.
 * Every add or clear rewrites the stored JSON array text, and LoadBreadCrumbs rebuilds the queue
 * from that text. GetBreadCrumbs returns either the live queue or a copy that keeps only the
 * entries after the second most recent handled exception. The crash reporter supplies the
 * application context that both loading and saving need.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCCRBreadCrumbs {

    public enum BREADCRUMB_TYPE {
        USER_DEFINED(0),
        HANDLED_EXCEPTION(1),
        UN_HANDLED_EXCEPTION(2),
        NCCR_INFO(3);

        private final int value;

        private BREADCRUMB_TYPE(int value) {
            this.value = value;
        }

        public int getValue() { return value; }

        /**
         * Maps a stored "type" code back to its constant by value, and returns null for a code
         * with no match, such as 4.
         */
        public static BREADCRUMB_TYPE Convert(int value) {
            for(BREADCRUMB_TYPE v : values()) {
                if(v.getValue() == value) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * Source of the application context used by LoadBreadCrumbs and SaveBreadCrumbs.
     */
    NCCrashReporter crashReporter;

    /**
     * Oldest entry at the head. Its toString output is the form written to preferences.
     */
    Queue<Object> breadCrumbsQue;

    /**
     * Without filtering, this returns the live queue itself, so the caller sees later adds and
     * clears. With filtering, it returns a new queue.
     */
    public Queue<Object> GetBreadCrumbs(boolean doExceptionFiltering)
    {
        if(!doExceptionFiltering)
            return breadCrumbsQue;

        Queue<Object> filteredBreadCrumbsQue = new ConcurrentLinkedQueue<>();

        // Stays 0 when fewer than two handled exceptions are found or an entry fails to parse, so
        // the whole queue is copied.
        int startIndex = 0;

        try {
            // 큐의 복사본을 뒤에서부터 순회한다
            List<Object> breadCrumbsList = new CopyOnWriteArrayList<>(breadCrumbsQue);
            ListIterator listIterator = breadCrumbsList.listIterator(breadCrumbsList.size());

            int exceptionCount = 0;

            // The second condition allows one more pass after the iterator runs out. That pass
            // still makes the cut when the second handled exception is the oldest entry.
            for (int i = 0; listIterator.hasPrevious() || exceptionCount > 1; i++) {
                // 처리한 예외를 두 개 찾으면 그 이후의 브레드 크럼즈만 남긴다
                if(exceptionCount > 1) {
                    // Example: size 5 with handled exceptions at indexes 4 and 2. Passes 0 to 2
                    // consume indexes 4, 3 and 2, and the count reaches 2. At i=3, startIndex =
                    // 5-3+1 = 3, so indexes 3 and 4 are kept and the second exception is dropped.
                    startIndex = breadCrumbsQue.size() - i + 1;
                    break;
                }

                Object prev = listIterator.previous();
                // Entries are parsed again from their string form, so entries built locally and
                // entries loaded from storage are read the same way.
                JSONObject jsonObject = new JSONObject(prev.toString());
                String type = jsonObject.get("type").toString();
                int typeValue = Integer.valueOf(type).intValue();
                if(typeValue == BREADCRUMB_TYPE.HANDLED_EXCEPTION.getValue()) {
                    ++exceptionCount;
                }
            }
        } catch (JSONException e) {
            String errorMessage = "GetBreadCrumbs JSON 데이터 변환에 실패하였습니다.";
            NCCRLogManager.w(errorMessage);
        } catch (Exception e) {
            String errorMessage = "GetBreadCrumbs : 처리하지 않은 예외가 발생하였습니다";
            NCCRLogManager.w(errorMessage);
        }

        int i = 0;
        for (Object breadCrumb : breadCrumbsQue) {
            if (i++ >= startIndex) {
                filteredBreadCrumbsQue.add(breadCrumb);
            }
        }

        return filteredBreadCrumbsQue;
    }

    /**
     * Upper bound on queued entries, checked before each add.
     */
    int maxCount;

    public NCCRBreadCrumbs(NCCrashReporter crashReporter, int maxCount) {
        this.crashReporter = crashReporter;

        this.maxCount = maxCount;

        breadCrumbsQue = new ConcurrentLinkedQueue<>();
    }

    /**
     * 브레드 크럼즈를 삭제한다.
     */
    public void ClearBreadCrumbs() {
        breadCrumbsQue.clear();
        SaveBreadCrumbs();
    }

    /**
     * 사용자 정의 형식으로 브레드 크럼즈를 남긴다.
     *
     * @param message 브레드 크럼즈 메시지
     * @return 성공 시 true, 실패 시 false
     */
    public boolean LeaveBreadCrumb(String message) {
        return LeaveBreadCrumb(message, BREADCRUMB_TYPE.USER_DEFINED, null);
    }

    /**
     * 브레드 크럼즈 타입을 지정하여 브레드 크럼즈를 남긴다.
     *
     * @param message 브레드 크럼즈 메시지
     * @param type    브레드 크럼즈 타입
     * @return 성공 시 true, 실패 시 false
     */
    public boolean LeaveBreadCrumb(String message, BREADCRUMB_TYPE type) {
        return LeaveBreadCrumb(message, type, null);
    }


    /**
     * A null dateTimeStr means the current time. Returns false when the message is null or the
     * offer fails.
     */
    public boolean LeaveBreadCrumb(String message, BREADCRUMB_TYPE type, String dateTimeStr) {
        if(message == null)
            return false;

        if(dateTimeStr == null) {
            dateTimeStr = TimeStampUtil.getISO8601StringForCurrentDate();
        }

        JSONObject breadCrumbJson = new JSONObject();
        String errMsg = "LeaveBreadCrumb : 처리하지 않은 예외가 발생하였습니다";
        try {
            if(message.length() >= Config.NCCFG_BREADCRUMB_STRING_MAX) {
                // 최대 240자로 자른다
                message = message.substring(0, Config.NCCFG_BREADCRUMB_STRING_MAX);
            }

            // Drops the oldest entry first. For example, with maxCount 3 and three entries stored,
            // the head is removed and the new entry goes to the tail.
            if(breadCrumbsQue.size() >= maxCount) {
                breadCrumbsQue.poll();
            }

            breadCrumbJson.put("type", type.getValue());
            breadCrumbJson.put("breadcrumb", message);
            breadCrumbJson.put("time", dateTimeStr);
        } catch (NullPointerException e) {
            errMsg = "LeaveBreadCrumb 문자열 자르기에 실패하였습니다.";
            NCCRLogManager.e(errMsg);
        }  catch (JSONException e) {
            errMsg = "LeaveBreadCrumb JSON 데이터 입력에 실패하였습니다.";
            NCCRLogManager.e(errMsg);
        } catch (Exception e) {
            NCCRLogManager.e(errMsg);
        }

        // Each successful add rewrites the whole stored array.
        boolean result = breadCrumbsQue.offer(breadCrumbJson);
        if(result) {
            SaveBreadCrumbs();
        } else {
            NCCRLogManager.e("LeaveBreadCrumb : breadCrumbsQue.offer failed !!!");
        }
        return result;
    }

    /**
     * 브레드 크럼즈를 Shared Preference에서 읽어온다.
     */
    public void LoadBreadCrumbs() {
        Context context = crashReporter.GetApplicationContext();

        // This file name and the "breadCrumbs" key must match the ones SaveBreadCrumbs writes.
        String mapKey = "nccrBreadCrumb";

        SharedPreferences crashReportPref = context.getSharedPreferences(mapKey, Context.MODE_PRIVATE);
        if (crashReportPref == null) {
            return;
        }

        String jsonString = crashReportPref.getString("breadCrumbs", null);
        if (jsonString == null) {
            return;
        }

        JSONArray breadCrumbsJSONArray;

        try {
            breadCrumbsJSONArray = new JSONArray(jsonString);
            NCCRLogManager.v(breadCrumbsJSONArray.toString());
            // The queue is cleared only after the stored text parses, so malformed text leaves the
            // current entries in place.
            breadCrumbsQue.clear();
            for (int i = 0; i < breadCrumbsJSONArray.length(); i++) {
                // Each stored object comes back as a JSONObject, the same kind that
                // LeaveBreadCrumb queues.
                breadCrumbsQue.offer(breadCrumbsJSONArray.get(i));
            }
        } catch (JSONException e) {
            NCCRLogManager.e("LoadBreadCrumbs JSON 데이터 로딩에 실패하였습니다.");
            e.printStackTrace();
        } catch (Exception e) {
            NCCRLogManager.e("LoadBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
            e.printStackTrace();
        }
    }

    /**
     * 브레드 크럼즈를 Shared Preference에 저장한다.
     */
    public void SaveBreadCrumbs() {
        // An empty queue is stored as an empty array, replacing the previously stored string.
        if (breadCrumbsQue == null) {
            return;
        }

        Context context = crashReporter.GetApplicationContext();

        try {
            String mapKey = "nccrBreadCrumb";

            SharedPreferences crashReportPref = context.getSharedPreferences(mapKey, Context.MODE_PRIVATE);
            // JSON 문자열로 변환
            String breadCrumbsString = breadCrumbsQue.toString();
            // apply() commits to memory at once and writes to disk in the background.
            crashReportPref.edit().putString("breadCrumbs", breadCrumbsString).apply();
        } catch (Exception e) {
            NCCRLogManager.e("SaveBreadCrumbs : 처리하지 않은 예외가 발생하였습니다");
            e.printStackTrace();
        }
    }

    /**
     * 순회 중 리스트를 수정하여 ConcurrentModificationException을 일으키는 크래시 테스트용 메서드
     */
    public void crashTest() {
        List<String> strList = new ArrayList<>();
        strList.add("a");
        strList.add("b");
        strList.add("c");
        strList.add("d");
        // After "a" is removed, the cursor is 1 and the size is 3, so hasNext() is still true. The
        // next next() call then sees the changed modification count and throws.
        for(String i : strList){
            if("a".equals(i))
                strList.remove(i);
        }
    }
}
