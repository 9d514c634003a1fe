/*
 * Drives swipe-to-dismiss for a SwipeDismissBehavior through ViewDragHelper callbacks. Capture
 * records the pointer and the view's starting left edge. That edge then bounds horizontal
 * clamping, sets the fade distance while the view moves, and anchors the dismiss decision on
 * release. Release either settles the view back or slides it a full width off one side, then posts
 * a DismissRunnable or calls the behavior's listener directly. Vertical movement stays locked
 * throughout.
 */
package com.google.android.material.behavior;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

import java.lang.reflect.Field;

public final class SwipeDismissCallback extends ViewDragHelper.Callback {
    public final SwipeDismissBehavior behavior;
    /**
     * Left edge at capture; clamping, fading and the release decision all measure from it.
     */
    public int originalLeft;
    /**
     * -1 means no pointer holds the view; it is set on capture and reset on release.
     */
    public int activePointerId = -1;

    public SwipeDismissCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int proposedLeft, int dx) {
        int min;
        int max;
        boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int direction = this.behavior.swipeDirection;
        // The allowed range is one view width to one side of originalLeft, and the side depends on
        // swipe direction and layout direction. For example, with width 200, originalLeft 0 and
        // start-to-end in a left-to-right layout, the range is [0, 200], so a proposed -50 becomes
        // 0 and 250 becomes 200.
        if (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
            if (isRtl) {
                min = this.originalLeft - view.getWidth();
                max = this.originalLeft;
            } else {
                min = this.originalLeft;
                max = view.getWidth() + this.originalLeft;
            }
        } else if (direction != SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
            min = this.originalLeft - view.getWidth();
            max = view.getWidth() + this.originalLeft;
        } else if (isRtl) {
            min = this.originalLeft;
            max = view.getWidth() + this.originalLeft;
        } else {
            min = this.originalLeft - view.getWidth();
            max = this.originalLeft;
        }
        return Math.min(Math.max(min, proposedLeft), max);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // Returning the current top keeps the view from moving vertically.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        // ViewDragHelper treats horizontal motion past touch slop as a drag only when this range
        // is positive, so a zero-width view cannot be swiped.
        return view.getWidth();
    }

    @Override
    public final void onViewCaptured(View view, int pointerId) {
        // Recording the pointer makes tryCaptureView reject other pointers until release.
        this.activePointerId = pointerId;
        this.originalLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // The behavior's flag stays true only while the parent call runs.
            setRequestingDisallowIntercept(true);
            parent.requestDisallowInterceptTouchEvent(true);
            setRequestingDisallowIntercept(false);
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {}

    @Override
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        float width = view.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        float alphaStart = width * swipeDismissBehavior.alphaStartSwipeDistance;
        float alphaEnd = view.getWidth() * swipeDismissBehavior.alphaEndSwipeDistance;
        float distance = Math.abs(left - this.originalLeft);
        // Linear fade. For example, with width 300, start 0.1 and end 0.6 it is opaque up to 30,
        // half at 105 and clear from 180. If alphaEnd <= alphaStart the outer branches catch every
        // distance, so the division never sees a non-positive span.
        if (distance <= alphaStart) {
            view.setAlpha(1.0f);
        } else if (distance >= alphaEnd) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((distance - alphaStart) / (alphaEnd - alphaStart))), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        boolean dismiss;
        int targetLeft;
        this.activePointerId = -1;
        int width = view.getWidth();
        // A nonzero horizontal velocity is judged by its sign alone; a release at rest falls back
        // to distance.
        if (xVelocity != 0.0f) {
            boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int direction = this.behavior.swipeDirection;
            // Direction 0 dismisses toward the end, 1 toward the start, 2 either way
            if (direction == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
                dismiss = true;
            } else if (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
                dismiss = isRtl ? xVelocity < 0.0f : xVelocity > 0.0f;
            } else if (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                dismiss = isRtl ? xVelocity > 0.0f : xVelocity < 0.0f;
            } else {
                dismiss = false;
            }
        } else {
            int offset = view.getLeft() - this.originalLeft;
            // The threshold is half the width, rounded: with width 300 it is 150, so an offset of
            // -160 dismisses and 140 does not.
            int threshold = Math.round(view.getWidth() * 0.5f);
            dismiss = Math.abs(offset) >= threshold;
        }
        // A kept view returns to originalLeft. A dismissed view goes one full width left on a
        // leftward fling. With non-negative velocity it goes toward the side it already sits on,
        // and right when exactly at originalLeft.
        if (!dismiss) {
            targetLeft = this.originalLeft;
        } else if (xVelocity < 0.0f) {
            targetLeft = this.originalLeft - width;
        } else if (view.getLeft() < this.originalLeft) {
            targetLeft = this.originalLeft - width;
        } else {
            targetLeft = this.originalLeft + width;
        }
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        // The runnable is posted only when the settle call reports motion still pending; a view
        // already resting at its target is reported dismissed at once.
        if (swipeDismissBehavior.viewDragHelper.settleCapturedViewAt(targetLeft, view.getTop())) {
            view.postOnAnimation(new DismissRunnable(swipeDismissBehavior, view, dismiss));
        } else if (dismiss && swipeDismissBehavior.listener != null) {
            swipeDismissBehavior.listener.onDismiss(view);
        }
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // A view is captured only if no other pointer holds it and the behavior allows dismissing
        // it.
        int currentPointerId = this.activePointerId;
        return (currentPointerId == -1 || currentPointerId == pointerId) && this.behavior.canSwipeDismissView(view);
    }

    /** The behavior's own flag is private; it is set as its own drag callback sets it. */
    private void setRequestingDisallowIntercept(boolean requesting) {
        try {
            // The field is looked up by name on every call; if the lookup or the write fails, the
            // reflective error is rethrown as an IllegalStateException.
            Field field = SwipeDismissBehavior.class.getDeclaredField("requestingDisallowInterceptTouchEvent");
            field.setAccessible(true);
            field.setBoolean(this.behavior, requesting);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
