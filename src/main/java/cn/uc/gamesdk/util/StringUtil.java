/*
 * Small string helpers: an emptiness check, the current time as text, amounts without trailing
 * zeros, and a readable text of any object for log lines. toLogString does the work for
 * listToString, mapToString and describe. It recurses into collection elements and map values.
 * Plain objects that do not override toString are printed field by field through reflection.
 */
package cn.uc.gamesdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * String helpers: emptiness, current time and amount formatting, and the text of objects in logs.
 */
public class StringUtil {

    /**
     * Only null or "" count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The current time in an android DateFormat pattern; a run of 'f' gives the milliseconds. */
    public static String formatCurrentTime(String pattern) {
        return DateFormatUtil.formatWithMillis(pattern, new Date()).toString();
    }

    public static String getCurrentTimeString() {
        // Three 'f's, so the text ends in the milliseconds after a dot.
        return formatCurrentTime("yyyy-MM-dd kk:mm:ss.fff");
    }

    /** An amount without trailing zeros: 10.0 gives "10", 0.5 gives "0.5". */
    public static String formatAmount(float amount) {
        // Float.toString first gives the shortest decimal, so 0.1f stays "0.1" instead of the long
        // binary expansion of the float. For 10.0, stripTrailingZeros gives 1E+1, and
        // toPlainString writes that back as "10".
        return new BigDecimal(Float.toString(amount)).stripTrailingZeros().toPlainString();
    }

    public static String listToString(List<?> list) {
        return toLogString(list);
    }

    public static String mapToString(Map<?, ?> map) {
        return toLogString(map);
    }

    public static String describe(Object obj) {
        return toLogString(obj);
    }

    /**
     * Text of an object for a log line: collections and maps element by element, objects without
     * their own toString as Name{field=value, ...}.
     */
    public static String toLogString(Object obj) {
        // A null anywhere in the tree, for example as a list element, prints as "null".
        if (obj == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        if (obj instanceof Collection) {
            sb.append('[');
            for (Iterator<?> it = ((Collection<?>) obj).iterator(); it.hasNext();) {
                // The ", " separator is added only while another element follows, so two elements
                // give "[a, b]" with no trailing comma.
                sb.append(toLogString(it.next())).append(it.hasNext() ? ", " : "");
            }
            return sb.append(']').toString();
        }
        if (obj instanceof Map) {
            sb.append('{');
            for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) obj).entrySet().iterator(); it.hasNext();) {
                Map.Entry<?, ?> e = it.next();
                // Keys use their own toString; only the values go through toLogString again.
                sb.append(e.getKey()).append('=').append(toLogString(e.getValue())).append(it.hasNext() ? ", " : "");
            }
            return sb.append('}').toString();
        }
        try {
            // getMethod also finds an inherited public toString. If any class below Object
            // declares one, that text is used as it is.
            if (obj.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
                return obj.toString();
            }
            sb.append(obj.getClass().getSimpleName()).append('{');
            String sep = "";
            // Walks up to Object so that inherited fields print too, the object's own class first.
            // Static fields are skipped.
            for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    // Field values are appended with their own toString and do not recurse, so a
                    // nested object shows its default form here.
                    sb.append(sep).append(f.getName()).append('=').append(f.get(obj));
                    sep = ", ";
                }
            }
            return sb.append('}').toString();
        } catch (Exception e) {
            // If reflection fails, for example when setAccessible is refused, the plain toString
            // is used instead.
            return String.valueOf(obj);
        }
    }
}
