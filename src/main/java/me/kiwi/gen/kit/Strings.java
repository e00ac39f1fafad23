/*
 * Extends commons-lang StringUtils with joining, {}-placeholder formatting, named-placeholder
 * substitution, and conversions between underscore and camel case. Each conversion scans with a
 * regex and rebuilds the string through appendReplacement and appendTail.
 */
package me.kiwi.gen.kit;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.kiwi.gen.ext.KV;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.slf4j.helpers.MessageFormatter;

public class Strings extends StringUtils {

    public static <T> String joins(final String separator, final T... objects) {
        return joinWith(separator, objects);
    }

    /**
     * Takes a raw List and joins its elements by toString through StringUtils.join; null elements
     * become empty strings.
     */
    public static String joins(final String separator, final List datas) {
        return join(datas, separator);
    }

    /**
     * format{}代换
     * Strings.format("{} {} {}", "a", "b", "c")
     * {code}format 占位符
     * @param messagePattern
     * @param params
     * @param <T>
     * @return
     */
    public static <T> String format(String messagePattern, T... params) {
        // Fills {} markers left to right from params through SLF4J's MessageFormatter; surplus
        // params are ignored and unmatched markers stay as written.
        return MessageFormatter.arrayFormat(messagePattern, params).getMessage();
    }

    /**
     * pretty 占位符
     *
     * @param pattern
     *          format with key-char
     * @param kv
     * @return
     */
    public static String pretty(String pattern, Map<String,String> kv) {
        // Only {word} markers made of letters, digits or underscore match; a key missing from kv
        // is replaced by the text null, because String.valueOf receives null.
        Pattern p = Pattern.compile("\\{(\\w+)\\}");
        Matcher m = p.matcher(pattern);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String k = m.group(1);
            String v = String.valueOf(kv.get(k));
            m.appendReplacement(sb, v);
        }
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * 驼峰表示 大驼峰

     */
    public static String toUpperCamelCase(String str, char delimiter) {
        // Delegates to commons-text CaseUtils, which drops the delimiter and capitalizes the
        // letter after it.
        return CaseUtils.toCamelCase(str, true, new char[]{delimiter});
    }

    /**
     * Underscore Java类型

     */
    public static String toUpperCamelCase(String str) {
        return toCamelCase(str, true);
    }

    /**
     * Underscore javascipt类型 小驼峰
     */
    public static String toLowerCamelCase(String str) {
        return toCamelCase(str, false);
    }

    public static String toCamelCase(String str, boolean capitalizeFirstLetter) {
        if (isEmpty(str)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        // The first character is forced up or down on its own, and only the rest is scanned, so a
        // leading underscore is kept. Example: user_name gives userName with false and UserName
        // with true; other letters keep their case, so USER_NAME gives USERNAME.
        sb.append(capitalizeFirstLetter ? Character.toUpperCase(str.charAt(0)) : Character.toLowerCase(str.charAt(0)));

        Pattern pattern = Pattern.compile("_(\\w)");
        Matcher matcher = pattern.matcher(str.substring(1));

        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase());
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * 下划线风格
     * @param str
     * @return
     */
    public static String toUnderscoreCase(String str) {
        // Prefixes each ASCII capital with an underscore and lowercases it: userName gives
        // user_name, and UserName gives _user_name with a leading underscore.
        Pattern pattern = Pattern.compile("[A-Z]");
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, "_" + matcher.group(0).toLowerCase());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static void main(String[] args) {
        String res = pretty("{a},{b} {test}/{key}/{val}/other string|char",
                KV.createSKV("a", "A", "b", "B").add("test", "t-val").add("key", "key-val").add("val", "v-val"));
        System.out.println(res);
    }
}
