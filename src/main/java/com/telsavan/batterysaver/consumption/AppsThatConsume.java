/*
 * Builds a list of installed apps that have running processes, ranked by their share of CPU time.
 * Each running process is matched to an installed package by its exact name or a "package:"
 * prefix. Its cumulative CPU ticks come from /proc/<pid>/stat. The ticks become percentages of the
 * total over all matched processes. Entries below 1 percent and packages of the recommended family
 * are dropped before the list is sorted in descending order.
 */
package com.telsavan.batterysaver.consumption;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telsavan.batterysaver.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppsThatConsume {

	public static ArrayList<DrainApp> getDrainedApps(Context context) {
		float totalPercent = 0;
		ArrayList<DrainApp> results = new ArrayList<DrainApp>();
		// A null context yields an empty list.
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			try {
				List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);				
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                for (RunningAppProcessInfo processInfo : procInfos) {
                	for (ApplicationInfo appInfo : installedApps) {
	                    // A process such as "com.example:remote" matches the package
	                    // "com.example", so each extra process of an app adds its own entry.
	                    if (appInfo.packageName.equals(processInfo.processName) || processInfo.processName.startsWith(appInfo.packageName + ":")) {
	                        float percent = getCpuUsageTime(processInfo.pid);
	                        // Every matched process adds to the total, including those skipped
	                        // below, so each share is a share of all matched CPU time.
	                        totalPercent += percent;
	                        if (percent >= 1) { //Skip processes with negligible CPU time
	                        	results.add(new DrainApp(percent, appInfo));
	                    	}
	                    }
                	}
                }				
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (DrainApp drainApp : results) {
				// Converts raw ticks into a share. For example, with 600 ticks in total, entries
				// of 300 and 100 become 50 and about 16.7. A kept entry has at least 1 tick, so
				// the total is never 0 here.
				drainApp.setPercent(drainApp.getPercent() / totalPercent * 100);
			} 
			Iterator<DrainApp> iterator = results.iterator();
			while (iterator.hasNext()) {
				DrainApp drainApp = iterator.next();
				// The 1 percent cut is applied again after normalising, since a process with many
				// ticks can still hold a small share.
				if (drainApp.getPercent() < 1 || drainApp.getPackageName().startsWith(Config.RECOMMENDED_FAMILY_PACKAGE)) {
					iterator.remove();
				}
			}
			Collections.sort(results, DrainApp.COMPARE_BY_PERCENT);			
		}
		return results;
	}
	
	private static float getCpuUsageTime(int pid) {
        float percent = 0f;
        // The reader is closed on every path, also when the line is missing or malformed.
        try (FileReader fileReader = new FileReader("/proc/" + pid + "/stat");
             BufferedReader reader = new BufferedReader(fileReader)) {
            String load = reader.readLine();
            String[] toks = load.trim().split("\\s+");
            // utime + stime + cutime + cstime of the process
            double cpuuptime = 100*(Long.parseLong(toks[13]) + Long.parseLong(toks[14]) + Long.parseLong(toks[15]) + Long.parseLong(toks[16]));
            // The tick sum is cumulative since the process started, not a rate. The multiply and
            // divide by 100 leave it unchanged.
            percent = (float)(cpuuptime/100.0);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A stat file that is unreadable, short or malformed, for example for a process that
            // has exited, gives 0, so that process is skipped.
            percent = 0f;
        }
        return percent;		
    }
	
}
