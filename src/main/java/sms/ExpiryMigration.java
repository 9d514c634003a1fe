/*
 * Room migration between two schema versions, with the work chosen by variant. Both columns it can
 * add are TEXT, matching the String fields SmsInfo maps to them.
 */
package sms;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ExpiryMigration extends Migration {
    public final int variant;

    public ExpiryMigration(int startVersion, int endVersion, int variant) {
        super(startVersion, endVersion);
        this.variant = variant;
    }

    private final void ensureSchema(SupportSQLiteDatabase database) { // unused
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        switch (this.variant) {
            case 0:
                break;
            case 1:
                // SQLite rejects adding a column that already exists, so this runs at most once
                // per database.
                database.execSQL("ALTER TABLE activaciones ADD COLUMN fechaExpiracion TEXT");
                break;
            default:
                database.execSQL("ALTER TABLE activaciones ADD COLUMN Expiro TEXT");
                break;
        }
    }
}
