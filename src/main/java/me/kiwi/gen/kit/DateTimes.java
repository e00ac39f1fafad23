/*
 * Converts between Instant, Date, LocalDate and LocalDateTime, and formats or parses them. Every
 * zone-dependent step goes through ZoneId.systemDefault(), so results shift with the JVM's default
 * zone. Formatting uses the shared formatters or a pattern compiled per call, and the day helpers
 * compare against LocalDate.now() in that same zone. The methods are independent static helpers,
 * except that the String and LocalDate paths to Instant reuse localDate and instant.
 */
package me.kiwi.gen.kit;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * DateTime 转换
 * format 转string
 * parse 解析
 *
 * LocalDate
 *
 */
public class DateTimes {

    /**
     * DATE_TIME_PATTERN has no separators in the date part, so it prints eight digits, a space,
     * then HH:mm:ss.
     */
    public interface PATTERNS {
        String DATE_PATTERN = "yyyy-MM-dd";
        String DATE_TIME_PATTERN = "yyyyMMdd HH:mm:ss";
        String YYYYMMDDHHMMSSSSS = "yyyyMMddHHmmssSSS";
    }

    /**
     * Shared formatters are built once; DateTimeFormatter is immutable, so these can be used from
     * any thread.
     */
    public static DateTimeFormatter yyyyMMdd = DateTimeFormatter.ofPattern(PATTERNS.DATE_PATTERN);
    public static DateTimeFormatter yyyyMMddHHmmss = DateTimeFormatter.ofPattern(PATTERNS.DATE_TIME_PATTERN);
    public static DateTimeFormatter yyyy_MM_dd_HHmmss = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public static String format(Instant instant) {
        return format(instant, PATTERNS.DATE_TIME_PATTERN);
    }

    /**
     * Compiles the pattern on every call and renders the instant as wall-clock time in the system
     * default zone, so the same Instant prints differently on machines set to different zones.
     */
    public static String format(Instant instant, String pattern) {
        return DateTimeFormatter.ofPattern(pattern)
                .format(instant.atZone(ZoneId.systemDefault()).toLocalDateTime());
    }

    public static String format(LocalDateTime time) {
        return yyyyMMddHHmmss.format(time);
    }

    /**
     * 天数延续，最大为今天
     * @param lastDate
     * @param days
     * @return
     */
    public static LocalDate afterDaysOrToday(LocalDate lastDate, int days) {
        // Clamps to today only when the sum lands strictly after today: with lastDate three days
        // ago and days = 5 the sum is two days ahead, so today is returned; a negative days value
        // passes through unchanged.
        LocalDate date = lastDate.plusDays(days);
        if (isLateThanToday(date)) {
            return LocalDate.now();
        }
        return date;
    }

    /**
     * 天数加法
     * @param date
     * @param days
     * @return
     */
    public static LocalDate plusDays(LocalDate date, int days) {
        return date.plusDays(days);
    }

    /**
     * String to LocalDate
     * @param datestr
     * @return
     */
    public static LocalDate localDate(String datestr) {
        // Uses the ISO yyyy-MM-dd form and throws DateTimeParseException on anything else.
        return LocalDate.parse(datestr);
    }

    /**
     * Date => LocalDate
     * @param date
     * @return
     */
    public static LocalDate localDate(Date date) {
        if (null == date) return null;
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Instant -> LocalDate
     * @param instant
     * @return
     */
    public static LocalDate localDate(Instant instant) {
        if (null == instant) return null;
        return instant.atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Instant localDateInstant(String datestr) {
        return instant(localDate(datestr));
    }

    /**
     * Date to LocalDateTime
     * @param date
     * @return
     */
    public static LocalDateTime localDateTime(Date date) {
        // Unlike the localDate overloads there is no null check, so a null date throws
        // NullPointerException.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    /**
     * LocalDate to Date
     * @param localDate
     * @return
     */
    public static Date date(LocalDate localDate) {
        return Date.from(instant(localDate));
    }

    /**
     * LocalDateTime to Date
     * @param localDateTime
     * @return
     */
    public static Date date(LocalDateTime localDateTime) {
        return Date.from(instant(localDateTime));
    }

    public static boolean isLateThanToday(LocalDate date) {
        return date.compareTo(LocalDate.now()) > 0;
    }

    /**
     * String to Instant
     * @param date
     * @return
     */
    public static Instant instant(String date) {
        // Expects ISO-8601 instant text, a date and time ending in Z; a bare yyyy-MM-dd string
        // throws, and localDateInstant handles that form instead.
        return Instant.parse(date);
    }

    /**
     * LocalDate to Instant at start time of day
     * @param localDate
     * @return
     */
    public static Instant instant(LocalDate localDate) {
        // Midnight is taken in the system default zone, so the same LocalDate yields different
        // Instants under different zones.
        return localDate.atStartOfDay(ZoneId.systemDefault()).toInstant();
    }

    public static Instant instant(LocalDateTime localDateTime) {
        return localDateTime.atZone(ZoneId.systemDefault()).toInstant();
    }

    /**
     * 同一天
     * @param dateStart
     * @param dateEnd
     * @return
     */
    public static boolean isSameDay(LocalDate dateStart, LocalDate dateEnd) {
        return dateStart.compareTo(dateEnd) == 0;
    }

    public static void main(String[] args) {
        Instant now = Instant.now();
        String dt = format(now, PATTERNS.YYYYMMDDHHMMSSSSS);
        System.out.println(dt);
    }

}
