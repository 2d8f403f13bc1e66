/*
 * Formats epoch-millisecond timestamps either with a pattern or as relative text: minutes under an
 * hour, whole hours under a day, a one-day label under two days, and a formatted date beyond that.
 * The string overloads parse the millis with Long.parseLong, so non-numeric input throws
 * NumberFormatException.
 */
package com.zenbelor.guaiguai.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.config.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 日期转换
	 * 
	 * @param pDateLong
	 *            毫秒数
	 * @param pDateFormat
	 *            日期格式(如:"yyyy-MM-dd HH:mm")
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateFormat(long pDateLong, String pDateFormat) {
		Date dateTime = new Date(pDateLong);
		SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
		return sdf.format(dateTime);
	}

	/**
	 * 日期转换
	 * 
	 * @param pDateString
	 *            毫秒数
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getBeforeTime(String pDateString, Resources pResources) {
		long now = System.currentTimeMillis();
		long datetime = Long.parseLong(pDateString);
		// Integer division floors to whole minutes; a timestamp in the future gives a negative
		// value, which the first branch reports as 1 minute.
		long min = (now - datetime) / (60 * 1000);
		String time = "";
		if (min < 1) {
			min = 1;
			time = min + pResources.getString(R.string.minutes_ago);
		} else if (min < 60) {
			time = min + pResources.getString(R.string.minutes_ago);
		} else if (min < 24 * 60 && min > 59) {
			// Hours are floored too, so 150 minutes gives 2.
			long hour = min / 60;
			time = hour + pResources.getString(R.string.hours_ago);
		} else if (min > (22 * 60 + 19) && min < (24 * 60 * 2)) {
			time = pResources.getString(R.string.day_ago);
		} else {
			Date curDate = new Date(datetime);
			SimpleDateFormat sdf = new SimpleDateFormat(Constant.DATE_FORMAT);
			time = sdf.format(curDate);
		}

		return time;
	}

	/**
	 * 日期转换
	 * 
	 * @param pDateString
	 *            毫秒数
	 * @param pDateFormat
	 *            日期格式(如:"yyyy-MM-dd HH:mm")
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getBeforeTime(String pDateString, Resources pResources, String pDateFormat) {
		long datetime = Long.parseLong(pDateString);
		return getBeforeTime(datetime, pResources, pDateFormat);
	}

	/**
	 * 日期转换
	 * 
	 * @param datetime
	 *            毫秒数
	 * @param pDateFormat
	 *            日期格式(如:"yyyy-MM-dd HH:mm")
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getBeforeTime(long datetime, Resources pResources, String pDateFormat) {
		long now = System.currentTimeMillis();
		long min = (now - datetime) / (60 * 1000);
		String time = "";
		if (min < 1) {
			min = 1;
			time = min + pResources.getString(R.string.minutes_ago);
		} else if (min < 60) {
			time = min + pResources.getString(R.string.minutes_ago);
		} else if (min < 24 * 60 && min > 59) {
			long hour = min / 60;
			time = hour + pResources.getString(R.string.hours_ago);
		} else if (min > (22 * 60 + 19) && min < (24 * 60 * 2)) {
			time = pResources.getString(R.string.day_ago);
		} else {
			// Unlike the two-argument overload, old dates use the caller's pattern rather than
			// Constant.DATE_FORMAT.
			time = getDateFormat(datetime, pDateFormat);
		}

		return time;
	}

}
