/*
 * Runs one of two background jobs, chosen by the constructor that built the task. Kind 0 writes a
 * day's payment records into an .xls sheet under the app's external files directory and posts the
 * result to the main thread. Kind 1 stores a database query result for a date and then wakes a
 * thread blocked on a shared lock. The payload, items and callback fields hold different types for
 * each kind, so run casts them according to kind.
 */
package app.reports;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callback.ResultCallback;

import dbaccess.DbRunner;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sms.PaymentRecord;
import sms.SmsQueryFunction;
import sms.SmsRepository;

public final class ReportExportTask implements Runnable {

    /**
     * Set to 0 by the export constructor and to 1 by the query constructor; run sends every
     * nonzero value to the query branch.
     */
    public final int kind;
    /**
     * payload is a Context or an SmsRepository, callback is a ResultCallback or a plain lock
     * object, and items is a list of PaymentRecord or a double array.
     */
    public final Object payload;
    public final Object callback;
    public final Object items;
    /**
     * The same day, month and year name the export file, fill the date column and select the
     * query's rows.
     */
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

                WritableWorkbook workbook = null;
                try {
                    // The "reportes" folder sits inside the app-specific external files directory,
                    // and the workbook is created there.
                    File baseDir = new File(context.getExternalFilesDir(null), "reportes");
                    if (!baseDir.exists()) baseDir.mkdirs();

                    // Day 5, month 3, year 7 give "Pagos_05-03-0007". Digits follow the default
                    // locale, so some locales print non-ASCII digits in the file name.
                    String datePart = String.format(Locale.getDefault(), "Pagos_%02d-%02d-%04d", day, month, year);

                    File xlsFile = new File(baseDir, datePart + ".xls");
                    workbook = Workbook.createWorkbook(xlsFile);
                    WritableSheet sheet = workbook.createSheet("Pagos", 0);

                    // Title cells are bold and centred with no border. The formats below add thin
                    // black borders: bold centred for headers, plain centred for text,
                    // right-aligned for amounts and bold right-aligned for the total.
                    WritableCellFormat titleStyle = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
                    titleStyle.setAlignment(Alignment.CENTRE);
                    titleStyle.setVerticalAlignment(VerticalAlignment.CENTRE);

                    WritableCellFormat headerStyle = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
                    headerStyle.setAlignment(Alignment.CENTRE);
                    headerStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
                    headerStyle.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);

                    WritableCellFormat cellStyle = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD));
                    cellStyle.setAlignment(Alignment.CENTRE);
                    cellStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
                    cellStyle.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);

                    WritableCellFormat amountStyle = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD));
                    amountStyle.setAlignment(Alignment.RIGHT);
                    amountStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
                    amountStyle.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);

                    WritableCellFormat totalStyle = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
                    totalStyle.setAlignment(Alignment.RIGHT);
                    totalStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
                    totalStyle.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);

                    int row = 0;
                    // The title goes in row 0 and the date in row 1, each merged across columns 0
                    // to 3. Rows 2 and 3 stay empty.
                    sheet.addCell(new Label(0, row++, "REPORTE DE PAGOS", titleStyle));
                    sheet.mergeCells(0, row - 1, 3, row - 1);
                    sheet.mergeCells(0, row, 3, row);
                    String fechaReporte = String.format(Locale.getDefault(), "%02d-%02d-%04d", day, month, year);
                    sheet.addCell(new Label(0, row++, "FECHA: " + fechaReporte, titleStyle));

                    // The header row is fixed at row 4. The array's length also gives the number
                    // of columns that are widened at the end.
                    String[] headers = {"FECHA", "HORA", "MONTO", "TRANSACCION"};
                    for (int i = 0; i < headers.length; i++)
                        sheet.addCell(new Label(i, 4, headers[i], headerStyle));
                    // Payment rows start right below the header row
                    row = 5;

                    double total = 0;
                    // Each record adds one row with a date, a 12-hour time, a numeric amount and a
                    // transaction id.
                    for (PaymentRecord p : records) {
                        String notas = p.sms;
                        // The patterns are tried in this order and the first match wins. \w+ takes
                        // only letters, digits and underscores, so "NO.: AB12-9" yields "AB12". A
                        // null sms makes the matcher throw, which ends the whole export in the
                        // failure callback.
                        String trnPattern = "NO.: (\\w+)";
                        String trnPattern2 = "TRANSACCION (\\w+)";
                        String trnPattern3 = "TRANSACCION: (\\w+)";
                        String trnPattern4 = "TRANSACCION BANCO: (\\w+)";

                        // This stays as the id when none of the four patterns matches.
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

                        // The hour becomes 12-hour text: hour 14 and minute 30 give "2:30 PM", and
                        // hour 12 stays "12:... PM". Minutes are not padded, so minute 5 appears
                        // as ":5".
                        String hora = null;
                        if (p.hour > 12) {
                            hora = String.valueOf(p.hour - 12) + ":" + String.valueOf(p.minute) + " PM";
                        }
                        if (p.hour == 12) {
                            hora = String.valueOf(p.hour) + ":" + String.valueOf(p.minute) + " PM";
                        }
                        if (p.hour < 12) {
                            hora = String.valueOf(p.hour) + ":" + String.valueOf(p.minute) + " AM";
                        }

                        // Each row gets the task's date, not a per-record date, and it is unpadded
                        // (5-3-7).
                        String fecha = day + "-" + month + "-" + year;

                        sheet.addCell(new Label(0, row, fecha, cellStyle));
                        sheet.addCell(new Label(1, row, hora, cellStyle));
                        // The amount is written as a number cell, not a label, so the spreadsheet
                        // can calculate with it.
                        sheet.addCell(new jxl.write.Number(2, row, p.amount, amountStyle));
                        sheet.addCell(new Label(3, row, trnResult, cellStyle));

                        total += p.amount;
                        row++;
                    }

                    // The total row comes right after the last record. With no records it lands on
                    // row 5 with a total of 0.
                    sheet.addCell(new Label(1, row, "TOTAL : ", totalStyle));
                    sheet.addCell(new jxl.write.Number(2, row, total, totalStyle));

                    for (int c = 0; c < headers.length; c++) sheet.setColumnView(c, 20);
                    // write must come before close. The file is complete only after both succeed.
                    workbook.write();
                    workbook.close();

                    // The callback is posted to the main looper so it runs on the UI thread. Code
                    // 0 carries the written file.
                    new Handler(Looper.getMainLooper()).post(new ExportResultListener(resultCallback, 0, xlsFile));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The opened workbook is closed so its output file is released.
                    if (workbook != null) {
                        try {
                            // close may throw again, or may already have failed. That error is
                            // swallowed so the failure callback is still posted.
                            workbook.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // Code 1 carries the exception in place of a file.
                    new Handler(Looper.getMainLooper()).post(new ExportResultListener(resultCallback, 1, ex));
                }
                break;
            }
            // Database query; wakes the thread waiting on the lock
            default: {
                final SmsRepository repository = (SmsRepository) payload;
                final double[] result = (double[]) items;
                final Object lock = callback;

                // The waiting thread is woken even when the query throws.
                try {
                    // A null query result fails on unboxing and leaves result[0] unchanged. The
                    // exception then leaves run after the finally block.
                    result[0] = (Double) DbRunner.run(repository.dao.database, true, false, new SmsQueryFunction(day, month, year, 2));
                } finally {
                    // The lock's monitor must be held to call notify. notify wakes one waiting
                    // thread, and if no thread is waiting yet, the signal is lost.
                    synchronized (lock) {
                        lock.notify();
                    }
                }

                break;
            }
        }
    }

    /**
     * Export constructor: items should hold PaymentRecord elements. Its argument order differs
     * from the query constructor's.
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
     * Query constructor: items must have at least one slot, because run writes to index 0.
     */
    public ReportExportTask(SmsRepository payload, double[] items, int day, int month, int year, Object callback) {
        this.kind = 1;
        this.payload = payload;
        this.items = items;
        this.day = day;
        this.month = month;
        this.year = year;
        this.callback = callback;
    }
}
