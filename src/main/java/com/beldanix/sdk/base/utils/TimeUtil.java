/*
 * Formats the current time as year-month-day with 24-hour clock time, through one shared
 * formatter.
 */
package com.beldanix.sdk.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static String getCurrentTime() {
		return dateFormat.format(new Date());
	}
}
