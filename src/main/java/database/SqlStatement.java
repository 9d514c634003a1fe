/*
 * Declares a closeable statement with typed parameter binding; bindText alone takes the value
 * before the index.
 */
package database;

import java.io.Closeable;

public interface SqlStatement extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindText(String value, int index);

    void clearBindings();
}
