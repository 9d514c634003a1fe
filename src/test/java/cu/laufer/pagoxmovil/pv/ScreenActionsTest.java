/*
 * Robolectric tests of the main screen's buttons and menu. They cover the cash-payment entry with
 * its checks, its effect on list and total, and the spreadsheet report built from the day's
 * payments. They also cover clearing the cash field, switching the theme colour from the toolbar
 * menu, and the version, contact and exit actions. Each test starts from a fresh
 * TestSupport.setUp, and the list-based checks wait on the main looper because the list loads
 * asynchronously.
 */
package cu.laufer.pagoxmovil.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {
    @Rule
    public final TestSupport support = new TestSupport();

    @Test
    public void cashPaymentsAreCheckedStoredAndExported() throws Exception {
        TestSupport.setUp(true, TestSupport.sms("14:05", "Se ha realizado una transferencia de 100.00 CUP. Transaccion: TX42"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 1);

        // An empty text, a non-number and zero are each rejected with the same toast.
        for (String bad : new String[]{"", "abc", "0"}) {
            activity.cashPaymentEdit.setText(bad);
            activity.cashButton.performClick();
            assertEquals("Escriba un importe válido", ShadowToast.getTextOfLatestToast());
        }
        // A comma decimal is accepted: "12,50" adds 12.5, which with the 100.00 SMS gives 112.50.
        // The field is cleared and the cash entry is listed first.
        activity.cashPaymentEdit.setText("12,50");
        activity.cashButton.performClick();
        assertEquals("", activity.cashPaymentEdit.getText().toString());
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 2 && activity.total == 112.5);
        assertEquals("PAGO EN EFECTIVO", activity.adapter.items.get(0).sms);
        assertEquals("TOTAL: $112.50", activity.totalText.getText().toString());

        activity.exportPdfButton.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Reporte guardado"));
        // The report goes under reportes in the app's external files directory, named with the
        // zero-padded day, month and year, and the toast repeats its full path.
        File file = new File(activity.getExternalFilesDir(null), String.format(Locale.US, "reportes/Pagos_%02d-%02d-%04d.xls",
                activity.day, activity.month, activity.year));
        assertEquals("Reporte guardado en " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // jxl cells are addressed as (column, row). Row 0 holds the title, row 4 the column
        // headers, rows 5 and 6 the cash and SMS payments, and row 7 the total, with its label in
        // column 1 and the sum in column 2.
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals("REPORTE DE PAGOS", sheet.getCell(0, 0).getContents());
        assertEquals("TRANSACCION", sheet.getCell(3, 4).getContents());
        assertEquals("PAGO EN EFECTIVO", sheet.getCell(3, 5).getContents());
        // The 14:05 SMS time is written on a 12-hour clock without padding the minute, giving "2:5
        // PM".
        assertEquals("2:5 PM", sheet.getCell(1, 6).getContents());
        assertEquals("TX42", sheet.getCell(3, 6).getContents());
        assertEquals(112.5, ((jxl.NumberCell) sheet.getCell(2, 7)).getValue(), 0.001);
        assertEquals("TOTAL : ", sheet.getCell(1, 7).getContents());
        // The date column holds day-month-year without zero padding, unlike the file name.
        assertEquals(activity.day + "-" + activity.month + "-" + activity.year, sheet.getCell(0, 5).getContents());
    }

    @Test
    public void eraseAndCancelEmptyTheCashEntry() throws Exception {
        TestSupport.setUp(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.cashPaymentEdit.setText("5");
        activity.cashEraseButton.performClick();
        assertEquals("", activity.cashPaymentEdit.getText().toString());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(activity.cashPaymentEdit, 0);
        activity.cashPaymentEdit.setText("7");
        // Cancel empties the field as erase does, and also hides the soft keyboard that was shown
        // before.
        activity.cashCancelButton.performClick();
        assertEquals("", activity.cashPaymentEdit.getText().toString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void themeItemSwitchesToTheOtherColour() throws Exception {
        TestSupport.setUp(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MenuItem item = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_toggle_theme);
        assertEquals("Cambiar a Rosa", item.getTitle().toString());
        // From the default blue, the menu offers pink. Selecting it saves "pink", and once the
        // looper has idled, the activity obtained from the controller must offer blue instead.
        controller.get().onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pink", controller.get().getSharedPreferences("MyPrefs", 0).getString("theme_color", null));
        MainActivity recreated = controller.get();
        assertEquals("Cambiar a Azul", ((Toolbar) recreated.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_toggle_theme).getTitle().toString());
    }

    @Test
    public void versionContactAndBackButtons() throws Exception {
        TestSupport.setUp(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.freeButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The free button's dialog reuses the button text as its title, and its message starts
        // with Versión de prueba.
        assertEquals(activity.freeButton.getText().toString(), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Versión de prueba"));

        // whatsappButton starts an ACTION_SEND intent aimed at the com.whatsapp package;
        // gmailButton starts an ACTION_SENDTO intent with a mailto address.
        activity.whatsappButton.performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        activity.gmailButton.performClick();
        Intent gmail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, gmail.getAction());
        assertEquals("mailto", gmail.getData().getScheme());

        // Back goes through a confirmation dialog, and confirming it finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿SALIR DE LA APLICACIÓN?", shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
