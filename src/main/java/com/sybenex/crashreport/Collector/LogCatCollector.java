package com.sybenex.crashreport.Collector;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LogCat 수집 클래스
 */
public class LogCatCollector {

	private final static int DEFAULT_TAIL_COUNT = 100;
	private final static int DEFAULT_BUFFER_SIZE = 8192;

	/**
	 * collects the logcat lines of this process from the device
	 * 
	 * @param options logcat 옵션
	 * @param logType logcat의 로그 타입 (main, events, radio, system)
	 * @return
	 */
	public String collectLogCat(String[] options, String logType) {
		// Lines are kept when they contain this pid as a substring, so pid 123 also keeps lines
		// that contain 1234.
		String pid = Integer.toString(android.os.Process.myPid());

		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");

		if (logType != null) {
			commandLine.add("-b");
			commandLine.add(logType);
		}

		List<String> logOptions = new ArrayList<String>(Arrays.asList(options));

		int indexOfTail = logOptions.indexOf("-t");
		if (indexOfTail > -1 && indexOfTail < logOptions.size()) {
			// The result is discarded; this only requires the value after -t to be numeric, and a
			// NumberFormatException propagates to the caller.
			Integer.parseInt(logOptions.get(indexOfTail + 1));

			// Below API 8 the "-t N" pair is removed and -d is used instead, which dumps the whole
			// buffer and exits.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { // API 8 이전 버전.
				// -t에 대한 것을 제거
				logOptions.remove(indexOfTail + 1);
				logOptions.remove(indexOfTail);

				// -t 대신 -d를 사용
				logOptions.add("-d");
			}
		}

		final StringBuilder logcat = new StringBuilder();

		commandLine.addAll(logOptions);
		BufferedReader fileCatReader = null;
		final Process process;
		try {
			process = Runtime.getRuntime()
					.exec(commandLine.toArray(new String[commandLine.size()]));
			fileCatReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()),
					DEFAULT_BUFFER_SIZE);

			// drain the error stream so the process does not block
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						InputStream is = process.getErrorStream();
						byte[] error = new byte[8192];
						for (int i = is.read(error); i >= 0; i = is.read(error)) {
							;
						}
					} catch (IOException e) {
					}
				}
			}).start();


			// Blocks until logcat closes its output, which with -d or -t happens after the dump.
			for (String line; (line = fileCatReader.readLine()) != null;) {
				if (line.contains(pid)) {
					logcat.append(line + "\r\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileCatReader != null) {
					fileCatReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logcat.toString();
	}

	/**
	 * reads the saved logcat from a file and deletes the file
	 * 
	 * @param filePath
	 *            로그캣을 저장해놓은 파일 경로
	 * @param maxLines
	 *            읽을 최대 라인 수
	 * @return
	 */
	public String collectLogCatFromFile(String filePath, int maxLines) {

		File file = new File(filePath);
		if (!file.exists()) {
			return "";
		}

		final StringBuilder logcat = new StringBuilder();
		FileInputStream fis;

		try {
			fis = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			int lines = 0;
			// readLine runs before the limit check, so at most maxLines lines are appended;
			// maxLines of 0 or less returns an empty string.
			for (String line; (line = br.readLine()) != null
					&& lines < maxLines;) {
				lines++;
				logcat.append(line + "\r\n");
			}

			br.close();
			fis.close();
			// The file is deleted only after a successful read; on IOException it stays and an
			// empty string is returned.
			file.delete();

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return logcat.toString();
	}
}
