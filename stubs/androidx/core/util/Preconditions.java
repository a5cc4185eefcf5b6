// Stand-in for androidx.core.util.Preconditions.checkNotNull.
package androidx.core.util;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }
}
