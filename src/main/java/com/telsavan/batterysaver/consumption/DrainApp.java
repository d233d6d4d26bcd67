/*
 * Pairs an installed app's ApplicationInfo with its CPU share. The app's label and icon are looked
 * up on demand through a PackageManager the caller supplies.
 */
package com.telsavan.batterysaver.consumption;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class DrainApp {

	float percent; //Share of the total CPU time of running apps, in percent
	ApplicationInfo appInfo;
	
	public float getPercent() {
		return percent;
	}

	/**
	 * AppsThatConsume builds entries with raw CPU ticks and later replaces them here with the
	 * normalised percentage.
	 */
	public void setPercent(float percent) {
		this.percent = percent;
	}

	public ApplicationInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(ApplicationInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getPackageName() {
		return appInfo.packageName;
	}
	
	public String getAppName(PackageManager packageManager) {
		return packageManager.getApplicationLabel(appInfo).toString();
	}
	
	public Drawable getAppIcon(PackageManager packageManager) throws PackageManager.NameNotFoundException {
		// Looks the icon up by package name, so it throws NameNotFoundException if the app has
		// been removed since the list was built.
		return packageManager.getApplicationIcon(appInfo.packageName);
	}
	
	
	public DrainApp(float percent, ApplicationInfo appInfo) {
		this.percent = percent;
		this.appInfo = appInfo;
	}
	
	/**
	 * Orders larger percentages first; for example, 40 sorts before 12. Equal values compare as 0,
	 * and Collections.sort is stable, so tied entries keep their scan order.
	 */
	public static Comparator<DrainApp> COMPARE_BY_PERCENT = new Comparator<DrainApp>() {
		@Override
		public int compare(DrainApp one, DrainApp other) {
			if (one.percent > other.percent) {
				return -1;
			}
			if (one.percent < other.percent) {
				return 1;
			}
			if (one.percent == other.percent) {
				return 0;
			}
			return 0;
		}
	};
	
}
