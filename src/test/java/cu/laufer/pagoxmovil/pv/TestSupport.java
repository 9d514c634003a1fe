/*
 * JUnit rule and static helpers shared by the app's Robolectric tests. setUp clears the database
 * and sync singletons, writes the inbox file, registers the inbox content provider, and creates
 * the database and the test WorkManager. The rule's after() step then waits for background work to
 * settle. The other helpers move blocking work off the main thread, read a day's stored payments,
 * build bank inbox lines and poll a condition while idling the main looper.
 */
package cu.laufer.pagoxmovil.pv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import dbaccess.DbRunner;

import inbox.SmsInboxProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sms.PaymentRecord;
import sms.SmsQueryFunction;
import sms.SyncState;

/**
 * Fresh app state for each test (singletons dropped, inbox stand-in registered); as a rule, it
 * lets the test's work finish before the next test starts.
 */
public final class TestSupport extends ExternalResource {
    /**
     * Computed once when the class loads, so every line built by sms() in a run shares this date.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    static Application setUp(boolean granted, String... inboxLines) throws Exception {
        // Nulling the static instance field of AppDatabase and SyncState first makes the
        // getInstance call below build new objects, so no state leaks from an earlier test.
        for (Class<?> c : new Class<?>[]{AppDatabase.class, SyncState.class}) {
            java.lang.reflect.Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        File file = File.createTempFile("inbox", ".txt");
        Files.write(file.toPath(), Arrays.asList(inboxLines), StandardCharsets.UTF_8);
        // The inbox file is reached only through this system property; DayListTest appends to the
        // path it names.
        System.setProperty("sms.inbox", file.getPath());
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase.getInstance(app);
        // PRESERVE_EXECUTORS keeps real executors, so enqueued work runs asynchronously; this is
        // why after() has to wait for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        }
        return app;
    }

    @Override
    protected void after() {
        try {
            WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
            WorkQuery pending = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING);
            // Counts consecutive checks that find no enqueued or running work and drops back to 0
            // whenever some appears. More than 10 quiet checks in a row end the wait, and
            // waitFor's own limit of about 10 s ends it regardless.
            int[] idleChecks = {0};
            // Finished work may still enqueue more through the main looper: wait for a quiet spell.
            waitFor(() -> {
                try {
                    idleChecks[0] = workManager.getWorkInfos(pending).get().isEmpty() ? idleChecks[0] + 1 : 0;
                    return idleChecks[0] > 10;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs a block off the main thread, as Room requires, and returns its result. */
    static <T> T background(Callable<T> block) throws Exception {
        // Each call runs the block on a new single-thread executor and blocks until it finishes; a
        // failure inside the block arrives wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(block).get();
    }

    static ListenableWorker.Result runWorker(Class<? extends Worker> workerClass) throws Exception {
        Worker worker = TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), workerClass,
                Executors.newSingleThreadExecutor()).build();
        // doWork runs synchronously on a background thread, and its Result is returned to the
        // test.
        return background(worker::doWork);
    }

    static List<PaymentRecord> rows(int day, int month, int year) throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        return background(() -> (List<PaymentRecord>) DbRunner.run(db, true, false, new SmsQueryFunction(day, month, year, 1)));
    }

    /** A bank SMS of today at the given time. */
    static String sms(String time, String body) {
        // Builds a tab-separated inbox line: the bank sender, then today's date with the time,
        // then the message body.
        return SyncState.BANK_SENDER + "\t" + TODAY + " " + time + "\t" + body;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times, idling the main looper and sleeping 50 ms between checks, so
        // about 10 s. It returns silently when the limit is reached, which leaves failure to the
        // caller's assertions, and it idles once more before returning.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
