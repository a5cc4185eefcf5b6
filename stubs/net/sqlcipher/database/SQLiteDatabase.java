// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase without a cipher: wraps Android's own SQLite database.
package net.sqlcipher.database;

public class SQLiteDatabase {
    public final android.database.sqlite.SQLiteDatabase db;

    /**
     * Takes an already open Android database and no password, unlike SQLCipher's own class.
     */
    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
