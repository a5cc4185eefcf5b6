// Stand-in for the holder that ResourcesCompat.FontCallback posts its result with: callback gets the typeface result.
package compat;

import androidx.core.content.res.ResourcesCompat;

public final class CallbackHolder {
    public final ResourcesCompat.FontCallback callback;

    public CallbackHolder(ResourcesCompat.FontCallback callback) {
        this.callback = callback;
    }
}
