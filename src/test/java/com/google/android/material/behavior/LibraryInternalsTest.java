/*
 * Robolectric tests that drive Material card and behavior internals directly, without touch or
 * layout passes. The card test builds a CardViewHelper on a MaterialCardView and checks its
 * foreground, its checked-icon alpha and its inset geometry. The swipe test feeds a
 * SwipeDismissCallback fixed positions, then installs its own viewDragHelper so release() can
 * capture, drag and release the view by hand. The remaining tests toggle touch exploration on
 * hide-on-scroll behaviors and compare SignInState values built from Api objects. Animated steps
 * only finish when the main looper is advanced, so they are followed by idleFor calls.
 */
package com.google.android.material.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import behavior.TouchExplorationListener;

import com.google.android.material.card.CardViewHelper;
import com.google.android.material.card.MaterialCardView;

import cu.laufer.pagoxmovil.pv.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signin.SignInConstants;
import signin.SignInState;

import sms.Api;

@RunWith(RobolectricTestRunner.class)
public class LibraryInternalsTest {
    /**
     * Views are built on the application context wrapped in the app's theme, so the card and
     * behaviors resolve their styled attributes from that theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_PagoxMovilPV);

    @Test
    public void cardHelperBuildsDrawablesChecksAndInsets() {
        MaterialCardView card = new MaterialCardView(context);
        CardViewHelper helper = new CardViewHelper(card, null);
        helper.updateForeground();
        assertTrue(card.getForeground() instanceof InsetDrawable);
        ColorDrawable icon = new ColorDrawable(0xFF00FF00);
        helper.setCheckedIcon(icon);
        // Checking without animation makes the checked icon fully opaque at once. Unchecking with
        // animation only reaches alpha 0 and progress 0 after a second of main-looper time.
        helper.setChecked(true, false);
        assertEquals(255, icon.getAlpha());
        helper.setChecked(false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, icon.getAlpha());
        assertEquals(0f, helper.checkedAnimationProgress, 0f);

        // With compat padding on, corner overlap off and a maximum elevation of 4, the inset
        // drawable trims 4 px from the left and right and 6 px from the top and bottom. On 100×100
        // bounds the wrapped drawable therefore ends up at (4, 6)–(96, 94).
        card.setUseCompatPadding(true);
        card.setPreventCornerOverlap(false);
        card.setMaxCardElevation(4f);
        InsetDrawable inset = helper.createInsetDrawable(new ColorDrawable());
        inset.setBounds(0, 0, 100, 100);
        assertEquals(new Rect(4, 6, 96, 94), inset.getDrawable().getBounds());
    }

    @Test
    public void swipeCallbackClampsFadesAndDecidesDismissal() {
        SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();
        SwipeDismissCallback callback = new SwipeDismissCallback(behavior);
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        View view = new View(activity);
        parent.addView(view, new FrameLayout.LayoutParams(300, 100));
        activity.setContentView(parent);
        // Idling lets layout run so the view really is 300 px wide; the clamping and fade numbers
        // below are all derived from that width.
        shadowOf(Looper.getMainLooper()).idle();
        // The view is captured while its left edge is 0, so every expected value below is an
        // offset from 0.
        callback.onViewCaptured(view, 0);
        // Start-to-end keeps the left edge within [0, 300], so -50 clamps to 0 and 500 clamps to
        // 300. End-to-start mirrors this to [-300, 0].
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        assertEquals(0, callback.clampViewPositionHorizontal(view, -50, 0));
        assertEquals(300, callback.clampViewPositionHorizontal(view, 500, 0));
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START);
        assertEquals(0, callback.clampViewPositionHorizontal(view, 50, 0));
        assertEquals(-300, callback.clampViewPositionHorizontal(view, -500, 0));

        // Fading starts at 0.1 × 300 = 30 px and ends at 0.6 × 300 = 180 px. At 105 px the view is
        // (105 − 30) / (180 − 30) = 0.5 of the way, so alpha is 0.5; at 200 px, past the end,
        // alpha is 0.
        behavior.setStartAlphaSwipeDistance(0.1f);
        behavior.setEndAlphaSwipeDistance(0.6f);
        callback.onViewPositionChanged(view, 105, 0, 0, 0);
        assertEquals(0.5f, view.getAlpha(), 0.001f);
        callback.onViewPositionChanged(view, 200, 0, 0, 0);
        assertEquals(0f, view.getAlpha(), 0f);

        boolean[] dismissed = {false};
        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View v) {
                dismissed[0] = true;
            }

            @Override
            public void onDragStateChanged(int state) {
            }
        });
        // A real ViewDragHelper over the parent, wired to the same callback, receives the capture
        // and the up event in release(). The swipe direction is still end-to-start from above.
        behavior.viewDragHelper = ViewDragHelper.create(parent, callback);
        // A 50 px drag toward the end goes against the end-to-start direction, so the view settles
        // back at 0 and the listener stays silent. Pulls of 200 and 300 px toward the start both
        // end at -300, one full width off, and call onDismiss.
        assertEquals(0, release(behavior, view, 50));
        assertTrue(!dismissed[0]);
        assertEquals(-300, release(behavior, view, -200));
        assertTrue(dismissed[0]);
        dismissed[0] = false;
        assertEquals(-300, release(behavior, view, -300));
        assertTrue(dismissed[0]);
    }

    /**
     * Moves the view back to left 0, captures it, shifts it by dragBy without sending move events,
     * then sends a bare ACTION_UP, so no drag speed builds up. Two seconds of looper time let any
     * settle animation finish before the final left edge is read.
     */
    private static int release(SwipeDismissBehavior<View> behavior, View view, int dragBy) {
        view.offsetLeftAndRight(-view.getLeft());
        behavior.viewDragHelper.captureChildView(view, 0);
        view.offsetLeftAndRight(dragBy);
        long now = SystemClock.uptimeMillis();
        behavior.viewDragHelper.processTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return view.getLeft();
    }

    @Test
    public void touchExplorationSlidesHiddenViewsBack() {
        View view = new View(context);
        HideBottomViewOnScrollBehavior<View> bottom = new HideBottomViewOnScrollBehavior<>();
        bottom.slideDown(view);
        // A view slid down stays down while touch exploration is off; turning exploration on
        // slides it back up. The edge-based behavior likewise brings a slid-out view back in.
        new TouchExplorationListener(bottom, view, 0).onTouchExplorationStateChanged(false);
        assertTrue(bottom.isScrolledDown());
        new TouchExplorationListener(bottom, view, 0).onTouchExplorationStateChanged(true);
        assertTrue(bottom.isScrolledUp());

        HideViewOnScrollBehavior<View> side = new HideViewOnScrollBehavior<>(HideViewOnScrollBehavior.EDGE_RIGHT);
        side.slideOut(view);
        new TouchExplorationListener(side, view, 1).onTouchExplorationStateChanged(true);
        assertTrue(side.isScrolledIn());
    }

    @Test
    public void signInStatesCompareByFlagAndToken() {
        // The two Api objects differ only in text. With flag false and text left as constructed,
        // the state equals SignInState.DEFAULT, hash code included; a text of "token" makes it
        // differ.
        Api same = new Api(16, false);
        same.flag = Boolean.FALSE;
        Api other = new Api(16, false);
        other.flag = Boolean.FALSE;
        other.text = "token";
        assertEquals(SignInState.DEFAULT, new SignInState(same));
        assertEquals(SignInState.DEFAULT.hashCode(), new SignInState(same).hashCode());
        assertNotEquals(SignInState.DEFAULT, new SignInState(other));
        assertNotNull(SignInConstants.signInApi);
    }
}
