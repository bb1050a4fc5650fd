/*
 * Turns Unix timestamps in seconds into Chinese relative-time labels, and millisecond values into
 * fixed date strings or an hour of day. The relative methods subtract the timestamp from the
 * device clock and pick the first threshold the gap exceeds. They then either divide the gap by
 * that unit or pass the value in milliseconds (seconds × 1000) to one of the SimpleDateFormat
 * helpers. Each helper builds a new formatter per call, using the default locale and time zone.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeFormatter {

    // 自定义日期时间格式
    public static final String DATE_TIME_PATTERN = "yyyy年MM月dd日  HH:mm";
    /**
     * Year and month are fixed approximations of 365 and 30 days. In getTimeAgo, 400 days gives
     * 400/365 = 1年前 and 45 days gives 45/30 = 1个月前. A year in seconds (31,536,000) still fits in
     * an int.
     */
    private static final int SECONDS_PER_YEAR = 60 * 60 * 24 * 365;
    private static final int SECONDS_PER_MONTH = 60 * 60 * 24 * 30;
    private static final int SECONDS_PER_TWO_DAYS = 60 * 60 * 24 * 2;
    private static final int SECONDS_PER_DAY = 60 * 60 * 24;
    private static final int SECONDS_PER_HOUR = 60 * 60;
    private static final int SECONDS_HALF_HOUR = 30 * 60;
    private static final int SECONDS_TWENTY_MINUTES = 20 * 60;
    private static final int SECONDS_TEN_MINUTES = 10 * 60;
    private static final int SECONDS_FIVE_MINUTES = 5 * 60;
    private static final int SECONDS_PER_MINUTE = 60;

    //计算距今时间
    public static String getTimeAgo(long time) {
        // The argument is in seconds, so the clock is converted from milliseconds first. A
        // timestamp in the future gives a negative gap and falls through to 刚刚.
        long timeGap = System.currentTimeMillis() / 1000 - time;// 与现在时间相差秒数
        System.out.println("timeGap: " + timeGap);
        String timeStr = null;
        // Every comparison is strictly greater than and every division truncates. A gap of exactly
        // 60 seconds reads 刚刚, and 3,700 seconds reads 3700/3600 = 1小时前.
        if (timeGap > SECONDS_PER_YEAR) {
            timeStr = timeGap / SECONDS_PER_YEAR + "年前";
        } else if (timeGap > SECONDS_PER_MONTH) {
            timeStr = timeGap / SECONDS_PER_MONTH + "个月前";
        } else if (timeGap > SECONDS_PER_DAY) {// 1天以上
            timeStr = timeGap / SECONDS_PER_DAY + "天前";
        } else if (timeGap > SECONDS_PER_HOUR) {// 1小时-24小时
            timeStr = timeGap / SECONDS_PER_HOUR + "小时前";
        } else if (timeGap > SECONDS_PER_MINUTE) {// 1分钟-59分钟
            timeStr = timeGap / SECONDS_PER_MINUTE + "分钟前";
        } else {// 1分钟以内
            timeStr = "刚刚";
        }
        return timeStr;
    }

    /**
     * Uses coarser buckets than getTimeAgo. Anything under an hour snaps to a fixed label, under
     * two days reads as 今天 or 昨天 plus the time, and older values show a date.
     */
    public static String getSmartTime(long time) {
        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        long delta = currentTimeInSeconds - time;
        if (delta > SECONDS_PER_YEAR) {//超过一年
            return formatDateTime(time * 1000);
        } else if (delta > SECONDS_PER_TWO_DAYS) {//超过两天
            return formatMonthDayTime(time * 1000);
        } else if (delta > SECONDS_PER_DAY) {//超过一天小于两天
            // Whole hours since the timestamp are compared with hours elapsed today, so this tests
            // whether the timestamp is after yesterday's midnight. At 10:00, a 30-hour gap passes
            // (30 ≤ 34) and reads 昨天. A 40-hour gap falls back to MM-dd HH:mm.
            long deltaHours = delta / SECONDS_PER_HOUR;
            long currentHours = getHourOfDay(currentTimeInSeconds * 1000);
            if (deltaHours <= currentHours + 24) {
                return "昨天 " + formatHourMinute(1000 * time);
            } else return formatMonthDayTime(1000 * time);
        } else if (delta > SECONDS_PER_HOUR) {//超过一小时小于一天
            // The gap here is under one day, so a time that is not on today's local date must be
            // on yesterday's.
            if (DateUtils.isToday(1000 * time)) {
                return "今天 " + formatHourMinute(1000 * time);
            } else return "昨天 " + formatHourMinute(1000 * time);
        } else if (delta > SECONDS_HALF_HOUR) {//超过半小时小于一小时
            return "1小时前";
        } else if (delta > SECONDS_TWENTY_MINUTES) {//超过20分钟小于半小时
            return "半小时前";
        } else if (delta > SECONDS_TEN_MINUTES) {//超过10分钟小于20分钟
            return "20分钟前";
        } else if (delta > SECONDS_FIVE_MINUTES) {//超过5分钟小于10分钟
            return "10分钟前";
        } else if (delta > SECONDS_PER_MINUTE) {//超过1分钟小于5分钟
            return "5分钟前";
        } else { //小于1分钟
            return "刚刚";
        }

    }

    //计算时长
    public static String getShortDuration(long millis) {
        String durationStr;
        long seconds = millis / 1000;
        if (seconds > SECONDS_PER_HOUR) {
            durationStr = seconds / SECONDS_PER_HOUR + "小时";
        } else if (seconds > SECONDS_PER_MINUTE) {
            durationStr = seconds / SECONDS_PER_MINUTE + "分钟";
        } else {
            durationStr = "1分钟";
        }
        return durationStr;
    }

    public static String formatFullDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    public static String formatHourMinute(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    public static String formatMonthDayTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    public static String formatDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(millis);
        return sdf.format(date);
    }


    /**
     * Gives the local hour, 0 to 23. getSmartTime relies on it to find how much of today has
     * passed.
     */
    public static int getHourOfDay(long millis) {
        Date date = new Date(millis);
        return date.getHours();
    }


}
