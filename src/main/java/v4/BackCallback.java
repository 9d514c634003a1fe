/*
 * Starts enabled (super(true)), so back shows a confirm dialog instead of the default back action:
 * Salir finishes the activity through DialogClickListener kind 3, and Cancelar only closes the
 * dialog.
 */
package v4;

import android.app.AlertDialog;

import androidx.activity.OnBackPressedCallback;

import cu.laufer.pagoxmovil.pv.MainActivity;

/**
 * Back asks before leaving the app.
 */
public final class BackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        new AlertDialog.Builder(activity)
                .setTitle("¿SALIR DE LA APLICACIÓN?")
                .setPositiveButton("Salir", new DialogClickListener(3, activity))
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
