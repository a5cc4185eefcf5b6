// Stand-in for androidx.core.content.res.ResourcesCompat's font-callback holder: callback gets the typeface result.
package compat;

import typeface.TypefaceCallback;

public final class CallbackHolder {
    public final TypefaceCallback callback;

    public CallbackHolder(TypefaceCallback callback) {
        this.callback = callback;
    }
}
