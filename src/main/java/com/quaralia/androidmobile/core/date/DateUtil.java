package com.quaralia.androidmobile.core.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期辅助类
 */
public class DateUtil {

	/**
	 * 日期转字符串
	 * 
	 * @param date
	 * @param pattern 如yyyy-MM-dd HH:mm
	 * @return
	 */
	public static String convertDate(Date date, String pattern) {
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
		// being shared; the default locale and time zone apply.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 字符串转日期，转换失败返回null
	 * 
	 * @param text
	 * @param pattern
	 * @return
	 */
	public static Date convertString2Date(String text, String pattern) {
		try {
			// Parsing is lenient: trailing text after the pattern is ignored and out-of-range
			// fields roll over instead of failing.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 当前时间（yyyy/MM/dd HH:mm）
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		return convertDate(new Date(), "yyyy/MM/dd HH:mm");
	}

	/**
	 * 某年某月的天数（月份从1开始）
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDaysOfYM(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time-of-day fields so only the year and month set below count.
		cal.clear();
		// Calendar months are zero-based, so month 2 becomes index 1; February of a leap year
		// gives 29.
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 某年某月的最后一天（月份从1开始）
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getMonthLastDay(int year, int month) {
		return getDaysOfYM(year, month);
	}

	/**
	 * 下拉刷新的最后更新时间
	 * 
	 * @return
	 */
	public static String getListUpdateStr() {
		return convertDate(new Date(), "MM-dd HH:mm");
	}

	/**
	 * 星期名称，1为周日
	 * 
	 * @param dayNum 1-7
	 * @return 日 一 二 三 四 五 六
	 */
	public static String getWeekNameByNum(int dayNum) {
		String[] names = { "日", "一", "二", "三", "四", "五", "六" };
		// The index wraps by 7, so 8 also maps to 日.
		return names[(dayNum - 1) % 7];
	}
}
