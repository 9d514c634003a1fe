package sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared state of the two SMS workers: their run locks, the last synchronised SMS date, and the
 * inbox queries (only the bank's sender is read).
 */
public final class SyncState {
    public static final Uri INBOX = Uri.parse("content://sms/inbox");
    public static final String BANK_SENDER = "PAGOxMOVIL";
    private static final String[] COLUMNS = {"address", "body", "date"};
    private static SyncState instance;

    public final AtomicBoolean smsRunning = new AtomicBoolean(false);
    public final AtomicBoolean licenseRunning = new AtomicBoolean(false);
    public final Context context;
    public volatile long lastSync;

    private SyncState(Context context) {
        this.context = context;
    }

    public static synchronized SyncState getInstance(Context context) {
        if (instance == null) {
            instance = new SyncState(context.getApplicationContext());
        }
        return instance;
    }

    public final void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    /** The bank's messages newer than the last sync, oldest first. */
    public final Cursor querySms() {
        return context.getContentResolver().query(INBOX, COLUMNS, "address = ? AND date > ?",
                new String[]{BANK_SENDER, String.valueOf(lastSync)}, "date ASC");
    }

    /** All the bank's messages, oldest first. */
    public final Cursor queryLicenseSms() {
        return context.getContentResolver().query(INBOX, COLUMNS, "address = ?",
                new String[]{BANK_SENDER}, "date ASC");
    }
}
