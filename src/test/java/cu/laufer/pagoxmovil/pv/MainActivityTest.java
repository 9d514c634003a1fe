/*
 * Robolectric tests of MainActivity start-up. With READ_SMS already granted, the activity shows
 * the title, the version text and today's payments. Without it, a dialog asks first, and the
 * permission result decides whether a list appears or the activity finishes. The theme colour
 * saved in the MyPrefs preferences decides which primary colour the activity's theme resolves.
 */
package cu.laufer.pagoxmovil.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestSupport support = new TestSupport();

    @Test
    public void grantedStartShowsTitleVersionAndTodaysPayments() throws Exception {
        TestSupport.setUp(true, TestSupport.sms("09:15", "Se ha realizado una transferencia de 250.00 CUP. Transaccion: TR1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar title is the version_de_pruebas string in upper case, and the free button
        // shows a four-digit number followed by .1.
        assertEquals(activity.getString(R.string.version_de_pruebas).toUpperCase(), toolbar.getTitle().toString());
        assertTrue(activity.freeButton.getText().toString().matches("¡¡ VERSIÓN \\d{4}\\.1 !!"));
        // With the permission already granted, no dialog is expected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestSupport.waitFor(() -> activity.adapter.getItemCount() == 1 && activity.total == 250.0);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("TOTAL: $250.00", activity.totalText.getText().toString());
        assertEquals(View.GONE, activity.readProgress.getVisibility());
        // Without a saved theme colour, the primary colour resolves to blue 0xFF1565C0.
        assertEquals(primaryColor(activity), 0xFF1565C0);
    }

    @Test
    public void savedPinkThemeIsApplied() throws Exception {
        // commit writes the pink choice synchronously before the activity is built, so it is
        // already in place when the activity picks its theme.
        TestSupport.setUp(true).getSharedPreferences("MyPrefs", 0).edit().putString("theme_color", "pink").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(primaryColor(activity), 0xFFC2185B);
    }

    @Test
    public void permissionDialogAsksAndPermitirRequestsReadSms() throws Exception {
        TestSupport.setUp(false, TestSupport.sms("08:00", "Transferencia recibida. Monto: 40.00 CUP"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿PERMITIR ACCESO A LOS MENSAJES SMS?", shadowOf(dialog).getTitle().toString());
        assertEquals("Cancelar", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Pressing Permitir must lead to a READ_SMS permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_SMS, request.requestedPermissions[0]);

        // The permission is granted on the shadow application and the result callback is called by
        // hand, since Robolectric only records the request. The list then loads the single inbox
        // message.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> activity.adapter != null && activity.adapter.getItemCount() == 1);
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void refusedOrCancelledPermissionShowsNoList() throws Exception {
        TestSupport.setUp(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result shows a toast starting with Sin permiso and leaves the adapter unset.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sin permiso"));
        assertNull(activity.adapter);

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a second activity, pressing Cancelar in the dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    /**
     * Resolves colorPrimary through the activity's theme with references followed, so value.data
     * holds the final colour value.
     */
    private static int primaryColor(MainActivity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
