package sms;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Runs one day-filtered query on the Sms table; invoke must receive a SqlConnection. queryType 0
 * returns an Integer count, 1 an ArrayList of PaymentRecord, any other value a Double sum.
 */
public final class SmsQueryFunction implements Function1 {
    public final int day;
    public final int month;
    public final int queryType;
    public final int year;

    /**
     * Argument order is day, month, year, type. Rows match only when Dia, Mes and Anio equal these
     * exactly, with no date normalization.
     */
    public SmsQueryFunction(int day, int month, int year, int queryType) {
        this.queryType = queryType;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public final Object invoke(Object obj) {
        int type = this.queryType;
        int count = 0;
        switch (type) {
            case 0: {
                // Number of messages on the given day
                SQLiteConnection sq = (SQLiteConnection) obj;
                int day = this.day;
                int month = this.month;
                int year = this.year;
                SQLiteStatement prepareStatement = sq.prepare("SELECT  COUNT(*)  FROM Sms WHERE Dia = ? AND Mes = ? AND Anio = ?");
                // The statement is closed in finally, even when a bind or read throws.
                try {
                    // Parameters are 1-based: 1 is day, 2 is month, 3 is year.
                    prepareStatement.bindLong(1, day);
                    prepareStatement.bindLong(2, month);
                    prepareStatement.bindLong(3, year);
                    // COUNT(*) returns one row even for no matches, so the 0 fallback only covers
                    // a missing row.
                    if (prepareStatement.step()) {
                        count = (int) prepareStatement.getLong(0);
                    }
                    return Integer.valueOf(count);
                } finally {
                    prepareStatement.close();
                }
            }
            case 1: {
                // All messages on the given day, newest first
                SQLiteConnection sq2 = (SQLiteConnection) obj;
                int day = this.day;
                int month = this.month;
                int year = this.year;
                SQLiteStatement prepareStatement2 = sq2.prepare("SELECT * FROM Sms WHERE Dia = ? AND Mes = ? AND Anio = ? ORDER BY idsms DESC");
                try {
                    prepareStatement2.bindLong(1, day);
                    prepareStatement2.bindLong(2, month);
                    prepareStatement2.bindLong(3, year);
                    // Column positions are resolved by name once, before the loop, so the column
                    // order of SELECT * does not matter.
                    int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "idsms");
                    int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "Dia");
                    int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "Mes");
                    int columnIndexOrThrow4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "Anio");
                    int columnIndexOrThrow5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "Hora");
                    int columnIndexOrThrow6 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "Minuto");
                    int columnIndexOrThrow7 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "Sms");
                    int columnIndexOrThrow8 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "Importe");
                    int columnIndexOrThrow9 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "body");
                    int columnIndexOrThrow10 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "date");
                    int columnIndexOrThrow11 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "FechaOriginal");
                    int columnIndexOrThrow12 = SQLiteStatementUtil.getColumnIndexOrThrow(prepareStatement2, "imageFileName");
                    ArrayList arrayList = new ArrayList();
                    while (prepareStatement2.step()) {
                        PaymentRecord paymentRecord = new PaymentRecord();
                        paymentRecord.id = prepareStatement2.getLong(columnIndexOrThrow);
                        paymentRecord.day = (int) prepareStatement2.getLong(columnIndexOrThrow2);
                        paymentRecord.month = (int) prepareStatement2.getLong(columnIndexOrThrow3);
                        paymentRecord.year = (int) prepareStatement2.getLong(columnIndexOrThrow4);
                        paymentRecord.hour = (int) prepareStatement2.getLong(columnIndexOrThrow5);
                        paymentRecord.minute = (int) prepareStatement2.getLong(columnIndexOrThrow6);
                        // Text columns are null-checked before reading; numeric columns are read
                        // directly.
                        paymentRecord.sms = prepareStatement2.isNull(columnIndexOrThrow7) ? null : prepareStatement2.getText(columnIndexOrThrow7);
                        paymentRecord.amount = prepareStatement2.getDouble(columnIndexOrThrow8);
                        paymentRecord.body = prepareStatement2.isNull(columnIndexOrThrow9) ? null : prepareStatement2.getText(columnIndexOrThrow9);
                        paymentRecord.date = prepareStatement2.getLong(columnIndexOrThrow10);
                        paymentRecord.originalDate = prepareStatement2.getLong(columnIndexOrThrow11);
                        paymentRecord.imageFileName = prepareStatement2.isNull(columnIndexOrThrow12) ? null : prepareStatement2.getText(columnIndexOrThrow12);
                        arrayList.add(paymentRecord);
                    }
                    // A day with no messages gives an empty list, never null.
                    return arrayList;
                } finally {
                    prepareStatement2.close();
                }
            }
            default: {
                // Total amount on the given day
                SQLiteConnection sq3 = (SQLiteConnection) obj;
                int day = this.day;
                int month = this.month;
                int year = this.year;
                SQLiteStatement prepareStatement3 = sq3.prepare("SELECT SUM(Importe) FROM Sms WHERE Dia = ? AND Mes = ? AND Anio = ?");
                try {
                    prepareStatement3.bindLong(1, day);
                    prepareStatement3.bindLong(2, month);
                    prepareStatement3.bindLong(3, year);
                    // SUM returns one row even when nothing matches, holding NULL then; 0.0 is
                    // returned only if no row comes back.
                    if (prepareStatement3.step()) {
                        return Double.valueOf(prepareStatement3.getDouble(0));
                    }
                    return Double.valueOf(0.0d);
                } finally {
                    prepareStatement3.close();
                }
            }
        }
    }
}
