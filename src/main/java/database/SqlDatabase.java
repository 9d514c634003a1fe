package database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Closeable;

import statement.CompiledStatement;

import shape.CardShapeHolder;

/**
 * Closeable database handle, usable in try-with-resources. query takes a CardShapeHolder rather
 * than SQL text.
 */
public interface SqlDatabase extends Closeable {
    CompiledStatement compileStatement(String sql);

    void execSql(Object[] args);

    void execRawSql(String sql);

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    void endTransactionSafe();

    Cursor query(CardShapeHolder query);

    int update(ContentValues values, Object[] args);

    boolean inTransaction();

    boolean isWriteAheadLogging();

    boolean isReadOnly();

    boolean isOpen();
    void beginExclusive();
    void releaseTransaction();
}
