/*
 * One listener class serves several buttons and the date picker, switching on a kind fixed at
 * construction. Cash entry reads the edit text, stores a PaymentRecord on a new thread through the
 * repository's DAO and clears the field; the list on screen is not touched here. Export passes the
 * adapter's current items and a v4.ResultCallback of kind 1 to ReportExportTask on a new thread.
 * Picking a date writes day, month and year back to the activity and reloads through
 * ActionRunnable kind 3.
 */
package v4;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Toast;

import app.reports.ReportExportTask;

import cu.laufer.pagoxmovil.pv.MainActivity;

import java.util.Calendar;

import sms.PaymentRecord;

/**
 * Screen buttons by kind: 0 = cancel the cash entry (empty, keyboard closed), 1 = erase it, 2 = add it as a cash payment of
 * the shown day, 3 = export the shown day, 4 = pick another day, 5 = version and licence.
 */
public final class ButtonClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    public final MainActivity activity;
    public final int kind;

    public ButtonClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.cashPaymentEdit.setText("");
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.cashPaymentEdit.getWindowToken(), 0);
                return;
            case 1:
                activity.cashPaymentEdit.setText("");
                return;
            case 2: {
                // Trimmed, with a comma turned into a point, so "12,50" parses as 12.5; text that
                // does not parse counts as 0.
                String text = activity.cashPaymentEdit.getText().toString().trim().replace(',', '.');
                double amount;
                try {
                    amount = Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                // The negated test also rejects NaN, which parseDouble accepts for the text "NaN",
                // along with zero and negative amounts.
                if (!(amount > 0)) {
                    Toast.makeText(activity, "Escriba un importe válido", Toast.LENGTH_SHORT).show();
                    return;
                }
                Calendar now = Calendar.getInstance();
                PaymentRecord record = new PaymentRecord(activity.day, activity.month, activity.year,
                        now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "PAGO EN EFECTIVO", amount,
                        now.getTimeInMillis());
                // The insert runs off the main thread because Api.insert blocks on the database;
                // the record's date is the current time, while day, month and year come from the
                // day shown.
                new Thread(() -> activity.viewModel.repository.dao.insert(record)).start();
                activity.cashPaymentEdit.setText("");
                Toast.makeText(activity, "Pago en efectivo agregado", Toast.LENGTH_SHORT).show();
                return;
            }
            case 3:
                new Thread(new ReportExportTask(activity, activity.day, activity.month, activity.year,
                        activity.adapter.items, new ResultCallback(activity, 1))).start();
                return;
            case 4:
                // DatePickerDialog counts months from 0 while activity.month counts from 1, hence
                // the - 1 here and the + 1 in onDateSet.
                new DatePickerDialog(activity, this, activity.year, activity.month - 1, activity.day).show();
                return;
            default: {
                // The licence flag is read from the MyPrefs preferences, is false when never set,
                // and only picks which message the dialog shows.
                boolean licensed = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                        .getBoolean("LICENCIA", false);
                new AlertDialog.Builder(activity)
                        .setTitle(activity.freeButton.getText())
                        .setMessage(licensed
                                ? "Licencia activada: los pagos del día se registran sin límite."
                                : "Versión de prueba: se registran hasta 3 pagos por SMS al día.\n\n"
                                + "Para la versión completa pague la licencia por PAGOxMOVIL; "
                                + "se activa sola al llegar el SMS del banco.")
                        .setPositiveButton("Aceptar", null)
                        .show();
            }
        }
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        activity.year = year;
        activity.month = month + 1;
        activity.day = day;
        new ActionRunnable(activity, 3).run();
    }
}
