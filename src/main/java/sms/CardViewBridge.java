package sms;

import androidx.room.RoomDatabase;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

/**
 * The activaciones table's DAO (database) and the repository that holds the Sms DAO (dao).
 */
public final class CardViewBridge {
    public final RoomDatabase database;
    public final Api dao;

    public CardViewBridge(AppDatabase database) {
        this.database = database;
        this.dao = database.getApi();
    }
}
