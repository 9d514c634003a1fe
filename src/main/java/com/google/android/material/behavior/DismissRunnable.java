package com.google.android.material.behavior;

import android.view.View;

/**
 * Settles a released view frame by frame; once it rests, a dismissed view is reported to the
 * behavior's listener. (The behavior's own settle runnable is private.)
 */
public final class DismissRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public DismissRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public final void run() {
        if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
        } else if (dismiss && behavior.listener != null) {
            behavior.listener.onDismiss(view);
        }
    }
}
