/*
 * A plain mutable holder for an account, a name, a context, three flags, a token, a version, a
 * ConfigListener and a status code; every field starts out null, false or 0.
 */
package app.receiver;

import android.content.Context;

import app.config.ConfigListener;

public final class ReceiverConfig {
    public String account;
    public String name;
    public Context context = null;
    public boolean loaded = false;
    public boolean enabled = false;
    public boolean visible = false;
    public String token = null;
    public String version = null;
    public ConfigListener listener = null;
    public int status = 0;
}
