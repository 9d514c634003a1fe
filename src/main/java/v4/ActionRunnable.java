package v4;

import android.Manifest;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import cu.laufer.pagoxmovil.pv.MainActivity;
import cu.laufer.pagoxmovil.pv.SmsWorker;

import java.util.Locale;

/**
 * Screen actions by kind: 0 = read the SMS inbox again, 1 = ask for READ_SMS, 2 = delayed check
 * after the grant (the total read again), 3 = load the shown day (date text, list and, through it, the total).
 */
public final class ActionRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActionRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                WorkManager.getInstance(activity).enqueue(new OneTimeWorkRequest.Builder(SmsWorker.class).build());
                return;
            case 1:
                activity.permissionLauncher.launch(Manifest.permission.READ_SMS);
                return;
            case 2:
                activity.loadDataAsync(activity.day, activity.month, activity.year);
                return;
            default:
                activity.dateText.setText(String.format(Locale.US, "%02d/%02d/%04d", activity.day, activity.month, activity.year));
                // The list's observer reads the day's total each time the list comes in.
                activity.loadSmsByDate(activity.day, activity.month, activity.year);
        }
    }
}
