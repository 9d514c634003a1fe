/*
 * Robolectric tests of licence handling: SmsdelicenciaWorker reading bank messages, its
 * transaction-id and amount parsers, and opening a database left at schema version 1. Workers and
 * database queries run on a background thread through TestSupport. Queries go through DbRunner
 * with numbered SqlQueryTask objects, and the tests compare their results directly.
 */
package cu.laufer.pagoxmovil.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.database.DaoTaskAdapter;

import cu.laufer.pagoxmovil.pv.data.AppDatabase;

import dbaccess.DbRunner;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sms.SmsInfo;

import tasks.SqlQueryTask;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    @Rule
    public final TestSupport support = new TestSupport();

    @Test
    public void noMessageActivatesAndTheSmsWorkerStaysInTrial() throws Exception {
        // Five bank messages dated today: one outgoing 500.00 transfer to a card and four incoming
        // ones. None of them is expected to activate the licence, and the SMS worker afterwards
        // stores only three of the five.
        Application app = TestSupport.setUp(true,
                TestSupport.sms("07:00", "Se ha realizado una transferencia a la tarjeta 9200123456789012 de 500.00 CUP. Transaccion: LIC1"),
                TestSupport.sms("07:05", "Transferencia recibida a (tarjeta del vendedor). Monto: 300.00 CUP. Transaccion: LIC2"),
                TestSupport.sms("07:10", "Transferencia recibida a (tarjeta del vendedor). Monto: 50.00 CUP. Transaccion: LIC3"),
                TestSupport.sms("07:15", "Transferencia recibida a (tarjeta del vendedor). Monto: 300.00 CUP"),
                TestSupport.sms("07:20", "Transferencia recibida. Monto: 400.00 CUP"));
        AppDatabase db = AppDatabase.getInstance(app);
        TestSupport.runWorker(SmsdelicenciaWorker.class);
        assertEquals(0, (int) (Integer) TestSupport.background(() -> DbRunner.run(db, true, false, new SqlQueryTask(17))));
        assertNull(TestSupport.background(() -> DbRunner.run(db, true, false, new SqlQueryTask(18))));

        TestSupport.runWorker(SmsWorker.class);
        // Calendar months start at 0, so one is added to match the stored month.
        Calendar today = Calendar.getInstance();
        assertEquals(3, TestSupport.rows(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.YEAR)).size());
    }

    @Test
    public void licenceMessageRules() {
        // The id is the word after TRANSACCION, with or without a colon, and "NO" when that word
        // is missing. Amounts accept a point or a comma as the decimal mark, as in 120,5 → 120.5,
        // and yield 0.0 when the text holds no number.
        assertEquals("AB12", SmsdelicenciaWorker.extractTransactionId("PAGO. TRANSACCION: AB12"));
        assertEquals("X9", SmsdelicenciaWorker.extractTransactionId("TRANSACCION X9 OK"));
        assertEquals("NO", SmsdelicenciaWorker.extractTransactionId("PAGO SIN NUMERO"));
        assertEquals(250.0, SmsdelicenciaWorker.parseAmount("USTED HA REALIZADO UNA TRANSFERENCIA DE 250.00 CUP"), 0);
        assertEquals(120.5, SmsdelicenciaWorker.parseAmount("IMPORTE PAGADO: 120,5"), 0);
        assertEquals(0.0, SmsdelicenciaWorker.parseAmount("SIN IMPORTE"), 0);
    }

    @Test
    public void versionOneDatabaseOpensUpgradedWithItsRows() throws Exception {
        Application app = TestSupport.setUp(true);
        // The version-1 file is written by hand under the name AppDatabase opens, holding one
        // activation row and one payment row. It is closed before AppDatabase opens it, so the
        // upgrade to version 4 runs on existing data.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("pagosxmovil.db"), null);
        old.execSQL("CREATE TABLE `Sms` (`idsms` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Dia` INTEGER NOT NULL, `Mes` INTEGER NOT NULL, `Anio` INTEGER NOT NULL, `Hora` INTEGER NOT NULL, `Minuto` INTEGER NOT NULL, `Sms` TEXT, `Importe` REAL NOT NULL, `body` TEXT, `date` INTEGER NOT NULL, `FechaOriginal` INTEGER NOT NULL, `imageFileName` TEXT)");
        old.execSQL("CREATE TABLE `activaciones` (`transaccion` TEXT NOT NULL, `monto` REAL NOT NULL, `fechaPago` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`transaccion`))");
        old.execSQL("INSERT INTO activaciones (transaccion, monto, fechaPago, timestamp) VALUES ('T1', 500, '2024-01-01 10:00', 0)");
        old.execSQL("INSERT INTO Sms (Dia, Mes, Anio, Hora, Minuto, Sms, Importe, date, FechaOriginal) VALUES (1, 1, 2024, 9, 30, 'X', 80, 5, 5)");
        old.setVersion(1);
        old.close();

        AppDatabase db = AppDatabase.getInstance(app);
        SmsInfo added = new SmsInfo();
        added.address = "T2";
        added.category = "2025-01-01 10:00";
        added.label = "SI";
        // A new activation is added through the repository after the upgrade, giving two
        // activation rows in all.
        TestSupport.background(() -> DbRunner.run(db, false, true, new DaoTaskAdapter(db.getSmsRepository(), 9, added)));
        List<SmsInfo> rows = TestSupport.background(() -> (List<SmsInfo>) DbRunner.run(db, true, false, new SqlQueryTask(19)));
        assertEquals(2, rows.size());
        // The migrated row keeps its transaction id, carries its old fechaPago text in message and
        // has no category; the added row keeps its label.
        assertEquals("T1", rows.get(0).address);
        assertEquals("2024-01-01 10:00", rows.get(0).message);
        assertNull(rows.get(0).category);
        assertEquals("SI", rows.get(1).label);
        assertEquals(1, TestSupport.rows(1, 1, 2024).size());
        assertEquals(4, TestSupport.background(() -> db.getOpenHelper().getReadableDatabase().getVersion()).intValue());
    }
}
