/*
 * Wraps SqlQueryTask.count so that a date match in Sms can run as a connection block; value is
 * boxed to a Long, so count binds it with bindLong rather than as text.
 */
package queries;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

import tasks.SqlQueryTask;

/**
 * Counts Sms rows; kind 2: rows whose date equals value (Integer).
 */
public final class CountSmsQuery implements Function1<SQLiteConnection, Object> {
    public final int kind;
    public final long value;

    public CountSmsQuery(int kind, long value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(SQLiteConnection connection) {
        return SqlQueryTask.count(connection, "SELECT COUNT(*) FROM Sms WHERE date = ?", Long.valueOf(value));
    }
}
