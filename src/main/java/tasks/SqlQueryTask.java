/*
 * Runs one read on a connection picked by kind and returns the result boxed; every kind other than
 * 17, 18 and 19 falls to the MAX(date) read of Sms. Each path prepares a statement and closes it
 * in a finally, so no statement outlives the call. The static count helper is shared with the
 * other count blocks, and activations maps each activaciones row to an SmsInfo by looking its
 * columns up by name.
 */
package tasks;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import sms.SmsInfo;

/**
 * Reads on one connection, chosen by kind: 17 = number of activations (Integer), 18 = latest
 * activation, by expiry date (SmsInfo, null when none), 19 = all activations (List of SmsInfo),
 * 20 = newest date in Sms, 0 when empty (Long).
 */
public final class SqlQueryTask implements Function1<SQLiteConnection, Object> {
    public final int kind;

    public SqlQueryTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(SQLiteConnection connection) {
        switch (kind) {
            case 17:
                return count(connection, "SELECT COUNT(*) FROM activaciones", null);
            case 18: {
                // LIMIT 1 after the descending sort keeps only the row whose fechaExpiracion sorts
                // highest; an empty table gives an empty list and so a null result.
                List<SmsInfo> latest = activations(connection, "SELECT * FROM activaciones ORDER BY fechaExpiracion DESC LIMIT 1");
                return latest.isEmpty() ? null : latest.get(0);
            }
            case 19:
                return activations(connection, "SELECT * FROM activaciones");
            default: {
                SQLiteStatement statement = connection.prepare("SELECT MAX(date) FROM Sms");
                try {
                    // MAX over no rows is NULL, read as 0.
                    return Long.valueOf(statement.step() ? statement.getLong(0) : 0L);
                } finally {
                    statement.close();
                }
            }
        }
    }

    /** COUNT(*) of a query with at most one parameter: a Long, a String or none. */
    public static Integer count(SQLiteConnection connection, String sql, Object arg) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            if (arg instanceof Long) {
                statement.bindLong(1, (Long) arg);
            } else if (arg != null) {
                statement.bindText(1, (String) arg);
            }
            // COUNT(*) yields one row, so the 0 branch only covers a step that finds none; the
            // long is narrowed to int.
            return Integer.valueOf(statement.step() ? (int) statement.getLong(0) : 0);
        } finally {
            statement.close();
        }
    }

    private static List<SmsInfo> activations(SQLiteConnection connection, String sql) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            // Columns are found by name rather than by position, so SELECT * is read the same way
            // whatever order the table's columns have.
            List<String> columns = statement.getColumnNames();
            List<SmsInfo> list = new ArrayList<>();
            while (statement.step()) {
                SmsInfo info = new SmsInfo();
                // Only fechaPago, fechaExpiracion and Expiro go through text(), which turns SQL
                // NULL into a Java null.
                info.address = statement.getText(columns.indexOf("transaccion"));
                info.message = text(statement, columns.indexOf("fechaPago"));
                info.amount = statement.getDouble(columns.indexOf("monto"));
                info.category = text(statement, columns.indexOf("fechaExpiracion"));
                info.label = text(statement, columns.indexOf("Expiro"));
                info.timestamp = statement.getLong(columns.indexOf("timestamp"));
                list.add(info);
            }
            return list;
        } finally {
            statement.close();
        }
    }

    private static String text(SQLiteStatement statement, int index) {
        return statement.isNull(index) ? null : statement.getText(index);
    }
}
