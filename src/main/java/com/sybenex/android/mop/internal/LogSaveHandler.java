/*
 * Appends API log entries as JSON lines to files in a folder under the app's files directory, and
 * manages those files for callers that read them back. Files are named
 * map_<index>.log_<errorCount>. New entries go to the highest-index file until it holds
 * mLogMaxCount lines, and then a file with the next index and error count 0 is started. Callers
 * walk the files in index order with getSavedFileName, read each one with readLog, and retire
 * files through increaseFileErrorCount, the age and error-count checks, and deleteSavedFile.
 * checkPolicy applies an optional total size limit before a new entry is written.
 */
package com.sybenex.android.mop.internal;

import android.text.TextUtils;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * Api 로그를 파일로 저장하고 관리함
 */
public class LogSaveHandler {

    private static final String TAG = LogSaveHandler.class.getSimpleName();
    private static volatile LogSaveHandler mInstance = null;

    private final String MAP_LOG_FOLDER = "/ncmaplog";
    private final String FILE_NAME_PREFIX = "map_";
    /**
     * The digits after this postfix are the file's error count; the code below skips the postfix's
     * five characters to reach them.
     */
    private final String FILE_NAME_POSTFIX = ".log_"; //에러카운트 확인용
    private final String FILE_REGEX = "^map_\\d+.log_\\d+$";

    private final int DELETE_FILE_ERROR_COUNT = 5;
    private final int DELETE_FILE_DATE = 30;
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds int range, so the value is
     * widened to long before multiplying.
     */
    private final long DELETE_FILE_MDATE = (long) DELETE_FILE_DATE * 24 * 60 * 60 * 1000; //30day

    /**
     * Under BEFORE, checkPolicy frees space by deleting the oldest file; under AFTER it refuses
     * the new entry.
     */
    private final int OVERFLOW_POLICY_BEFORE = 0;
    private final int OVERFLOW_POLICY_AFTER = 1;

    private File mFolder;
    /**
     * Stored in bytes; 0 means no size limit is applied.
     */
    private long mLogLimitSize;
    private int mLogMaxCount;       // 파일 당 최대 log 개수
    private int mLogOverflowPolicy;


    private LogSaveHandler() {
        // Requires NcPlatformSdk to already hold an application context, since init reads its
        // files directory.
        init();
    }

    /**
     * Lets callers test for an instance without creating one, and so without touching the file
     * system.
     */
    public static boolean checkInstance() {
        return mInstance != null;
    }

    public static LogSaveHandler get() {
        if (mInstance == null) {
            synchronized (LogSaveHandler.class) {
                if (mInstance == null) {
                    mInstance = new LogSaveHandler();
                }
            }
        }
        return mInstance;
    }

    /* init()
     *  log 폴더 생성 및 파일 당 최대 log 개수 기본값 설정
     * */
    private void init() {
        String filesPath = NcPlatformSdk.getApplicationContext().getFilesDir().getAbsolutePath();
        mFolder = new File(filesPath.concat(MAP_LOG_FOLDER));
        // The result of mkdir is ignored, and an existing folder is reused as it is.
        mFolder.mkdir();

        mLogMaxCount = 100;
    }

    /*
     * file에 로그를 기록
     * */
    public boolean inputLog(NcJSONObject apiInfo) {
        File file = getFile();
        if (file == null) {
            return false;
        }

        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            // Opened in append mode. Each entry takes one line, which is what countLineNumber
            // counts and what readLog parses back one line at a time.
            fw = new FileWriter(file, true);
            bw = new BufferedWriter(fw);
            bw.write(apiInfo.toString());
            bw.newLine();
            bw.flush();

            return true;
        } catch (Exception e) {
            LogUtils.d(TAG, "InputLog Exception:%s", e.getMessage());
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                    LogUtils.d(TAG, "fw Exception:%s", e.getMessage());
                }
            }

            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    LogUtils.d(TAG, "bw Exception:%s", e.getMessage());
                }
            }
        }
        return false;
    }

    /*
     * 파일 생성 규칙에 따라 파일을 생성하거나,
     * file list중 마지막 파일을 사용함.
     * */
    private File getFile() {
        String fileName = null;
        List<String> nameList = getFileNameList();
        if (nameList != null && nameList.size() >= 1) {
            fileName = nameList.get(nameList.size() - 1);
            // Rolls over on line count only. For example, with the default limit, a last file
            // map_4.log_2 holding 100 lines sends the entry to a new map_5.log_0.
            int lineCount = countLineNumber(fileName);
            LogUtils.d(TAG, "lineCount : %s, mLogMaxCount : %s", lineCount, mLogMaxCount);
            if (lineCount >= mLogMaxCount) {
                fileName = getNewFileName(fileName);
            }
        } else {
            fileName = getNewFileName(null);
        }

        return getFileByFileName(fileName);
    }

    private String getNewFileName(String fileName) {
        StringBuffer newFileName = new StringBuffer();
        int index = 0;
        if (!TextUtils.isEmpty(fileName)) {
            index = getFileIndex(fileName);
            index++;
        }
        newFileName.append(FILE_NAME_PREFIX);
        newFileName.append(index);
        newFileName.append(FILE_NAME_POSTFIX);
        // Every new file starts with error count 0; with no previous name the result is
        // map_0.log_0.
        newFileName.append("0");
        return newFileName.toString();
    }

    /*
     * Log 파일 하나를 읽어서 NcJSONObject 배열 리턴.
     * */
    public NcJSONObject[] readLog(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File file = getFileByFileName(fileName);
        if (file != null) {
            LogUtils.d(TAG, "readLog file:%s", file.getName());
        } else {
            return null;
        }

        FileReader fr = null;
        BufferedReader br = null;
        try {
            NcJSONObject[] ncJsonList = null;
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            List<NcJSONObject> list = new ArrayList<>();
            String json = null;
            // Each line must parse as one JSON object. A parse failure on any line gives null for
            // the whole file, and so does an empty file.
            while ((json = br.readLine()) != null) {
                NcJSONObject jsonObject = new NcJSONObject(json);
                list.add(jsonObject);
            }
            if (list.size() > 0) {
                ncJsonList = list.toArray(new NcJSONObject[]{});
            }

            return ncJsonList;
        } catch (Exception e) {
            LogUtils.d(TAG, "ReadLog Exception:%s", e.getMessage());
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception e) {
                    LogUtils.d(TAG, "fr Exception:%s", e.getMessage());
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    LogUtils.d(TAG, "br Exception:%s", e.getMessage());
                }
            }
        }

        return null;
    }

    /*
     * 실제로 등록된 파일 리스트를 index 순으로 리턴해줌.
     * */
    private List<String> getFileNameList() {
        File[] fileList = mFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File folder, String fileName) {
                // Only names of the form map_<n>.log_<n> count as log files; other files in the
                // folder are skipped here, though folderMemoryCheck still adds their size.
                return fileName.matches(FILE_REGEX);
            }
        });
        List<String> list = null;
        if (fileList != null && fileList.length > 0) {
            list = new ArrayList<>();
            for (File file : fileList) {
                list.add(file.getName());
            }
        }

        if (list != null && list.size() > 1) {
            // Sorted numerically, so map_10 comes after map_9, where a string sort would put it
            // before map_2. When nothing matches, the list is null rather than empty.
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String preItem, String nextItem) {
                    Integer preValue = getFileIndex(preItem);
                    Integer nextValue = getFileIndex(nextItem);
                    return preValue.compareTo(nextValue);
                }
            });
        }
        return list;
    }

    private int getFileIndex(String fileName) {
        int index = 0;
        if (!TextUtils.isEmpty(fileName)) {
            int fileNameLength = FILE_NAME_PREFIX.length();
            int postfixPosition = fileName.indexOf(FILE_NAME_POSTFIX);
            // Takes the digits between map_ and .log_, so map_12.log_3 gives 12.
            String countStr = fileName.substring(fileNameLength, postfixPosition);
            index = Integer.parseInt(countStr);
        }
        return index;
    }

    /*
     *   파일 이름으로 파일 리턴.
     * */
    private File getFileByFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File file = new File(mFolder, fileName);

        return file;
    }

    public boolean checkPolicy(int apiDataSize) {
        LogUtils.d(TAG, ">>>>>>>>>>folder : %s", folderMemoryCheck());
        LogUtils.d(TAG, "logLimitSize : %s, logOverflowPolicy : %s, logMaxCount : %s", mLogLimitSize, mLogOverflowPolicy, mLogMaxCount);
        boolean retry = true;
        List<String> fileNameList = getFileNameList();
        // A zero limit turns the check off, and the method returns true.
        if (mLogLimitSize != 0) {
            // Counts the bytes of everything in the folder plus the entry about to be written;
            // reaching the limit exactly also counts as overflow.
            if (mLogLimitSize <= folderMemoryCheck() + apiDataSize) {
                if (mLogOverflowPolicy == OVERFLOW_POLICY_BEFORE) {
                    if (fileNameList != null && !fileNameList.isEmpty()) {
                        // Deletes only the lowest-index file and still returns true, even when
                        // that single deletion does not free enough space.
                        deleteSavedFile(fileNameList.remove(0));
                    }
                } else if (mLogOverflowPolicy == OVERFLOW_POLICY_AFTER) {
                    retry = false;
                }
            }
        }
        return retry;
    }

    private long folderMemoryCheck() {
        File[] fileList = mFolder.listFiles();
        if (fileList == null) {
            return 0;
        }
        long memory = 0;
        for (File file : fileList) {
            long length = file.length();
            memory += length;
        }

        return memory;
    }

    /*
     *   현재 시점을 기준으로 해당 파일의 수정 후 경과 시간이 삭제 기준(30일) 이상인지 여부
     * */
    public boolean checkDeleteFileByDate(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            File file = getFileByFileName(fileName);
            LogUtils.d(TAG, "now : %s, mdate : %s", System.currentTimeMillis() - file.lastModified(), DELETE_FILE_MDATE);
            long checkTime = System.currentTimeMillis() - file.lastModified();
            // Age is measured from the last modification, so a file appended to recently is not
            // counted as old even if it was created long ago.
            if (checkTime >= DELETE_FILE_MDATE) {
                result = true;
            }
        }

        return result;
    }

    /*
     * 해당 파일이 delete trigger를 만족했는지 여부
     * */
    public boolean checkDeleteFileByErrorCount(String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(fileName)) {
            int errorCount = getFileErrorCount(fileName);
            if (errorCount >= DELETE_FILE_ERROR_COUNT) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Walks the log files in index order. A null, empty or unknown name gives the first file, a
     * known name gives the one after it, and the last file gives null. With map_0.log_0 and
     * map_1.log_0, passing map_0.log_0 returns map_1.log_0.
     */
    public String getSavedFileName(String fileName) {
        List<String> fileNameList = getFileNameList();
        if (fileNameList == null || fileNameList.size() < 1) {
            return null;
        }

        if (!TextUtils.isEmpty(fileName)) {
            int index = fileNameList.indexOf(fileName);
            LogUtils.d(TAG, "beforeIndex : %s", index);
            if (index != -1) {
                index++;
                if (fileNameList.size() > index) {
                    fileName = fileNameList.get(index);
                } else {
                    fileName = null;
                }
            } else {
                fileName = fileNameList.get(0);
            }
        } else {
            fileName = fileNameList.get(0);
        }

        return fileName;
    }

    /*
     * ErrorCount 를 올리고 파일명 새로운 파일명 리턴해줌.
     * */
    public String increaseFileErrorCount(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        int errorCount = getFileErrorCount(fileName);
        errorCount++;
        File file = null;
        File newFile = null;
        String oldName = fileName;
        int postfixPosition = fileName.indexOf(FILE_NAME_POSTFIX);
        // Adding 5 keeps everything through .log_, so map_3.log_1 becomes map_3.log_2 with its
        // index unchanged and its position in the sort kept.
        String fileNamePrefix = fileName.substring(0, postfixPosition + 5);
        fileName = fileNamePrefix + errorCount;
        file = getFileByFileName(oldName);
        newFile = getFileByFileName(fileName);
        boolean removeResult = file.renameTo(newFile);
        if (removeResult) {
            file.delete();
        }
        return newFile.getName();
    }

    private int getFileErrorCount(String fileName) {
        int errorCount = 0;
        if (!TextUtils.isEmpty(fileName)) {
            int postfixPosition = fileName.indexOf(FILE_NAME_POSTFIX);
            // Reads the digits after the five-character .log_, so map_3.log_4 gives 4.
            String errorCountStr = fileName.substring(postfixPosition + 5);
            errorCount = Integer.parseInt(errorCountStr);
        }
        return errorCount;
    }

    /*
     * 전달 받은 fileName 의 파일 삭제.
     * */
    public void deleteSavedFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        File file = getFileByFileName(fileName);
        if (file != null) {
            file.delete();
        }
    }

    /*
     * file내 api 호출 횟수 count
     * */
    private int countLineNumber(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 0;
        }

        File file = getFileByFileName(fileName);

        LineNumberReader lineNumberReader = null;
        try {
            lineNumberReader = new LineNumberReader(new FileReader(file));
            // Skipping to the end makes the reader count every line terminator. Since inputLog
            // ends each entry with a newline, the count equals the number of entries. A missing
            // file counts as 0.
            lineNumberReader.skip(Long.MAX_VALUE);
            return lineNumberReader.getLineNumber();
        } catch (FileNotFoundException fe) {
            LogUtils.e(TAG, "FileNotFoundException Occurred:%s", fe.getMessage());
            return 0;
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception Occurred:%s", e.getMessage());
        } finally {
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "Exception Occurred:%s", e.getMessage());
                }
            }
        }
        return 0;
    }

    public void setLogMaxCount(int logMaxCount) {
        // Takes effect on the next inputLog, which compares the last file's line count against
        // this value.
        this.mLogMaxCount = logMaxCount;
    }

    public void setLogLimitSize(int mLogLimitSize) {
        // Takes megabytes and stores bytes, so 5 becomes 5,242,880.
        this.mLogLimitSize = mLogLimitSize * 1024 * 1024;
    }

    public void setLogOverflowPolicy(int logOverflowPolicy) {
        // Expected to be OVERFLOW_POLICY_BEFORE (0) or OVERFLOW_POLICY_AFTER (1); with any other
        // value checkPolicy deletes nothing and returns true.
        this.mLogOverflowPolicy = logOverflowPolicy;
    }

}
