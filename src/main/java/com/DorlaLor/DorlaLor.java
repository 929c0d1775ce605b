/*
 * Checks whether the device blocks ads, first by looking for an installed package from a fixed
 * list and then by scanning a hosts file for a line that maps one of the ad hosts. The first hit
 * fills the caller's Info and returns true. getMethodName turns the stored method code into a
 * label.
 */
package com.DorlaLor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DorlaLor {
	
	/**
	 * Codes stored in Info.method; getMethodName maps any other value to "Unknown".
	 */
	public static final int METHOD_APP = 1;
	public static final int METHOD_HOSTS = 2;
	
	/**Known ad-blocking apps*/
	static final String[] AD_BLOCKER_PACKAGES = {
		"de.ub0r.android.adBlock",
		"org.adaway",
		"com.bigtincan.android.adfree",
		"org.adblockplus.android",
		"com.atejapps.adblocker"
	};
	
	/**Ad servers that this app calls*/
	static final String[] AD_HOSTS = { "my.mobfox.com", "ad.leadboltads.net" };
	
	/**The device's hosts file*/
	String hostsPath = "/system/etc/hosts";
	
	/**
	 * An out-parameter that is filled only on a true result: for METHOD_APP details1 is the
	 * package and details2 its label, and for METHOD_HOSTS details1 is the file path and details2
	 * the matched host. On false its fields are left as they were.
	 */
	public static class Info
	{
		public int method;
		public String details1;
		public String details2;
	}
	
	private Context _context;
	
	public DorlaLor(Context context)
	{
		_context = context;
	}
	
	public boolean detectAdBlockers(Info info)
	{
		PackageManager pm = _context.getPackageManager();
		for (String pkg : AD_BLOCKER_PACKAGES)
		{
			try
			{
				// getApplicationInfo throws NameNotFoundException for a package that is not
				// installed, so the catch moves on to the next entry; packages are tried in array
				// order and the first installed one wins.
				ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
				info.method = METHOD_APP;
				info.details1 = pkg;
				info.details2 = pm.getApplicationLabel(ai).toString();
				return true;
			}
			catch (PackageManager.NameNotFoundException e) {}
		}
		
		// A missing or unreadable hosts file ends in the empty IOException catch, and the method
		// then returns false.
		try (BufferedReader in = new BufferedReader(new FileReader(hostsPath)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				int hash = line.indexOf('#');
				if (hash >= 0)
					line = line.substring(0, hash);
				// Trimming first keeps leading spaces from making an empty first token; a blank
				// line splits to [""], length 1, so the host loop does not run.
				String[] names = line.trim().split("\\s+");
				// names[0] is the address
				for (int i = 1; i < names.length; i++)
				{
					for (String host : AD_HOSTS)
					{
						// The match is exact but ignores case, so "MY.MOBFOX.COM" counts while a
						// longer name such as "x.my.mobfox.com" does not.
						if (names[i].equalsIgnoreCase(host))
						{
							info.method = METHOD_HOSTS;
							info.details1 = hostsPath;
							info.details2 = host;
							return true;
						}
					}
				}
			}
		}
		catch (IOException e) {}
		
		return false;
	}
	
	public static String getMethodName(int method)
	{
		switch (method)
		{
			case METHOD_APP:
				return "Ad-blocking app installed";
			case METHOD_HOSTS:
				return "Hosts file blocks ads";
			default:
				return "Unknown";
		}
	}
}
