/*
 * Sends the report files stored in one folder and turns leftover native dump files into report
 * files first. ChangeDumpFileToReport reads each dump, Base64-encodes it, fills the collector and
 * writes a ".tmp" file, which is renamed to a UUID-named ".dumprp" file. run() then walks the
 * folder and sends each report file to the URL chosen by its name, pausing between files. A
 * ".dumprp" name only appears after the temp file has been fully written, so run() never picks up
 * a half-written report. Dumps and logcat files are deleted once converted.
 */
package com.sybenex.crashreport.Sender;

import com.sybenex.crashreport.Collector.NCCRBreadCrumbs;
import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.DumpFileUtil;
import com.sybenex.crashreport.Utility.NccrUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

public class StoredReportSender implements Runnable
{
	/**
	 * Folder scanned by run(); every regular file in it is either sent, kept or deleted.
	 */
	private String folderPath;
	private NCCRCollector collector;
	/**
	 * Pause in milliseconds taken after each regular file in run(), including files that are
	 * skipped.
	 */
	private int interval;
	/**
	 * Passed through to each sender, which decides whether the report file is removed after
	 * upload.
	 */
	private boolean deleteAfterSend;
	private NCCrashReporter crashReporter;

	public StoredReportSender(String folderPath, NCCRCollector collector, int interval, boolean deleteAfterSend, NCCrashReporter crashReporter)
	{
		this.folderPath = folderPath;
		this.collector = collector;
		this.interval = interval;
		this.deleteAfterSend = deleteAfterSend;
		this.crashReporter = crashReporter;
	}
	
	/**
	 * URLs starting with "http:" go to ReportSenderHttp.Send on the calling thread. Any other URL
	 * gets a ReportSender started on a new thread, so run() does not wait for that upload.
	 */
	private void SendReportFile(String url, String filePath, boolean deleteAfterSend, NCCrashReporter crashReporter)
	{
		// ReportSender speaks HTTPS only; a plain http server goes through ReportSenderHttp.
		if (url.startsWith("http:"))
		{
			ReportSenderHttp.Send(url, filePath, deleteAfterSend);
			return;
		}
		ReportSender reportSender = new ReportSender(url, filePath, deleteAfterSend, crashReporter);
		new Thread(reportSender).start();
	}

	/**
	 * Returns the whole file as one Base64 string without line breaks, or null. Null comes back
	 * for a null file, an empty read or an encoding failure, and in the last two cases an
	 * exception record is also saved through crashReporter with a new UUID.
	 */
	private String readBytesFromDump(File file)
	{
		if(file == null)
		{
			return null;
		}
		
		DataInputStream in = null;
		// The buffer is sized from File.length(), so a dump is read into memory in one piece.
		byte[] byteArray = new byte[(int)file.length()];
		
		try {
			in = new DataInputStream(new FileInputStream(file) );
			in.readFully(byteArray);
			in.close();

		} catch (FileNotFoundException e) {
			NCCRLogManager.e("FileNotFoundException예외가 발생하였습니다");
			e.printStackTrace();
		
		} catch (IOException e) {
			NCCRLogManager.e("IOException 예외가 발생하였습니다");
			e.printStackTrace();
			// An empty buffer sends the method down the failure path below instead of encoding.
			byteArray = new byte[0];
		
		} catch (Exception e) {
			NCCRLogManager.e("ReadBytesFromDump : 처리하지 않은 예외가 발생하였습니다");			
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		String encodeString = null;
		
		if(byteArray.length != 0)
		{
			encodeString = DumpFileUtil.EncodeBase64(byteArray);
			if(encodeString != null)
			{
				return encodeString;
			}
		}

		crashReporter.SaveExceptionInfo("Crash occurred, but failed to generate crash dump.", false, NccrUtil.GetUUID());
		
		return null;
	}

	//Converts the dump files remaining in the given folder into report files.
	public void ChangeDumpFileToReport(NCCRCollector collector, String path, String appStartTime, boolean LeaveBreadcrumb)
	{
		// Nothing is converted without a collector, so the dumps stay on disk for a later call.
		if(collector == null )
		{
			return;
		}
		
		String changeDumpFileToReportFolder = path;
		File dumpFileDirectory = new File(changeDumpFileToReportFolder);
		if(!dumpFileDirectory.exists())
		{
			NCCRLogManager.v("changeDumpFileToReportFolder : " + changeDumpFileToReportFolder + " 폴더가 존재하지 않습니다.");
			return;
		}

		File[] dumpFileList = dumpFileDirectory.listFiles();
		if(dumpFileList == null || dumpFileList.length == 0)
		{
			return;
		}
		
		for(int i=0;i<dumpFileList.length;i++)
		{
			File dumpFile = dumpFileList[i];

			if(dumpFile.isFile() == true)
			{
				String dumpName = dumpFile.getName();
				
				// Matching uses contains, so any file whose name includes "dmp" is treated as a
				// dump.
				if(dumpName.contains("dmp") == false)
				{
					continue;
				}
				
			    // check sampling rate
				NCCRCollector.CRASHDATA_TYPE type = NCCRCollector.CRASHDATA_TYPE.DUMP;
				
				// A rate below 100 keeps a dump as DUMP with that percent chance. For example,
				// with rate 30, a draw of 1 to 30 keeps DUMP and 31 to 100 marks it SAMPLED, about
				// 70% of dumps.
				int samplingRate = crashReporter.GetSamplingRate();
				if( samplingRate != 100 )
				{
					Random rand = new Random();
					int num = rand.nextInt(100) + 1;
					if( num > samplingRate )
					{
						type = NCCRCollector.CRASHDATA_TYPE.SAMPLED;
					}
				}
				
				String crashData = readBytesFromDump(dumpFile);
			
				if(crashData != null && crashData.length() != 0)
				{
					collector.SetAppStartTime(appStartTime);
					// The crash time is the dump's last-modified time, written as a UTC ISO-8601
					// string.
					String dumpCrashTime = TimeStampUtil.getISO8601StringForDate(new Date(dumpFile.lastModified()));
					collector.SetAppCrashTime(dumpCrashTime);
                    // A SAMPLED report carries only the times and extra data; the dump contents,
                    // logcat name, breadcrumbs and network requests are left out.
                    if( type != NCCRCollector.CRASHDATA_TYPE.SAMPLED)
                    {
                        collector.SetCrashData(crashData);
					    collector.SetLogcatFileName(dumpName.replace(".dmp", ".logcat"));

                        // The unhandled-exception breadcrumb is added before GetBreadCrumbs is
                        // read, so it appears in this report.
                        crashReporter.LeaveBreadCrumb( "", NCCRBreadCrumbs.BREADCRUMB_TYPE.UN_HANDLED_EXCEPTION, dumpCrashTime );

					    collector.SetBreadCrumbs(crashReporter.GetBreadCrumbs(false));
					    collector.SetNetworkRequests(crashReporter.GetNetworkRequest());
                    }

					// The same UUID names both the temp file and the final file, so the rename
					// stays inside the folder.
					String reportFileName = NccrUtil.GetUUID();
					String temp_fname = path + "/" + reportFileName + ".tmp";
					String report_fname = path + "/" + reportFileName + ".dumprp";
					
					try
					{
                        collector.SetExtraData(crashReporter.GetExtraData());
						// If collecting fails, the dump is deleted and the method returns, which
						// also skips the remaining dumps and the logcat cleanup below.
						if(collector.CollectCrashInfoToFile(type,temp_fname, LeaveBreadcrumb) == false)
						{
							try
							{
								dumpFile.delete();
							}
							catch(Exception e) 
							{												
								e.printStackTrace();
							}
							
							return;
						}
						
						File tmp_file = new File(temp_fname);
						if(tmp_file.exists() == false)
						{	
							NCCRLogManager.v( "Save CrashInfo temp file failed : " + temp_fname);
						}
							
						File dumpreport_file = new File(report_fname);
						if(dumpreport_file.exists())
						{	
							NCCRLogManager.v( "Save CrashInfo file failed - Aleady same file name exists : " + report_fname);
							
							try
							{
								dumpFile.delete();
							}
							catch(Exception e) 
							{												
								e.printStackTrace();
							}
							
							return;
						}

						// The dump is deleted only after the rename succeeds. On failure it stays
						// in the folder and is converted again on a later call.
						boolean renamed = tmp_file.renameTo(dumpreport_file);
						
						if(renamed)
						{
							dumpFile.delete();
						}
						else
						{
							NCCRLogManager.v( "Save CrashInfo file failed : " + report_fname);
						}
					}
					catch(Exception e) 
					{												
						e.printStackTrace();
					}
				}
				else
				{
					// An unreadable or empty dump is deleted rather than retried.
					NCCRLogManager.e("Fail to ReadBytesFromDump = " + dumpName);
					
					try
					{
						dumpFile.delete();
					}
					catch(Exception e) 
					{				
						e.printStackTrace();
					}
				}
			}
		}
		
		// remove remained logcat files
		File[] fileList = dumpFileDirectory.listFiles();
		// Listing the folder again catches every ".logcat" file, including ones whose dump was not
		// converted in this pass.
		for(int i=0;i<fileList.length;i++)
		{
			File file = fileList[i];
			
			if(file.isFile() == true)
			{
				String fname = file.getName();
				if(fname.contains(".logcat") == true)
				{
					try
					{
						file.delete();
					}
					catch(Exception e) 
					{												
						e.printStackTrace();
					}
				}
			}
		}
	}


	@Override
	public void run() 
	{		
		try
		{
			File directory = new File(folderPath);
		
			if(directory.exists() == false)
			{
				NCCRLogManager.e("[ StoredReportSender ] no directory. path = " + folderPath);
				return;
			}
		
			File[] fileList = directory.listFiles();
			
			int fileCount = fileList.length;
			if(fileCount == 0)
			{
				return;
			}
			
			NCCRLogManager.v("[ StoredReportSender ] total files = " + fileCount);
			 
			for(int i=0;i<fileCount;i++)
			{
				File file = fileList[i];
				
				if(file.isFile() == true)
				{
					// The "gz" check comes first, so a compressed file stays untouched even if its
					// name also contains a report suffix.
					if(file.getName().contains("gz")== true)
					{
						// compressed files are not sent
					}
					else if(file.getName().contains("runrp") == true)
					{
						SendReportFile(Config.NCCFG_URL_RUNINFO_REPORT, file.getPath(), deleteAfterSend,crashReporter);
					}
					else if(file.getName().contains("tracerp") == true)
					{
						// Both trace and dump reports go to the crash report URL.
						SendReportFile(Config.NCCFG_URL_CRASH_REPORT, file.getPath(), deleteAfterSend,crashReporter);
					}
					else if(file.getName().contains("dumprp") == true)
					{
						SendReportFile(Config.NCCFG_URL_CRASH_REPORT, file.getPath(), deleteAfterSend,crashReporter);
					}
					else if(file.getName().contains(".netrp") == true)
					{
						// When net monitoring is off, ".netrp" files are neither sent nor deleted,
						// so they wait for a later run.
						if(crashReporter.IsEnableNetMonitor())
						{
							SendReportFile( Config.NCCFG_URL_NETMONITOR_REPORT, file.getPath(), deleteAfterSend,crashReporter );

						}
					}
					else
					{
						// Names still used by conversion (dumps, logcat, server log, temp files)
						// are kept; every other unmatched file is deleted.
						if(file.getName().contains("dmp") == false &&
							file.getName().contains(".logcat") == false &&
							file.getName().contains(".serverlog") == false &&
							file.getName().contains("tmp") == false	)
						{
							NCCRLogManager.e("[StoredReportSender] 정의되지 않은 확장자를 가진 파일이 발견되어 삭제하였습니다. : " + file.getName());
							file.delete();
						}
					}
					
					Thread.currentThread().sleep(interval);
				}
			}
		}
		catch(Exception e)
		{
			// Any exception, such as a failing sleep, ends the scan; the files not yet reached
			// wait for the next run.
			e.printStackTrace();
		}
	}
}
