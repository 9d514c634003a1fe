package v4;

import app.reports.ReportExportTask;

import cu.laufer.pagoxmovil.pv.MainActivity;

/**
 * Background load of a day's total: runs the total query on another thread, waits on the lock
 * that it notifies, then posts the total into the hidden text view.
 */
public final class LoadRunnable implements Runnable {
    public final MainActivity activity;
    public final int day;
    public final int month;
    public final int year;

    public LoadRunnable(MainActivity activity, int day, int month, int year) {
        this.activity = activity;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public final void run() {
        final double[] result = new double[1];
        Object lock = new Object();
        synchronized (lock) {
            new Thread(new ReportExportTask(activity.viewModel.repository, result, day, month, year, lock)).start();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        activity.mainHandler.post(() -> activity.hiddenText.setText(String.valueOf(result[0])));
    }
}
