// Stand-in for androidx.emoji2.text.EmojiCompat: only its InitCallback, for subclasses to act on.
package androidx.emoji2.text;

public class EmojiCompat {
    public abstract static class InitCallback {
        public void onInitialized() {
        }
    }
}
