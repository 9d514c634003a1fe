/*
 * Declares what a database handle offers: compiling statements, running SQL, controlling
 * transactions, querying and updating rows, and reporting whether it is open, read-only, in a
 * transaction or using write-ahead logging.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Closeable;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Closeable database handle, usable in try-with-resources. query takes a SupportSQLiteQuery rather
 * than SQL text.
 */
public interface SqlDatabase extends Closeable {
    SqlStatement compileStatement(String sql);

    void execSql(Object[] args);

    void execRawSql(String sql);

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    void endTransactionSafe();

    Cursor query(SupportSQLiteQuery query);

    int update(ContentValues values, Object[] args);

    boolean inTransaction();

    boolean isWriteAheadLogging();

    boolean isReadOnly();

    boolean isOpen();
    void beginExclusive();
    void releaseTransaction();
}
