package app.util;

public final class FormatUtil {
    // A byte count as B, KB, MB or GB with two decimals.
    public static String formatSize(float bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return String.format("%.2f%s", bytes, units[unit]);
    }
}
