/*
 * Sends a report file over HTTP(S) as a gzip-encoded POST on a thread of its own, using the same
 * compress-then-stream steps as the HTTPS sender but only logging the result. Send builds the
 * runnable and starts a new thread for it. A 400 response deletes the original report, and
 * deleteAfterSend removes both the report and the compressed copy in a finally block, even after
 * an exception.
 */
package com.sybenex.crashreport.Sender;

import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.DumpFileUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 이 클래스는 report 전송을 http  하도록 길을 만들어 놓은 클래스 
 */
public class ReportSenderHttp implements Runnable
{
	String		targetUri;
	String		filePath;
	boolean		deleteAfterSend;
	

	/**
	 * 
	 * @param uri 보낼 요청 uri 
	 * @param path 파일 경로 위치 
	 * @param deleteAfterSend 보내고 지울지 여부를 결정한다.  
	 */
	public ReportSenderHttp(String uri, String path, boolean deleteAfterSend)
	{
		this.targetUri = uri;
		this.filePath = path;
		this.deleteAfterSend = deleteAfterSend;
	}
	
	/**
	 * 
	 * @param uri 보낼 요청 uri 
	 * @param path 파일 경로 위치 
	 * @param deleteAfterSend 보내고 지울지 여부를 결정한다.  
	 */
	public static void Send(String uri, String path, boolean deleteAfterSend)
	{
		// Each call starts a new, unpooled thread, and the caller gets no result back.
		ReportSenderHttp sender = new ReportSenderHttp(uri, path, deleteAfterSend);
		(new Thread(sender)).start();
	}
	
	@Override
	public void run() 
	{
		DataOutputStream dos = null;
		BufferedReader rd = null;
		FileInputStream fileInputStream=null;

		File report = new File(filePath);
		String gzipPath = filePath + ".gz";
		String zipName = gzipPath;
		
		HttpURLConnection conn = null;
		try 
		{
			// HttpsURLConnection extends HttpURLConnection, so this cast accepts both http and
			// https URLs.
			conn = (HttpURLConnection)new URL(targetUri).openConnection();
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
			
			dos = new DataOutputStream(conn.getOutputStream());
           
			try 
			{
				// add file data to stream
				if( filePath.contains("gz") == true )
				{
					zipName = filePath;	
				}
				else
				{
					// Writes to gzipPath, which zipName already holds unless the path contained
					// "gz".
					DumpFileUtil.compressGzipFile(filePath, gzipPath);				
				}

				
				fileInputStream = new FileInputStream(zipName);
	            int bytesRead = 0, bytesAvailable = 0, bufferSize = 0;
	            bytesAvailable = fileInputStream.available();
	            // Read size is capped at 1024 bytes and follows available(); a read returning 0 or
	            // -1 ends the loop.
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
				int responseCode = conn.getResponseCode();
				InputStream responseStream;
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
				
				// A 400 deletes the original report even when deleteAfterSend is false; its gzip
				// copy stays unless deleteAfterSend is set.
				if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) 
				{
					if (report.exists()) 
					{
						report.delete();
					}
				} 
				else if (responseCode != HttpURLConnection.HTTP_OK) 
				{
				    NCCRLogManager.e("Error send crash report!!! ResponseCode : " + responseCode + ", file : "+ report.getName() );
				} 
				else 
				{
					NCCRLogManager.v("Send Report File success : " + report.getName() );
				}			
			}				
				finally 
				{
					// Streams are closed here, before the outer finally deletes the files.
					if (rd != null) {try{rd.close();} catch (IOException ignore) {}	}
					if (dos != null) {try {dos.close();} catch (IOException ignore) {} }
					if (fileInputStream != null) { try { fileInputStream.close();} catch(Exception ignore){}	}
				}

		} catch (Exception e) 
		{
			NCCRLogManager.e("[ ReportSender_File ] 서버 전송 실패 !!! : " + report.getName() );
			
			e.printStackTrace();
		}
		
		finally 
		{
			// Runs after success, an error status or an exception, so a report that failed to send
			// is still deleted.
			if( this.deleteAfterSend )
			{
				if( report.exists() )
				{
					try 
					{
						report.delete();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				// Equals filePath when the path contained "gz"; the report was then already
				// deleted above and this check finds nothing.
				File gzip = new File( zipName );
				if( gzip.exists() )
				{
					try 
					{
						gzip.delete();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
	            
			}
		}
	}
}
