/*
 * Builds one INSERT on the given connection, picked by kind: 9 casts the entity to SmsInfo and
 * fills the six activaciones columns, while any other kind casts it to PaymentRecord and fills
 * eleven Sms columns, leaving idsms to the table. Strings go through bindText, so a null field
 * becomes SQL NULL. The insert is stepped and closed, then SELECT last_insert_rowid() on the same
 * connection yields the new row id as a Long.
 */
package app.database;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;

import sms.PaymentRecord;
import sms.SmsInfo;

/**
 * One insert of a DAO, chosen by kind: 8 = the PaymentRecord into Sms, 9 = the SmsInfo into
 * activaciones. Returns the new row id (Long).
 */
public final class DaoTaskAdapter implements Function1<SQLiteConnection, Object> {
    public final Object dao;
    public final int kind;
    public final Object entity;

    public DaoTaskAdapter(Object dao, int kind, Object entity) {
        this.dao = dao;
        this.kind = kind;
        this.entity = entity;
    }

    @Override
    public final Object invoke(SQLiteConnection connection) {
        SQLiteStatement statement;
        // Any kind other than 9 takes the Sms insert, so the entity's class must match the kind or
        // the cast throws ClassCastException.
        if (kind == 9) {
            SmsInfo info = (SmsInfo) entity;
            statement = connection.prepare("INSERT INTO activaciones (transaccion, fechaPago, monto, fechaExpiracion, Expiro, timestamp) VALUES (?, ?, ?, ?, ?, ?)");
            bindText(statement, 1, info.address);
            bindText(statement, 2, info.message);
            statement.bindDouble(3, info.amount);
            bindText(statement, 4, info.category);
            bindText(statement, 5, info.label);
            statement.bindLong(6, info.timestamp);
        } else {
            PaymentRecord record = (PaymentRecord) entity;
            statement = connection.prepare("INSERT INTO Sms (Dia, Mes, Anio, Hora, Minuto, Sms, Importe, body, date, FechaOriginal, imageFileName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            statement.bindLong(1, record.day);
            statement.bindLong(2, record.month);
            statement.bindLong(3, record.year);
            statement.bindLong(4, record.hour);
            statement.bindLong(5, record.minute);
            bindText(statement, 6, record.sms);
            statement.bindDouble(7, record.amount);
            bindText(statement, 8, record.body);
            statement.bindLong(9, record.date);
            statement.bindLong(10, record.originalDate);
            bindText(statement, 11, record.imageFileName);
        }
        // The finally closes the insert statement even when step throws.
        try {
            statement.step();
        } finally {
            statement.close();
        }
        // last_insert_rowid is kept per connection, so it has to run on the connection that did
        // the insert, before any other insert on it.
        SQLiteStatement rowId = connection.prepare("SELECT last_insert_rowid()");
        try {
            rowId.step();
            return Long.valueOf(rowId.getLong(0));
        } finally {
            rowId.close();
        }
    }

    private static void bindText(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindText(index, value);
        }
    }
}
