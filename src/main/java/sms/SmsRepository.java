package sms;

import androidx.room.RoomDatabase;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

/**
 * The app's data: the database, on which the activaciones queries run, and the Sms DAO (dao).
 */
public final class SmsRepository {
    public final RoomDatabase database;
    public final Api dao;

    public SmsRepository(AppDatabase database) {
        this.database = database;
        this.dao = database.getApi();
    }
}
