// Stand-in for androidx.emoji2.text.EmojiCompat.InitCallback: a() is onInitialized, for subclasses to act on.
package androidx.emoji2.text;

public class f_2 {
    public void a() {
    }
}
