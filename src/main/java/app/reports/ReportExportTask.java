package app.reports;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callback.ResultCallback;

import com.google.android.material.shape.CornerTreatment;

import cu.laufer.pagoxmovil.pv.data.AppDatabase_Impl;

import h5.c_2;
import h5.e;
import h5.g_2;
import h5.k_2;

import i5.j_2;
import i5.l_2;

import app.storage.a2_2;
import app.storage.z1_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sms.Api;
import sms.CardViewBridge;
import sms.PaymentRecord;
import sms.SmsQueryFunction;

/**
 * One Runnable with two jobs chosen by kind. Both constructors put different types into payload,
 * items and callback, and run() casts them back to match.
 */
public final class ReportExportTask implements Runnable {

    public final int kind;
    public final Object payload;
    public final Object callback;
    public final Object items;
    public final int day;
    public final int month;
    public final int year;

    @Override
    public final void run() {
        switch (kind) {
            // Export task
            case 0: {
                final Context context = (Context) payload;
                final List<PaymentRecord> records = (List<PaymentRecord>) items;
                final ResultCallback resultCallback = (ResultCallback) callback;

                try {
                    File baseDir = new File(context.getExternalFilesDir(null), "reportes");
                    if (!baseDir.exists()) baseDir.mkdirs();

                    // Fields are zero-padded, so day 5 and month 3 give "05-03" in the file name.
                    String datePart = String.format(Locale.getDefault(), "Pagos_%02d-%02d-%04d", day, month, year);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    sdf.format(new Date());

                    File xlsFile = new File(baseDir, datePart + ".xls");
                    a2_2 xlsx = a.a_2.n(xlsFile);
                    z1_2 sheet = xlsx.b();

                    j_2 titleStyle = new j_2(new l_2(k_2.c));
                    titleStyle.x(h5.a_2.d);
                    titleStyle.y(g_2.c);

                    j_2 headerStyle = new j_2(new l_2(k_2.c));
                    headerStyle.x(h5.a_2.d);
                    headerStyle.y(g_2.c);
                    headerStyle.w(h5.b_2.b, c_2.e, e.d);

                    j_2 cellStyle = new j_2(new l_2(0));
                    cellStyle.x(h5.a_2.d);
                    cellStyle.y(g_2.c);
                    cellStyle.w(h5.b_2.b, c_2.e, e.d);

                    j_2 amountStyle = new j_2(new l_2(0));
                    amountStyle.x(h5.a_2.e);
                    amountStyle.y(g_2.c);
                    amountStyle.w(h5.b_2.b, c_2.e, e.d);

                    j_2 totalStyle = new j_2(new l_2(k_2.c));
                    totalStyle.x(h5.a_2.e);
                    totalStyle.y(g_2.c);
                    totalStyle.w(h5.b_2.b, c_2.e, e.d);

                    // The title goes on row 0 and the date on row 1. Headers sit on row 4, so rows
                    // 2 and 3 stay empty.
                    int row = 0;
                    sheet.a(new i5.e(0, row++, "REPORTE DE PAGOS", titleStyle));
                    sheet.c(0, row - 1);
                    sheet.c(1, row);
                    String fechaReporte = String.format(Locale.getDefault(), "%02d-%02d-%04d", day, month, year);
                    sheet.a(new i5.e(0, row++, "FECHA: " + fechaReporte, titleStyle));

                    String[] headers = {"FECHA", "HORA", "MONTO", "TRANSACCION"};
                    for (int i = 0; i < headers.length; i++)
                        sheet.a(new i5.e(i, 4, headers[i], headerStyle));
                    // Payment rows start right below the header row
                    row = 5;

                    double total = 0;
                    for (PaymentRecord p : records) {
                        String notas = p.g;
                        String trnPattern = "NO.: (\\w+)";
                        String trnPattern2 = "TRANSACCION (\\w+)";
                        String trnPattern3 = "TRANSACCION: (\\w+)";
                        String trnPattern4 = "TRANSACCION BANCO: (\\w+)";

                        // The patterns are tried in order and the first match wins; with no match
                        // the row says "PAGO EN EFECTIVO". A null note throws, and the whole
                        // export then reports failure.
                        String trnResult = "PAGO EN EFECTIVO";
                        Matcher matcher = Pattern.compile(trnPattern).matcher(notas);
                        if (matcher.find()) {
                            trnResult = matcher.group(1);
                        } else {
                            matcher = Pattern.compile(trnPattern2).matcher(notas);
                            if (matcher.find()) {
                                trnResult = matcher.group(1);
                            } else {
                                matcher = Pattern.compile(trnPattern3).matcher(notas);
                                if (matcher.find()) {
                                    trnResult = matcher.group(1);
                                } else {
                                    matcher = Pattern.compile(trnPattern4).matcher(notas);
                                    if (matcher.find()) {
                                        trnResult = matcher.group(1);
                                    }
                                }
                            }
                        }

                        // Converts to 12-hour form without padding minutes. Hour 14 with minute 5
                        // gives "2:5 PM", hour 12 gives PM, and hour 0 stays "0 ... AM".
                        String hora = null;
                        if (p.e > 12) {
                            hora = String.valueOf(p.e - 12) + ":" + String.valueOf(p.f) + " PM";
                        }
                        if (p.e == 12) {
                            hora = String.valueOf(p.e) + ":" + String.valueOf(p.f) + " PM";
                        }
                        if (p.e < 12) {
                            hora = String.valueOf(p.e) + ":" + String.valueOf(p.f) + " AM";
                        }

                        // Every row shows the report's date, not a date taken from the record.
                        String fecha = day + "-" + month + "-" + year;

                        sheet.a(new i5.e(0, row, fecha, cellStyle));
                        sheet.a(new i5.e(1, row, hora, cellStyle));
                        sheet.a(new i5.f_2(row, p.h, amountStyle));
                        sheet.a(new i5.e(3, row, trnResult, cellStyle));

                        total += p.h;
                        row++;
                    }

                    sheet.a(new i5.e(1, row, "TOTAL : ", totalStyle));
                    sheet.a(new i5.f_2(row, total, totalStyle));

                    sheet.d();
                    xlsx.d();
                    xlsx.a();

                    // The callback is posted to the main looper so it runs on the UI thread. Code
                    // 0 carries the file and code 1 carries the exception.
                    new Handler(Looper.getMainLooper()).post(new ExportResultListener(resultCallback, 0, xlsFile));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new ExportResultListener(resultCallback, 1, ex));
                }
                break;
            }
            // Database query; wakes the thread waiting on the lock
            default: {
                final CardViewBridge bridge = (CardViewBridge) payload;
                final double[] result = (double[]) items;
                final Object lock = callback;

                result[0] = (Double) CornerTreatment.b0((AppDatabase_Impl) ((Api) bridge.b).c, true, false, new SmsQueryFunction(day, month, year, 2));

                synchronized (lock) {
                    lock.notify();
                }

                break;
            }
        }
    }

    /**
     * Builds an export task (kind 0).
     */
    public ReportExportTask(Context payload, int day, int month, int year, List items, ResultCallback callback) {
        this.kind = 0;
        this.payload = payload;
        this.day = day;
        this.month = month;
        this.year = year;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Builds a query task (kind 1). callback must be the object the caller waits on.
     */
    public ReportExportTask(CardViewBridge payload, double[] items, int day, int month, int year, Object callback) {
        this.kind = 1;
        this.payload = payload;
        this.items = items;
        this.day = day;
        this.month = month;
        this.year = year;
        this.callback = callback;
    }
}
