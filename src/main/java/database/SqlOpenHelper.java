/*
 * Declares a closeable opener of writable SqlDatabase handles.
 */
package database;

import java.io.Closeable;

public interface SqlOpenHelper extends Closeable {
    SqlDatabase getWritableDatabase();

    String getDatabaseName();

    void setWriteAheadLoggingEnabled(boolean enable);
}
