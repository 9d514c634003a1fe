/*
 * Launches MainActivity under Robolectric with the SMS inbox provider and the androidx start-up
 * provider registered, then pumps the main looper until WorkManager reports no enqueued, running
 * or blocked work for twenty checks in a row. It then prints the toolbar title, date, total, each
 * adapter row, the version button, any showing dialog with its visible buttons and the latest
 * toast, and renders the front window to a PNG. Providers and the permission are set up before the
 * activity is built, so they exist when its setup runs.
 */
package cu.laufer.pagoxmovil.pv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import inbox.SmsInboxProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: Robolectric is the Android host. MainActivity is launched as Android would,
 * with the SMS inbox stand-in serving the file given as -Dsms.inbox and READ_SMS granted when
 * -Dgrant=true; WorkManager starts as the manifest's start-up provider starts it. When the screen
 * has settled, what it shows is printed and drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // if it is absent, READ_SMS stays denied.
        if (Boolean.getBoolean("grant")) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WorkQuery pending = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED);
        // The settled counter resets whenever work is pending. If work finishes at pass 10, the
        // loop ends at pass 30; it always stops after 600 passes, about 30 seconds of sleeping.
        for (int settled = 0, i = 0; settled < 20 && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Idling runs only main-looper tasks, so the sleep gives WorkManager's background
            // threads time to progress between checks.
            Thread.sleep(50);
            // Blocks until WorkManager's future for the query resolves.
            boolean busy = !WorkManager.getInstance(app).getWorkInfos(pending).get().isEmpty();
            settled = busy ? 0 : settled + 1;
        }
        System.out.println("=== Screen ===");
        System.out.println("Title:   " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Date:    " + activity.dateText.getText());
        System.out.println("Total:   " + activity.totalText.getText());
        if (activity.adapter != null) {
            RecyclerView.Adapter adapter = activity.adapter;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // A fresh holder of view type 0 is created and bound for each position, so rows
                // print even when the RecyclerView has not laid any out.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.smsRecycler, 0);
                adapter.bindViewHolder(holder, i);
                View row = holder.itemView;
                System.out.println("Row:     " + ((TextView) row.findViewById(R.id.tvHora)).getText() + "  "
                        + ((TextView) row.findViewById(R.id.tvMonto)).getText() + "  "
                        + ((TextView) row.findViewById(R.id.tvMensaje)).getText().toString().replace('\n', ' '));
            }
        }
        System.out.println("Version: " + activity.freeButton.getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed or drawn.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:  " + shadowOf(dialog).getTitle());
            System.out.println("         " + shadowOf(dialog).getMessage());
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("Button:  " + button.getText());
                }
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast:   " + ShadowToast.getTextOfLatestToast());
        }
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // createBitmap rejects a zero width or height, which an unlaid-out decor view reports, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException; PNG is lossless, so the quality value has no effect.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/screen.png");
    }
}
