/*
 * Small HTTP helpers: fetching a URL body as one string, and splitting raw HTTP text or bytes to
 * get the first line or the header block. indexOf is the byte search that getFirstBlock uses to
 * find the blank line ending the headers.
 */
package com.sybenex.crashreport.Utility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class HttpClientUtil 
{
	/**
	 * Lines are joined with no separator, so line breaks in the body are lost. Any failure returns
	 * null.
	 */
	public static String getInputStream(String path) 
	{
		try 
        {
			StringBuilder out = null;
			
			URL url = new URL(path);  
			InputStreamReader isr = new InputStreamReader(url.openStream());
			try (BufferedReader br = new BufferedReader(isr))
			{
			String line = "";
			out = new StringBuilder();
			
			while( ( line = br.readLine() ) !=null )
			{  
				out.append(line);
			}
			
			return out.toString();
			}
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns null for an empty body, since readLine finds no line.
	 */
	public static String getFirstLine(String httpBody) throws IOException 
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(httpBody.getBytes());
		BufferedReader br = new BufferedReader(new InputStreamReader(bais));
		String firstLine = br.readLine();
		br.close();
		return firstLine;
	}
	
	public static String getFirstBlock(byte[] httpPacket) 
	{
		byte[] headerEnd = { '\r', '\n', '\r', '\n' };
		int location = indexOf(httpPacket, headerEnd);
		// Returns null both when no CRLFCRLF exists (-1) and when it starts at byte 0, which would
		// be an empty header block.
		if (location <= 0)
			return null;
		return new String(Arrays.copyOf(httpPacket, location));
	}
	
	/**
	 * Plain scan of every start position. For example, with where of length 10 and what of length
	 * 4, i runs 0 to 6. The result is -1 when what is longer than where, and 0 when what is empty.
	 */
	public static int indexOf(byte[] where, byte[] what) 
    {
        for (int i = 0; i < where.length - what.length + 1; i++) 
        {
            boolean found = true;
            for (int j = 0; j < what.length; j++) {
                if (where[i + j] != what[j]) {
                    found = false;
                    break;
                }
            }
            if (found)
                return i;
        }
        return -1;
    }
}
