/*
 * Robolectric tests of the main screen's day view: payments stored in the database, or read from
 * the inbox file on refresh, must appear in the list and the total for the chosen date. Rows are
 * seeded on a background thread before MainActivity starts, and dates are picked through the real
 * DatePickerDialog. Each check first waits on the main looper, because the activity fills its list
 * asynchronously.
 */
package cu.laufer.pagoxmovil.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sms.PaymentRecord;

import v4.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class DayListTest {
    @Rule
    public final TestSupport support = new TestSupport();

    @Test
    public void listAndTotalFollowTheChosenDay() throws Exception {
        AppDatabase db = AppDatabase.getInstance(TestSupport.setUp(true));
        // The first two records share 3/2/2025 and the third is dated a day later, so 50.0 + 25.5
        // = 75.5 is the expected total for the 3rd.
        TestSupport.background(() -> {
            db.getApi().insert(new PaymentRecord(3, 2, 2025, 10, 0, "A", 50.0, 1L));
            db.getApi().insert(new PaymentRecord(3, 2, 2025, 11, 5, "B", 25.5, 2L));
            db.getApi().insert(new PaymentRecord(4, 2, 2025, 9, 0, "C", 7.0, 3L));
            return null;
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.adapter != null);

        pickDate(activity, 2025, 2, 3);
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 2 && activity.total == 75.5);
        assertEquals("03/02/2025", activity.dateText.getText().toString());
        // Record "B" at 11:05 is listed before record "A" at 10:00, so the list runs newest first.
        assertEquals("B", activity.adapter.items.get(0).sms);
        assertEquals("TOTAL: $75.50", activity.totalText.getText().toString());

        pickDate(activity, 2025, 2, 5);
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 0 && activity.total == 0.0);
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals("TOTAL: $0.00", activity.totalText.getText().toString());
    }

    @Test
    public void pullToRefreshReadsNewMessages() throws Exception {
        TestSupport.setUp(true, TestSupport.sms("07:00", "Transferencia recibida. Monto: 10.00 CUP"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 1);
        // The new line is appended to the same inbox file named by the sms.inbox property, so only
        // a fresh read can pick it up; 10 + 5 gives the 15.00 total.
        Files.write(Paths.get(System.getProperty("sms.inbox")),
                Collections.singletonList(TestSupport.sms("07:30", "Transferencia recibida. Monto: 5.00 CUP")),
                StandardOpenOption.APPEND);

        activity.swipeRefresh.setRefreshing(true);
        // The refresh listener is called directly after the spinner is shown, and the test then
        // expects the spinner to be hidden again.
        new ResultCallback(activity, 0).onRefresh();
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 2 && activity.total == 15.0);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("TOTAL: $15.00", activity.totalText.getText().toString());
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    private static void pickDate(MainActivity activity, int year, int month, int day) {
        activity.selectDateButton.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so February is passed as 1.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
