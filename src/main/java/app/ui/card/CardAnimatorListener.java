/*
 * Animator update listener that applies each frame to a target chosen by kind. The shared target
 * field is cast to match that kind.
 */
package app.ui.card;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.card.CardViewHelper;

import g.p0_2;

import r4.k_2;
import r4.p_2;

import y2.i_2;

public final class CardAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    // Selects which target is updated: 0 = checked icon of a card, 1 = parent invalidation, other = view alpha
    public final int kind;
    public final Object target;

    public CardAnimatorListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public CardAnimatorListener(i_2 holder, View view) {
        this.kind = 1;
        this.target = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0: {
                // Sets the icon alpha on a 0 to 255 scale, so 0.5 gives 127. It also stores the
                // progress, which setChecked later uses to resume from the current point.
                CardViewHelper helper = (CardViewHelper) target;
                float animatedValue = (Float) animation.getAnimatedValue();
                helper.checkedIcon.setAlpha((int) (animatedValue * 255.0f));
                helper.checkedAnimationProgress = animatedValue;
                return;
            }
            case 1: {
                // Only redraws the parent found through the target's fields; the animated value is
                // not read here.
                View view = (View) ((p0_2) ((i_2) target).c).i.getParent();
                view.invalidate();
                return;
            }
            default: {
                p_2 holder = (k_2) target;
                // Applies the float value straight to the view's 0 to 1 alpha.
                float animatedValue = (Float) animation.getAnimatedValue();
                holder.d.setAlpha(animatedValue);
                return;
            }
        }
    }
}
