/*
 * Returns a new random (version 4) UUID as its 36-character hyphenated string.
 */
package com.sybenex.crashreport.Utility;

import java.util.UUID;

public class NccrUtil 
{
	public static String GetUUID()
	{
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
}
