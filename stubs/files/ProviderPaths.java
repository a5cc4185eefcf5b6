// Stand-in for FileProvider.SimplePathStrategy: the provider's authority and its named roots (name -> canonical directory).
package files;

import java.io.File;
import java.util.HashMap;

public final class ProviderPaths {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap<>();

    public ProviderPaths(String authority) {
        this.authority = authority;
    }
}
