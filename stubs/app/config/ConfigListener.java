// Stand-in for the listener type a ReceiverConfig may hold; no member of it is called.
package app.config;

public interface ConfigListener {
}
