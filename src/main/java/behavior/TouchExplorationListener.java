/*
 * Listens for touch exploration being switched and, when it turns on, brings a hidden view back
 * through the behavior it was built with. Type 0 casts the behavior to
 * HideBottomViewOnScrollBehavior and any other type casts it to HideViewOnScrollBehavior. The
 * behavior passed in must therefore match the type, or the cast fails when the callback arrives.
 */
package behavior;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int behaviorType;
    public final CoordinatorLayout.Behavior behavior;
    public final View view;

    public TouchExplorationListener(CoordinatorLayout.Behavior behavior, View view, int behaviorType) {
        this.behaviorType = behaviorType;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The type code picks the cast and the hidden-state check; the rest of each branch is the
        // same.
        switch (this.behaviorType) {
            case 0:
                HideBottomViewOnScrollBehavior behavior = (HideBottomViewOnScrollBehavior) this.behavior;
                // Only enabling acts, and only while scrolled down; disabling leaves the
                // view untouched.
                if (enabled && behavior.isScrolledDown()) {
                    behavior.slideUp(this.view);
                    return;
                }
                return;
            default:
                // Works like case 0 for the general behavior: if it has slid out and exploration
                // is enabled, it slides back in.
                HideViewOnScrollBehavior behavior2 = (HideViewOnScrollBehavior) this.behavior;
                if (enabled && behavior2.isScrolledOut()) {
                    behavior2.slideIn(this.view);
                    return;
                }
                return;
        }
    }
}
