package dbaccess;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import kotlin.jvm.functions.Function1;

/**
 * Runs a block on one of the database's connections and returns what it returns.
 */
public final class DbRunner {
    private DbRunner() {
    }

    public static Object run(RoomDatabase database, boolean readOnly, boolean inTransaction, Function1 block) {
        return DBUtil.performBlocking(database, readOnly, inTransaction, block);
    }
}
