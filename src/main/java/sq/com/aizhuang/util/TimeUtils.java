/*
 * Turns a time given as epoch seconds or formatted text into a relative label, and counts the
 * seconds left until local midnight.
 */
package sq.com.aizhuang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 距现在多久：刚刚、N分钟前、N小时前、N天前，更早显示日期。时间可为秒数或 yyyy-MM-dd HH:mm(:ss)
     */
    public static String twoTimeDistance(String time) {
        if (time == null || time.isEmpty()) {
            return "";
        }
        Date date;
        // All digits are read as epoch seconds and multiplied by 1000; other text picks its
        // pattern by length: over 16 characters with seconds, 11 to 16 with minutes, 10 or fewer
        // as a date only.
        if (time.matches("\\d+")) {
            date = new Date(Long.parseLong(time) * 1000);
        } else {
            String pattern = time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
            try {
                date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException e) {
                // Text that fails to parse is returned unchanged instead of a label.
                return time;
            }
        }
        // Whole minutes elapsed, truncated: 90 minutes gives 1 hour and 2880 gives 2 days, while
        // 30 days or more falls back to the formatted date; a future time gives a negative count
        // and the first label.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 距今天结束还有多少秒（首页倒计时）
     */
    public static long getTimeDifference() {
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.DAY_OF_MONTH, 1);
        end.set(java.util.Calendar.HOUR_OF_DAY, 0);
        end.set(java.util.Calendar.MINUTE, 0);
        end.set(java.util.Calendar.SECOND, 0);
        end.set(java.util.Calendar.MILLISECOND, 0);
        // The next 00:00:00.000 in the default zone minus now, in whole seconds: one hour before
        // midnight this gives 3600.
        return (end.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    }
}
