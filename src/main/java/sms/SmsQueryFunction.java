/*
 * The constructor fixes a calendar day as separate day, month and year numbers, plus a query type.
 * invoke prepares the matching statement on the connection and binds those three numbers to Dia,
 * Mes and Anio in that order. It then reads the result and closes the statement. Each call opens
 * and closes its own statement, so nothing is held between calls beyond the final fields.
 */
package sms;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Runs one day-filtered query on the Sms table; invoke must receive a SQLiteConnection. queryType 0
 * returns an Integer count, 1 an ArrayList of PaymentRecord, any other value a Double sum.
 */
public final class SmsQueryFunction implements Function1 {
    public final int day;
    public final int month;
    public final int queryType;
    public final int year;

    public SmsQueryFunction(int day, int month, int year, int queryType) {
        this.queryType = queryType;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public final Object invoke(Object obj) {
        int type = this.queryType;
        // Stays 0 when no row comes back.
        int count = 0;
        switch (type) {
            case 0: {
                // Number of messages on the given day
                SQLiteConnection connection = (SQLiteConnection) obj;
                int day = this.day;
                int month = this.month;
                int year = this.year;
                SQLiteStatement statement = connection.prepare("SELECT  COUNT(*)  FROM Sms WHERE Dia = ? AND Mes = ? AND Anio = ?");
                try {
                    // Binding positions are 1-based and follow the placeholder order in the SQL:
                    // day, month, year.
                    statement.bindLong(1, day);
                    statement.bindLong(2, month);
                    statement.bindLong(3, year);
                    if (statement.step()) {
                        // COUNT(*) yields one row even when nothing matches, giving 0; the long is
                        // narrowed to int.
                        count = (int) statement.getLong(0);
                    }
                    return Integer.valueOf(count);
                } finally {
                    statement.close();
                }
            }
            case 1: {
                // All messages on the given day, newest first
                SQLiteConnection connection = (SQLiteConnection) obj;
                int day = this.day;
                int month = this.month;
                int year = this.year;
                SQLiteStatement statement = connection.prepare("SELECT * FROM Sms WHERE Dia = ? AND Mes = ? AND Anio = ? ORDER BY idsms DESC");
                try {
                    statement.bindLong(1, day);
                    statement.bindLong(2, month);
                    statement.bindLong(3, year);
                    // Column positions are resolved once before the loop. getColumnIndexOrThrow
                    // throws if the result lacks any named column, so a schema change must keep
                    // these names.
                    int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "idsms");
                    int dayIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "Dia");
                    int monthIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "Mes");
                    int yearIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "Anio");
                    int hourIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "Hora");
                    int minuteIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "Minuto");
                    int smsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "Sms");
                    int amountIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "Importe");
                    int bodyIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "body");
                    int dateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "date");
                    int originalDateIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "FechaOriginal");
                    int imageFileNameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "imageFileName");
                    ArrayList records = new ArrayList();
                    // Each step yields one row, built into a fresh PaymentRecord; rows arrive
                    // highest idsms first, and no match gives an empty list rather than null.
                    while (statement.step()) {
                        PaymentRecord paymentRecord = new PaymentRecord();
                        paymentRecord.id = statement.getLong(idIndex);
                        // Integer columns are read as long and narrowed to int.
                        paymentRecord.day = (int) statement.getLong(dayIndex);
                        paymentRecord.month = (int) statement.getLong(monthIndex);
                        paymentRecord.year = (int) statement.getLong(yearIndex);
                        paymentRecord.hour = (int) statement.getLong(hourIndex);
                        paymentRecord.minute = (int) statement.getLong(minuteIndex);
                        // Text columns are null-checked before reading; numeric columns are read
                        // directly.
                        paymentRecord.sms = statement.isNull(smsIndex) ? null : statement.getText(smsIndex);
                        paymentRecord.amount = statement.getDouble(amountIndex);
                        paymentRecord.body = statement.isNull(bodyIndex) ? null : statement.getText(bodyIndex);
                        paymentRecord.date = statement.getLong(dateIndex);
                        paymentRecord.originalDate = statement.getLong(originalDateIndex);
                        paymentRecord.imageFileName = statement.isNull(imageFileNameIndex) ? null : statement.getText(imageFileNameIndex);
                        records.add(paymentRecord);
                    }
                    return records;
                } finally {
                    statement.close();
                }
            }
            default: {
                // Total amount on the given day
                SQLiteConnection connection = (SQLiteConnection) obj;
                int day = this.day;
                int month = this.month;
                int year = this.year;
                SQLiteStatement statement = connection.prepare("SELECT SUM(Importe) FROM Sms WHERE Dia = ? AND Mes = ? AND Anio = ?");
                try {
                    statement.bindLong(1, day);
                    statement.bindLong(2, month);
                    statement.bindLong(3, year);
                    // The fallback 0.0 applies only when step reports no row at all.
                    if (statement.step()) {
                        return Double.valueOf(statement.getDouble(0));
                    }
                    return Double.valueOf(0.0d);
                } finally {
                    statement.close();
                }
            }
        }
    }
}
