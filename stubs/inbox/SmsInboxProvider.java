package inbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's SMS inbox (authority "sms", content://sms/inbox), registered by the
 * start and by tests. Its messages come from the plain text file named by the system property
 * "sms.inbox", read again at each query: one message a line, sender TAB local "yyyy-MM-dd HH:mm"
 * TAB body. Rows have the columns address, body and date (epoch millis; the line's index is added
 * in milliseconds, as no two messages of a phone share a millisecond).
 */
public final class SmsInboxProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
        String file = System.getProperty("sms.inbox");
        if (file != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
                for (int i = 0; i < lines.size(); i++) {
                    String[] parts = lines.get(i).split("\t", 3);
                    if (parts.length < 3) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("address", parts[0]);
                    values.put("date", format.parse(parts[1].trim()).getTime() + i);
                    values.put("body", parts[2]);
                    db.insert("inbox", null, values);
                }
            } catch (IOException | ParseException e) {
                throw new IllegalArgumentException("Unreadable SMS inbox file " + file, e);
            }
        }
        return db.query("inbox", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The SMS inbox stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The SMS inbox stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The SMS inbox stand-in is read-only");
    }
}
