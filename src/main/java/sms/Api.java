package sms;

import androidx.room.RoomDatabase;

import app.database.DaoTaskAdapter;

import client.ClientBuilder;

import dbaccess.DbRunner;

import options.ApiOptions;

/**
 * The Sms table's DAO (database, insert). The same name also serves the sign-in code, which builds
 * it with a name, options and client builder, or as a builder holding flag and text.
 */
public final class Api {
    public RoomDatabase database;
    public String name;
    public ApiOptions options;
    public ClientBuilder clientBuilder;
    public int kind;
    public Object flag;
    public Object text;

    public Api(RoomDatabase database) {
        this.database = database;
    }

    public Api(String name, ApiOptions options, ClientBuilder clientBuilder) {
        this.name = name;
        this.options = options;
        this.clientBuilder = clientBuilder;
    }

    public Api(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    /** Stores one payment in its own transaction; must not run on the main thread. */
    public final void insert(PaymentRecord record) {
        DbRunner.run(database, false, true, new DaoTaskAdapter(this, 8, record));
    }
}
