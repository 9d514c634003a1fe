/*
 * Room entity for the Sms table: each field is a column, renamed where @ColumnInfo says so, and
 * idsms is assigned by the database on insert. Room uses the empty constructor, while the @Ignore
 * one builds a new payment and leaves body, originalDate and imageFileName at null or 0.
 */
package sms;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One payment of a day: read from a bank SMS or entered as cash.
 */
@Entity(tableName = "Sms")
public class PaymentRecord {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "idsms")
    public long id;
    @ColumnInfo(name = "Dia")
    public int day;
    @ColumnInfo(name = "Mes")
    public int month;
    @ColumnInfo(name = "Anio")
    public int year;
    @ColumnInfo(name = "Hora")
    public int hour;
    @ColumnInfo(name = "Minuto")
    public int minute;
    @ColumnInfo(name = "Sms")
    public String sms;
    @ColumnInfo(name = "Importe")
    public double amount;
    public String body;
    /**
     * Epoch milliseconds in the cash path (Calendar.getTimeInMillis); the date count and the
     * MAX(date) read compare against this column.
     */
    public long date;
    @ColumnInfo(name = "FechaOriginal")
    public long originalDate;
    public String imageFileName;

    public PaymentRecord() {
    }

    @Ignore
    public PaymentRecord(int day, int month, int year, int hour, int minute, String sms, double amount, long date) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.hour = hour;
        this.minute = minute;
        this.sms = sms;
        this.amount = amount;
        this.date = date;
    }
}
