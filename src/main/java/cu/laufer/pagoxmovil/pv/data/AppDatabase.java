package cu.laufer.pagoxmovil.pv.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import sms.Api;
import sms.ExpiryMigration;
import sms.PaymentRecord;
import sms.SmsInfo;
import sms.SmsRepository;

/**
 * The app's Room database: table Sms (payments) and table activaciones (licence activations).
 * Version 1 had activaciones without fechaExpiracion and Expiro; ExpiryMigration adds them.
 */
@Database(entities = {PaymentRecord.class, SmsInfo.class}, version = 4, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static volatile AppDatabase instance;

    private Api api;
    private SmsRepository smsRepository;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "pagosxmovil.db")
                            .addMigrations(new ExpiryMigration(1, 2, 0), new ExpiryMigration(2, 3, 1),
                                    new ExpiryMigration(3, 4, 2))
                            .build();
                }
            }
        }
        return instance;
    }

    /** The Sms table's DAO. */
    public synchronized Api getApi() {
        if (api == null) {
            api = new Api(this);
        }
        return api;
    }

    /** The repository: this database, on which the activaciones queries run, and the Sms DAO. */
    public synchronized SmsRepository getSmsRepository() {
        if (smsRepository == null) {
            smsRepository = new SmsRepository(this);
        }
        return smsRepository;
    }
}
