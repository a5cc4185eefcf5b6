// Stand-in for androidx.core.content.FileProvider: getPathStrategy reads the provider's FILE_PROVIDER_PATHS xml.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class FileProvider extends ContentProvider {
    /** The provider's authority and its named roots (name -> canonical directory). */
    public static final class SimplePathStrategy {
        public final String mAuthority;
        public final HashMap<String, File> mRoots = new HashMap<>();

        SimplePathStrategy(String authority) {
            this.mAuthority = authority;
        }
    }

    private static final HashMap<String, SimplePathStrategy> CACHE = new HashMap<>();
    private String authority;

    public static SimplePathStrategy getPathStrategy(Context context, String authority) {
        synchronized (CACHE) {
            SimplePathStrategy paths = CACHE.get(authority);
            if (paths == null) {
                try {
                    paths = parse(context, authority);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
                }
                CACHE.put(authority, paths);
            }
            return paths;
        }
    }

    private static SimplePathStrategy parse(Context context, String authority) throws Exception {
        SimplePathStrategy paths = new SimplePathStrategy(authority);
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        XmlResourceParser in = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
        if (in == null) throw new IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data");
        int type;
        while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) continue;
            String tag = in.getName();
            String name = in.getAttributeValue(null, "name");
            String path = in.getAttributeValue(null, "path");
            File base = null;
            // The library also accepts external-media-path, which this stub ignores.
            if ("root-path".equals(tag)) base = new File("/");
            else if ("files-path".equals(tag)) base = context.getFilesDir();
            else if ("cache-path".equals(tag)) base = context.getCacheDir();
            else if ("external-path".equals(tag)) base = Environment.getExternalStorageDirectory();
            else if ("external-files-path".equals(tag)) base = context.getExternalFilesDir(null);
            else if ("external-cache-path".equals(tag)) base = context.getExternalCacheDir();
            if (base != null) {
                File root = path == null ? base : new File(base, path);
                paths.mRoots.put(name, root.getCanonicalFile());
            }
        }
        return paths;
    }

    private File fileFor(Uri uri) throws IOException {
        String encoded = uri.getEncodedPath();
        int split = encoded.indexOf('/', 1);
        File root = getPathStrategy(getContext(), authority).mRoots.get(Uri.decode(encoded.substring(1, split)));
        if (root == null) throw new IllegalArgumentException("Unable to find configured root for " + uri);
        File file = new File(root, Uri.decode(encoded.substring(split + 1))).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath())) throw new SecurityException("Resolved path jumped beyond configured root");
        return file;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Unlike the library, which throws SecurityException when the provider is exported or does
        // not grant URI permissions, this stub takes the first authority without those checks.
        authority = info.authority.split(";")[0];
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The library answers with a cursor of display name and size for the file; this stub
        // returns null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // The library derives the type from the file extension and falls back to
        // application/octet-stream; this stub always returns the fallback.
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileFor(uri).delete() ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }
}
