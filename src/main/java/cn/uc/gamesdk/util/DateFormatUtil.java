package cn.uc.gamesdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 可带毫秒的日期格式化
 */
public class DateFormatUtil {
	/**
	 * 毫秒格式字符
	 */
    public static final char MILLISECOND_CHAR = 'f';

    /**
     * 通过格式化字符串格式化日期对象，不支持的格式字符串将原样输出
     * 支持的字符串有：
     * f  - 输出毫秒
     * 
     * @param inFormat  格式化字符串
     * @param date      日期对象
     * @return 格式化后的日期字符串
     */
    public static final CharSequence formatWithMillis(CharSequence inFormat, Date date) {
        // create a calendar initialized with the specified date/time
        Calendar c = new GregorianCalendar();
        // Uses the default time zone and locale.
        c.setTime(date);

        // create a mutable copy of the format
        SpannableStringBuilder s = new SpannableStringBuilder(inFormat);

        // Android's DateFormat has no millisecond letter, so each run of 'f' in the format is
        // replaced here with zero-padded milliseconds, which DateFormat passes through as digits.
        replaceMillisChar(s, inFormat, c);

        // use the standard format to get a formated string
        CharSequence format = DateFormat.format(s, c);

        if (inFormat instanceof Spanned) {
            return new SpannedString(format);
        } else {
            return format.toString();
        }
    }
    
    /**
     * 替换指定的表示毫秒的格式字符串
     * @param s  格式化字符串的可变副本
     * @param format  格式化字符串
     * @param c  保存时间的日期对象
     */
    private static final void replaceMillisChar(SpannableStringBuilder s, CharSequence format, Calendar c) {
        // s starts as a copy of format, so format's length fits it; len is then refreshed from s
        // after each replacement.
        int len = format.length();
        int count;
        // A run of n 'f' pads the value to at least n digits but never truncates it: 7 ms with
        // "fff" becomes "007", and 123 ms with "f" becomes "123".
        for (int i = 0; i < len; i += count) {
            count = 1;
            int c1 = s.charAt(i);

            // count how many times this char repeats
            while (i + count < len && s.charAt(i + count) == c1) {
                count++;
            }

            String repl = null;
            switch (c1) {
                case MILLISECOND_CHAR: // 'f' - milliseconds
                    repl = padDigits(c.get(Calendar.MILLISECOND), count);
                    break;
            }
            if (repl != null) {
                s.replace(i, i + count, repl);
                // Skips past the inserted digits so they are not rescanned.
                count = repl.length();
                len = s.length();
            }
        }
    }

    /**
     * 在整数前补零至指定位数
     * <p> <code>padDigits(120, 4)</code> 扩展为 0120
     *
     * @param n  原值
     * @param numDigits  要达到的位数
     * @return 补零后的字符串
     */
    private static final String padDigits(int n, int numDigits) {
        String s = String.valueOf(n);
        if (s.length() < numDigits) {
            char[] c = new char[numDigits];
            for (int i = 0; i < numDigits; i++) {
                c[i] = '0';
            }
            // Right-aligns the digits over the zero fill: for n=5 and numDigits=3, "5" goes to
            // index 2, giving "005".
            s.getChars(0, s.length(), c, numDigits - s.length());
            s = new String(c);
        }
        return s;
    }
}
