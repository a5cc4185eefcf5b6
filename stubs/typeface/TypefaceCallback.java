// Stand-in for androidx.core.content.res.ResourcesCompat.FontCallback: told when a font is loaded or failed.
package typeface;

import android.graphics.Typeface;

public interface TypefaceCallback {
    void onTypefaceRetrieved(Typeface typeface);

    void onTypefaceFailed(int reason);
}
