package app.text;

public final class StringUtil {
    public static String buildString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return buildString(builder, first, second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    // text without its last fromEnd and first fromStart characters
    public static String cut(int fromEnd, int fromStart, String text) {
        return text.substring(fromStart, text.length() - fromEnd);
    }

    // prefix followed by the number, e.g. "run_point1"
    public static String join(int number, String prefix) {
        return prefix + number;
    }
}
