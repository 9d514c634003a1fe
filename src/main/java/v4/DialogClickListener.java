/*
 * Closes the dialog first, then acts on target by kind: 5 casts it to Runnable and runs it, and
 * any other kind casts it to Activity and finishes it, so target must match the kind or the cast
 * throws.
 */
package v4;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog buttons by kind: 5 = run the given Runnable, 3 = close the given activity.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (kind == 5) {
            ((Runnable) target).run();
        } else {
            ((Activity) target).finish();
        }
    }
}
