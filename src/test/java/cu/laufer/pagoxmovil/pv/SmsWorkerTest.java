/*
 * Robolectric test of SmsWorker: from a mixed inbox it must store only today's bank payments, at
 * most three in trial mode, and store nothing more when run a second time. describe turns the
 * stored rows into one string so their order, amounts and times are checked in a single
 * comparison.
 */
package cu.laufer.pagoxmovil.pv;

import static org.junit.Assert.assertEquals;

import androidx.work.ListenableWorker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sms.PaymentRecord;

@RunWith(RobolectricTestRunner.class)
public class SmsWorkerTest {
    @Rule
    public final TestSupport support = new TestSupport();

    @Test
    public void storesTodaysBankPaymentsOnceAndAtMostThreeInTrial() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The seven inbox lines include a rejected transfer, a payment dated yesterday, a payment
        // from another sender, a store purchase and a later 300.00 transfer.
        TestSupport.setUp(true,
                TestSupport.sms("08:00", "Se ha realizado una transferencia de 100.00 CUP a su cuenta. Transaccion: A1"),
                TestSupport.sms("08:10", "Transferencia recibida. Monto: 75.50 CUP"),
                TestSupport.sms("08:20", "La transferencia fue rechazada"),
                "PAGOxMOVIL\t" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime())
                        + " 09:00\tSe ha realizado una transferencia de 60.00 CUP",
                "OTRO\t" + TestSupport.TODAY + " 08:30\tSe ha realizado una transferencia de 10.00 CUP",
                TestSupport.sms("08:40", "Entidad: Tienda. ID compra: 777. Importe: 20.00 CUP"),
                TestSupport.sms("08:50", "Le ha realizado una transferencia de 300.00 CUP"));
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH), month = today.get(Calendar.MONTH) + 1, year = today.get(Calendar.YEAR);

        assertEquals(ListenableWorker.Result.success(), TestSupport.runWorker(SmsWorker.class));
        // Only three rows come out, newest first: the purchase, the 75.50 transfer and the 100.00
        // transfer; the 8:50 line is left out as well. Minutes are stored as numbers, so 08:00
        // prints as 8:0.
        assertEquals("[20.0@8:40, 75.5@8:10, 100.0@8:0]", describe(TestSupport.rows(day, month, year)));

        // A second run over the same inbox leaves the count at three, so no message is stored
        // twice.
        TestSupport.runWorker(SmsWorker.class);
        assertEquals(3, TestSupport.rows(day, month, year).size());
    }

    private static String describe(List<PaymentRecord> rows) {
        List<String> out = new ArrayList<>();
        for (PaymentRecord row : rows) {
            // Each row becomes amount@hour:minute, with the numbers printed exactly as stored.
            out.add(row.amount + "@" + row.hour + ":" + row.minute);
        }
        return out.toString();
    }
}
