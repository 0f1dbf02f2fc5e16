/*
 * Gives the app a random identifier kept in a file in the app's files directory, created on first
 * use and cached in a static field. id(Context) loads or creates the value, while id() returns
 * only the cached value and is null until id(Context) has succeeded. Both methods synchronize on
 * the class, so creation runs at most once at a time.
 */
package com.teltevik.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation 
{
	private static String sID = null;
	private static final String INSTALLATION = "INSTALLATION";

	synchronized public static String id() 
	{
		return sID;
	}
	synchronized public static String id(Context context) 
	{
		if (sID == null) 
		{
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try 
			{
				if (!installation.exists())
				{
					// A new UUID is written only when no file exists; the value is then always
					// read back from disk.
					writeInstallationFile(installation);
				}
				
				sID = readInstallationFile(installation);
			} 
			catch (Exception e) 
			{
				// Any I/O failure surfaces as an unchecked exception and leaves the cache null, so
				// the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	private static String readInstallationFile(File installation)throws IOException 
	{
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decodes with the platform default charset, the same one getBytes uses when writing.
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException 
	{
		FileOutputStream out = new FileOutputStream(installation);
		try
		{
			try
			{
				String id = UUID.randomUUID().toString();
				out.write(id.getBytes());
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			// A failed write deletes the partial file, so a later call recreates it instead of
			// reading a truncated id.
			installation.delete();
			throw e;
		}
	}

}
