package cu.laufer.pagoxmovil.pv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.work.testing.WorkManagerTestInitHelper;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import inbox.SmsInboxProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sms.SyncState;

/** Fresh app state for each test: singletons dropped, inbox stand-in registered. */
final class TestSupport {
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    static Application setUp(boolean granted, String... inboxLines) throws Exception {
        for (Class<?> c : new Class<?>[]{AppDatabase.class, SyncState.class}) {
            java.lang.reflect.Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        File file = File.createTempFile("inbox", ".txt");
        Files.write(file.toPath(), Arrays.asList(inboxLines), StandardCharsets.UTF_8);
        System.setProperty("sms.inbox", file.getPath());
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        }
        return app;
    }

    /** A bank SMS of today at the given time. */
    static String sms(String time, String body) {
        return SyncState.BANK_SENDER + "\t" + TODAY + " " + time + "\t" + body;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
