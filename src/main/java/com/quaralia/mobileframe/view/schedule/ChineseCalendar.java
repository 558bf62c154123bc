/*
 * Converts a Gregorian date into a lunar year, month and day using the packed per-year table, and
 * flags the date's solar term from a computed sun longitude. The constructor does all the work
 * once. It counts days from lunar new year 1900, walks whole lunar years and then months including
 * a leap month, and stores the result in the instance fields. The getters only format those fields
 * with the name tables. yearDays, monthDays and leapDays read lengths out of LUNAR_INFO by bit
 * masks and serve both walks.
 */
package com.quaralia.mobileframe.view.schedule;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历：公历日期换算为农历年月日（1900-2100年农历数据表），以及干支、生肖、二十四节气
 */
public class ChineseCalendar {

    /**
     * 1900-2100年的农历数据：低4位为闰月月份（0无闰月），第5-16位为1-12月的大小（1为30天，0为29天），
     * 第17位为闰月的大小
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
            0x0d520 }; // 2100

    private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
    private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
    private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
    private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
    private static final String[] DAY_NAMES = { "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十" };
    /** 节气名，从春分（太阳视黄经0度）起每15度一个 */
    private static final String[] SOLAR_TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
            "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };

    /**
     * Set once by the constructor; lunarMonth is 1 to 12 and leapMonth marks the leap copy of that
     * month number.
     */
    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    private boolean leapMonth;
    private String solarTerm = "";

    public ChineseCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // 农历1900年正月初一为公历1900-01-31
        int offset = (int) (epochDay(year, month, day) - epochDay(1900, 1, 31));
        lunarYear = 1900;
        // Subtracts whole lunar years until the remainder fits inside one; the cap at 2100 keeps
        // the index within LUNAR_INFO.
        while (lunarYear < 2100 && offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        int leap = LUNAR_INFO[lunarYear - 1900] & 0xf;
        lunarMonth = 1;
        leapMonth = false;
        // Months are walked in calendar order with the leap month right after the regular month of
        // the same number: with leap = 4 the sequence is 4, leap 4, 5. Each step subtracts that
        // month's length until the remainder fits, leaving lunarMonth and leapMonth on the month
        // that holds the date.
        while (true) {
            int days = leapMonth ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
            if (offset < days) {
                break;
            }
            offset -= days;
            if (!leapMonth && lunarMonth == leap) {
                leapMonth = true;
            } else {
                leapMonth = false;
                lunarMonth++;
            }
        }
        // The remainder is zero-based, so 0 days into a month is day 1, 初一.
        lunarDay = offset + 1;

        // 当天（北京时间）太阳视黄经跨过15度的整数倍即为节气日
        double start = epochDay(year, month, day) + 2440587.5 - 8 / 24.0;
        // Compares the 15-degree sector of the sun at this midnight and at the next; a change
        // means a term starts during the day. For example, 14.8 then 15.7 degrees give sectors 0
        // and 1, so the term is SOLAR_TERMS[1], 清明; across 360 degrees, 23 then 0 gives 春分.
        int termStart = (int) Math.floor(sunLongitude(start) / 15);
        int termEnd = (int) Math.floor(sunLongitude(start + 1) / 15);
        if (termStart != termEnd) {
            solarTerm = SOLAR_TERMS[termEnd];
        }
    }

    /**
     * 干支纪年，如"甲午"
     */
    public String getCyclical() {
        // The offset of 1864 lines up index 0 of GAN and ZHI: for 2014, num = 150, 150 % 10 = 0
        // and 150 % 12 = 6, giving 甲午.
        int num = lunarYear - 1864;
        return GAN[num % 10] + ZHI[num % 12];
    }

    /**
     * 生肖，如"马"
     */
    public String getAnimalsYear() {
        // Uses the same offset as getCyclical, so the animal always matches the branch: 2014 gives
        // index 6, 马.
        return ANIMALS[(lunarYear - 1864) % 12];
    }

    /**
     * 农历月日，如"正月初一"、"闰四月十五"
     */
    public String getChineseMonthDay() {
        // lunarMonth is 1-based, hence the -1; months 11 and 12 print as 冬 and 腊.
        return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月" + getChineseDay();
    }

    /**
     * 农历日，如"初一"、"廿三"
     */
    public String getChineseDay() {
        // lunarDay runs 1 to 30, matching the 30 names.
        return DAY_NAMES[lunarDay - 1];
    }

    /**
     * 当天的节气，不是节气时返回""
     */
    public String getSolarTerm() {
        return solarTerm;
    }

    private static long epochDay(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // Clearing drops the current time and milliseconds that getInstance fills in, so the
        // millis are an exact multiple of a day and the division gives days since 1970-01-01.
        utc.clear();
        utc.set(year, month - 1, day);
        return utc.getTimeInMillis() / 86400000L;
    }

    private static int yearDays(int y) {
        // Starts from twelve 29-day months (348) and adds one for each set bit from 0x8000 down to
        // 0x10, the twelve month bits. It then adds the leap month's length; the loop stops before
        // 0x8, so the leap-month nibble is not counted.
        int sum = 348;
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            sum += (LUNAR_INFO[y - 1900] & i) != 0 ? 1 : 0;
        }
        return sum + leapDays(y);
    }

    private static int leapDays(int y) {
        if ((LUNAR_INFO[y - 1900] & 0xf) == 0) {
            return 0;
        }
        // Bit 0x10000 sizes the leap month and is read only when a leap month exists.
        return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int y, int m) {
        // Month 1 maps to bit 0x8000 and month 12 to 0x10, the same bits yearDays sums.
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /**
     * 太阳视黄经（度），jd为儒略日
     */
    private static double sunLongitude(double jd) {
        // t is time in Julian centuries from J2000 (JD 2451545.0). The lines below add a mean
        // longitude, a correction series on the mean anomaly m, and a small term in omega, all in
        // degrees.
        double t = (jd - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        // Java % keeps the dividend's sign, so a negative result is shifted by 360 into the range
        // 0 to 360.
        lambda = lambda % 360;
        return lambda < 0 ? lambda + 360 : lambda;
    }
}
