// Stand-in for androidx.core.content.res.ResourcesCompat: only its FontCallback, told when a font is loaded or failed.
package androidx.core.content.res;

import android.graphics.Typeface;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public abstract static class FontCallback {
        public abstract void onFontRetrieved(Typeface typeface);

        public abstract void onFontRetrievalFailed(int reason);
    }
}
