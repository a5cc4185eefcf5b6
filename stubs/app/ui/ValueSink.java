// Stand-in for androidx.core.util.Consumer: accept(value) takes a delivered value.
package app.ui;

public interface ValueSink {
    void accept(Object value);
}
