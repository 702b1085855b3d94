/*
 * Uploads one crash report file to an HTTPS endpoint as a gzip-encoded POST body, and on HTTP 200
 * records the server's crash id in a JSON log next to the report. run drives the whole path: it
 * compresses the report unless the path already contains "gz", streams the bytes, and picks the
 * response stream by status. On 200 it hands the body to LogServerReturnMessgage, which pairs the
 * id with the report's crash time and passes that entry to addResultToFile. On a 5xx status, run
 * leaves a breadcrumb through crashReporter. When deleteAfterSend is set, it deletes the report
 * and the compressed copy.
 */
package com.sybenex.crashreport.Sender;

import android.util.Log;

import com.sybenex.crashreport.Collector.NCCRBreadCrumbs;
import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.DumpFileUtil;
import com.sybenex.crashreport.Utility.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender implements Runnable
{
	/**
	 * Cast to HttpsURLConnection in run, so a plain http URL fails there with a
	 * ClassCastException, which the general catch logs.
	 */
	String				targetUri;
	/**
	 * Also the base for the gzip name and, through its parent directory, the location of the
	 * result log.
	 */
	String				filePath;
	boolean				deleteAfterSend;
	NCCrashReporter		crashReporter;
	
	public ReportSender(String uri, String path, boolean deleteAfterSend, NCCrashReporter crashReporter)
	{
		this.targetUri = uri;
		this.filePath = path;
		this.deleteAfterSend = deleteAfterSend;
		this.crashReporter = crashReporter;
	}
	
	/**
	 * 클라이언트로 부터 받은 crashInfo.json을 수신확인 로그를 같도록 생성
	 * 각 항목은 크래쉬시간, 크래쉬ID로 구성
	 */
	private void LogServerReturnMessgage(BufferedReader rd)
	{
		if(rd == null)
			return;
		
		if(filePath == null || filePath.length() == 0 )
			return;

		StringBuilder sb = new StringBuilder();
		String line;
		String crashId = null ;
		
		try 
		{
			// readLine drops line breaks, so the body is joined into a single line before JSON
			// parsing.
			while ((line = rd.readLine()) != null) 
			{
				sb.append(line);
			}

			JSONObject jsonObj =  new JSONObject(sb.toString());
			// A missing key or an unparsable body throws here; the catch swallows it, crashId
			// stays null and the method returns below.
			crashId = jsonObj.getString("crashId");
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// check result
		if( null == crashId )
		{
			Log.e(NCCRLogManager.tag, "LogServerReturnMessgage() crashId is null !!!!!");
			return;
		}

		// 클라이언트 수신확인 로그에 크래쉬시간, 크래쉬 ID 등록
		try
		{
			// The crash time comes from the report file at filePath, not from the server response.
			String time = JsonReader.GetJsonValue(filePath, "crash", "crashTime");
			
			JSONObject newLog = new JSONObject();
			newLog.put("crashTime"		, time);
			newLog.put("crashId"			, crashId);

			File crashInfoPathFile = new File( filePath );
			String pathForLog = crashInfoPathFile.getParent();
			
			addResultToFile( pathForLog, newLog );
			
			NCCRLogManager.v("LogServerReturnMessgage crashTime = "+ time + ", crashID = " + crashId);
		}
		catch(JSONException e) 
		{
			NCCRLogManager.e("_collectCrashInfo JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch(Exception e) 
		{
			NCCRLogManager.e("_collectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
	}
	
	private boolean addResultToFile( String logPath, JSONObject log )
	{
		// One result log per directory, shared by every report sent from that directory.
		String 		filename = logPath + "/crashResult.serverlog";
		JSONArray	arr;
		List<Object>arrayList = new ArrayList<Object>();

		try 
		{
			File logFile = new File( filename );

			if( logFile.exists() )
			{
				// 기존데이터 배열화 후 다시 저장한다.
				String jsonData = DumpFileUtil.readFile( filename );
				arr = new JSONArray(jsonData);
				
				for (int i = 0; i < arr.length(); i++) 
				{
				    // Every stored element must be a JSON object; anything else throws a
				    // ClassCastException, which is not caught here and reaches the caller's
				    // general catch.
				    arrayList.add((JSONObject) arr.get(i));
				}				
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// If the old file could not be read or parsed, the list is empty at this point, so the
		// rewrite keeps only the new entry.
		arrayList.add(log);

		try 
		{
			Writer writer = null;
			// Rewrites the whole file in UTF-8; List.toString gives "[a, b]" with each JSONObject
			// rendered as JSON, so the file stays a valid JSON array.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( filename ), "utf-8"));
			try
			{
				writer.write( arrayList.toString() );
				writer.flush();
			}
			finally
			{
				writer.close();
			}
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}	
		
		arrayList.add(log);

		return true;
	}
	
	public void run() 
	{
		DataOutputStream dos = null;
		BufferedReader rd = null;
		FileInputStream fileInputStream=null;

		int responseCode = -1;
		long millis = 0;
		
		String gzipPath = filePath + ".gz";
		String zipName = gzipPath;
		File report = new File(filePath);
		
		if( filePath.contains("dumprp") )
			zipName = gzipPath;
		else if( filePath.contains("tracerp") )
			zipName = gzipPath;
		
		HttpsURLConnection conn = null;

		try 
		{
			conn = (HttpsURLConnection)new URL(targetUri).openConnection();
			// Allow Inputs & Outputs
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Encoding", "gzip");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/json");
			
			// 타임아웃을 설정한다.
			conn.setConnectTimeout(Config.NCCFG_CONNECT_TIMEOUT);		// 500ms

			// Requesting the output stream connects before any compression happens, so the connect
			// timeout applies at this step.
			dos = new DataOutputStream(conn.getOutputStream());
		    
			// add file data to stream
			if( filePath.contains("gz") == true )
			{
				zipName = filePath;
			}
			else
			{
				DumpFileUtil.compressGzipFile(filePath, zipName);								
			}

			// The timer starts after compression, so millis covers the upload and the wait for the
			// response.
			long startMillis = System.currentTimeMillis();
			
			fileInputStream = new FileInputStream( zipName );
			int bytesRead = 0, bytesAvailable = 0, bufferSize = 0;
			bytesAvailable = fileInputStream.available();
			// Chunks are sized by available() and capped at 1024 bytes; the loop stops once a read
			// returns 0 or -1.
			bufferSize = Math.min(bytesAvailable, 1024);
			byte[] buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		
			while (bytesRead > 0) 
			{
				dos.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, 1024);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			
			dos.flush();
			
			// 전송 로직 최종적으로 결과값 받는 부분
			responseCode = conn.getResponseCode();
			InputStream responseStream;
			
			// getErrorStream can return null, which is why rd may stay null below.
			if (200 <= responseCode && responseCode <= 299) 
			{
				responseStream = conn.getInputStream();
			} 
			else 
			{
				responseStream = conn.getErrorStream();
			}
			
			if (responseStream != null)
			{
				rd = new BufferedReader(new InputStreamReader(responseStream));
			}
			
			String textResponseCode = Integer.toString(responseCode);

			NCCRLogManager.v("Send stored report result["+textResponseCode+"] = " + targetUri); 
			
			millis = System.currentTimeMillis() - startMillis;
			// Only exactly 200 is parsed; other 2xx codes skip the result log.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				LogServerReturnMessgage(rd);
			}
			
		} 
		catch (Exception e) 
		{
			Log.e( NCCRLogManager.tag, "Failed to send crash report. : " + report.getName() );
			
			e.printStackTrace();
		}
		
		finally 
		{
			if (rd != null) {try {rd.close();} catch (IOException ignore) {}}
			if (dos != null) { try {dos.close();} catch (IOException ignore) {} }
			if (fileInputStream != null) { try { fileInputStream.close();} catch(Exception ignore){}}
		}

		/////////////////////////////////////////////////////////////////////////////

		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			;
		}
		else 
		{
			NCCRLogManager.e("Error send crash report!!! ResponseCode : " + responseCode + ", file : "+ report.getName() );

			// 서버에러 일때만 브렘으로 남기자
			if(responseCode / 100 == 5) // 500, 501 & etc ("Server error" is 500 ~ 599)
			{
				String textResponseCode = Integer.toString(responseCode);
				String textMillis = Long.toString(millis);
				
				crashReporter.LeaveBreadCrumb( "NCCR Crash Report Failed: HTTP " + textResponseCode + " (" + textMillis + " ms)", NCCRBreadCrumbs.BREADCRUMB_TYPE.NCCR_INFO );
			}			
		}

		// 덤프 압축파일 삭제
		if( this.deleteAfterSend )
		{
			// Runs whatever the outcome; when filePath already contained "gz", zipName equals
			// filePath, so the second check finds the file already gone.
			report = new File(filePath);
			if( report.exists() )
			{
				report.delete();
			}

			report = new File(zipName);
			if( report.exists() )
			{
				report.delete();
			}			
		}
	}
}
