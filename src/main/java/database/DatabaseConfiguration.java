/*
 * Holds the fixed settings for opening a database: the context, a name, the open-helper callback,
 * and in-memory and multi-instance flags, all set once.
 */
package database;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final SupportSQLiteOpenHelper.Callback callback;
    public final boolean inMemory;
    public final boolean multiInstance;

    public DatabaseConfiguration(Context context, String name, SupportSQLiteOpenHelper.Callback callback, boolean inMemory, boolean multiInstance) {
        // Context and callback fail fast on null through the Kotlin checks; name is not checked.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.inMemory = inMemory;
        this.multiInstance = multiInstance;
    }
}
