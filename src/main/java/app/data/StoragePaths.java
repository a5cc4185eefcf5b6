/*
 * Builds fixed absolute paths under the external storage root once, in a static initializer, for
 * other classes to read as constants.
 */
package app.data;

import android.os.Environment;

public abstract class StoragePaths {
    /**
     * Directory where ExportTask creates its spreadsheet. Unlike the other paths, it sits outside
     * the HongQingTing folder.
     */
    public static final String attUploadDir;
    public static final String pointsFile;
    public static final String photoDir;
    public static final String iniFile;

    public static final String trackFile;

    static {
        // These bare calls discard their result and set no field.
        Environment.getExternalStorageDirectory().getPath();
        Environment.getExternalStorageDirectory().getPath();
        photoDir = Environment.getExternalStorageDirectory().getPath() + "/HongQingTing/photo";
        iniFile = Environment.getExternalStorageDirectory().getPath() + "/HongQingTing/reload/ini.txt";
        trackFile = Environment.getExternalStorageDirectory().getPath() + "/HongQingTing/reload/track.txt";
        pointsFile = Environment.getExternalStorageDirectory().getPath() + "/HongQingTing/reload/points.txt";
        attUploadDir = Environment.getExternalStorageDirectory().getPath() + "/attupload";
        Environment.getExternalStorageDirectory().getPath();
        Environment.getExternalStorageDirectory().getPath();
    }
}
