/*
 * Counts activaciones rows whose transaccion equals id through SqlQueryTask.count, which binds a
 * String as text; a null id binds nothing, so the parameter stays NULL and the count is 0.
 */
package queries;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

import tasks.SqlQueryTask;

/**
 * Counts activations; kind 14: those with the given transaction id (Integer).
 */
public final class LicenseCountQuery implements Function1<SQLiteConnection, Object> {
    public final String id;
    public final int kind;

    public LicenseCountQuery(String id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final Object invoke(SQLiteConnection connection) {
        return SqlQueryTask.count(connection, "SELECT COUNT(*) FROM activaciones WHERE transaccion = ?", id);
    }
}
