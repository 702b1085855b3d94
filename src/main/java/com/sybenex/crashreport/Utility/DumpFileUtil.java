/*
 * Static helpers for dump and report files: Base64 encoding and decoding of byte data, gzip
 * compression and decompression between two paths, and reading a file into bytes or text. Stream
 * errors are printed and swallowed, except in readFile, which passes IOException to its caller.
 */
package com.sybenex.crashreport.Utility;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DumpFileUtil 
{

	/**
	 * Returns null for null or empty input. The decoded bytes become a String in the platform
	 * default charset.
	 */
	public static String DecodeBase64(String encoded)
	{	
		if(encoded == null || encoded.length() == 0)
		{
			return null;			
		}
		
		byte[] byteArray = Base64.decode(encoded, Base64.NO_WRAP);
		if(byteArray == null)
		{
			return null;
		}
		
		return new String(byteArray);
	}
	
	/**
	 * NO_WRAP gives a single-line result; null or empty input yields null.
	 */
	public static String EncodeBase64(byte[] bytes)
	{		
		if(bytes == null || bytes.length == 0)
		{
			return null;
		}
		
		byte[] byteArray = Base64.encode(bytes, Base64.NO_WRAP);
		if(byteArray == null)
		{
			return null;
		}
		
		return new String(byteArray);
	}

	/**
	 * Copies the source in 8 KB blocks into a new gzip file. Closing the gzip stream writes the
	 * gzip trailer and closes the file stream beneath it.
	 */
	public static void compressGzipFile(String file, String gzipFile) 
	{
		FileOutputStream fos = null;
		GZIPOutputStream gzipOS = null;
		FileInputStream fis = null;
		try
		{
			
			fos = new FileOutputStream(gzipFile);
			gzipOS = new GZIPOutputStream(fos);
			
			byte[] buffer = new byte[8192];
			fis = new FileInputStream(file);
			int len = 0;
		    while ((len = fis.read(buffer, 0, buffer.length)) != -1) 
		    {
		    	gzipOS.write(buffer, 0, len);
		    }
		    
			fis.close();
			gzipOS.close();
			
			File originalFile = new File(file);
			File compressedFile = new File(gzipFile);
			originalFile.exists();
			compressedFile.exists();
			
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(fis);
			// Closing the gzip stream when it exists also closes fos; fos is closed on its own
			// only if gzip creation failed.
			closeQuietly(gzipOS != null ? gzipOS : fos);
		}
	}

	/**
	 * Reverse of compressGzipFile, writing the unpacked bytes to newFile in 1 KB blocks.
	 */
	public static void decompressGzipFile(String gzipFile, String newFile) 
	{
		FileInputStream fis = null;
		GZIPInputStream gisr = null;
		FileOutputStream fos = null;
		try 
		{
			fis = new FileInputStream(gzipFile);
			gisr = new GZIPInputStream(fis);
			fos = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];

			int len;
			while ((len = gisr.read(buffer)) != -1) 
			{
				fos.write(buffer, 0, len);
			}

			fos.close();
			gisr.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			closeQuietly(fos);
			closeQuietly(gisr != null ? gisr : fis);
		}
	}

	/**
	 * Null is ignored and close errors are only printed, so cleanup in finally blocks never
	 * throws.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static byte[] readBytesFromFile(String filePath)
	{
		FileInputStream fileInputStream = null;

		byte[] bFile = null ;

		try {

			//create file object
			File file = new File(filePath);

			//init array with file length
			bFile = new byte[(int) file.length()];

			//read bytes from file
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(bFile);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fileInputStream != null)
			{
				try
				{                        //close input stream
					fileInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return bFile;

	}

    /**
     * Each line gets a "\n" appended, so CRLF endings become "\n" and the result always ends with
     * "\n" unless the file is empty, which gives "".
     */
    public static String readFile( String fname) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader( new FileReader( fname ) );
        try
        {
            StringBuilder stringBuilder = new StringBuilder();
            String      line = null;

            while (( line = bufferedReader.readLine() ) != null )
            {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }

            return stringBuilder.toString();
        }
        finally
        {
            bufferedReader.close();
        }
    }
}
