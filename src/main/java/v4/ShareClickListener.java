/*
 * Builds an intent aimed at one app package by kind: 0 sends preset plain text to WhatsApp, and
 * any other kind opens a mailto: message in Gmail with a preset subject and no recipient.
 */
package v4;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Contact buttons: 0 = a WhatsApp message, 1 = a Gmail e-mail.
 */
public final class ShareClickListener implements View.OnClickListener {
    public final int kind;

    public ShareClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        if (kind == 0) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp")
                    .putExtra(Intent.EXTRA_TEXT, "Hola, le escribo sobre Pagos en Línea (PAGOxMOVIL PV).");
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).setPackage("com.google.android.gm")
                    .putExtra(Intent.EXTRA_SUBJECT, "Pagos en Línea (PAGOxMOVIL PV)");
        }
        // Because setPackage names one app, the start throws ActivityNotFoundException when that
        // app is absent, and this is turned into a toast naming it.
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(view.getContext(), kind == 0 ? "WhatsApp no está instalado" : "Gmail no está instalado",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
