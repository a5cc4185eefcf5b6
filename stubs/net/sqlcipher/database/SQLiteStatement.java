// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement without a cipher: wraps Android's own SQLite statement.
package net.sqlcipher.database;

public class SQLiteStatement {
    public final android.database.sqlite.SQLiteStatement statement;

    public SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public void close() {
        statement.close();
    }
}
