/*
 * One class takes the screen's callbacks, each behaviour picked by kind, with the activity as
 * shared state. The constructor copies the activity's shown day, which only the list observer
 * uses, to drop stale emissions. For the shown day's list it sums the amounts into
 * activity.subtotal, hands the list to the adapter and starts the total load; when the licence
 * worker finishes, it hides the progress bar and reads the inbox again.
 */
package v4;

import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import cu.laufer.pagoxmovil.pv.MainActivity;

import java.io.File;
import java.util.List;

import sms.PaymentRecord;

/**
 * Screen callbacks by kind: 0 = pull to refresh, 1 = export result, 3 = licence worker's state,
 * 4 = READ_SMS result, 5 = the shown day's list (only the day shown when it was made).
 */
public final class ResultCallback implements SwipeRefreshLayout.OnRefreshListener, Observer<Object>,
        ActivityResultCallback<Boolean>, callback.ResultCallback {
    public final MainActivity activity;
    public final int kind;
    public final int day;
    public final int month;
    public final int year;

    public ResultCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        this.day = activity.day;
        this.month = activity.month;
        this.year = activity.year;
    }

    @Override
    public final void onRefresh() {
        new ActionRunnable(activity, 0).run();
        // ActionRunnable kind 0 only enqueues the SMS worker, so the spinner is cleared at once
        // rather than when the work ends.
        activity.swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void onChanged(Object value) {
        if (kind == 3) {
            if (((WorkInfo) value).getState().isFinished()) {
                activity.readProgress.setVisibility(View.GONE);
                new ActionRunnable(activity, 0).run();
            }
            return;
        }
        // An older day's observer stays registered; only the day on screen reaches the list.
        if (day != activity.day || month != activity.month || year != activity.year) {
            return;
        }
        List<PaymentRecord> records = (List<PaymentRecord>) value;
        double subtotal = 0;
        // Example: amounts 10.0 and 2.5 give a subtotal of 12.5; an empty list gives 0.
        for (PaymentRecord record : records) {
            subtotal += record.amount;
        }
        activity.subtotal = subtotal;
        activity.adapter.setItems(records);
        activity.loadDataAsync(day, month, year);
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        if (granted) {
            activity.checkSmsPermission();
        } else {
            Toast.makeText(activity, "Sin permiso para leer SMS no se pueden mostrar los pagos", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onResult(int code, Object value) {
        // Code 0 means success carrying a File; any other code is read as a failure carrying an
        // Exception.
        if (code == 0) {
            Toast.makeText(activity, "Reporte guardado en " + ((File) value).getAbsolutePath(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "No se pudo exportar el reporte: " + ((Exception) value).getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
