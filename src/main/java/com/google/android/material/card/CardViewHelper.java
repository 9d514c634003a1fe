/*
 * Builds and maintains the drawables of a MaterialCardView. These are the shaped background, a
 * foreground made of ripple, content and checked-icon layers, and inset wrappers that leave room
 * for compat shadows. One ShapeAppearanceModel is kept in sync across the background, the
 * foreground shape and the ripple shape. The foreground depends on whether the card counts as
 * clickable; the layered version is built lazily and its icon layer is positioned by
 * updateLayerInset. Fading the checked icon runs through CardAnimatorListener, which writes
 * checkedAnimationProgress so setChecked can resume an interrupted fade.
 */
package com.google.android.material.card;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import androidx.cardview.widget.CardView;

import app.ui.card.CardAnimatorListener;
import app.ui.card.CardInsetDrawable;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import cu.laufer.pagoxmovil.pv.R;

public final class CardViewHelper {

    /**
     * 1 - COS_45, about 0.293, times a corner radius gives how far the rounded arc lies inside the
     * square corner along the diagonal. A radius of 10 gives about 2.93.
     */
    public static final double COS_45 = Math.cos(Math.toRadians(45.0));
    /**
     * Vertical insets use 1.5 times the maximum elevation; horizontal insets use 1 times.
     */
    private static final float SHADOW_MULTIPLIER = 1.5f;
    private static final int DEFAULT_STYLE = R.style.CardView;
    /**
     * Used as the checked icon when none is given. It is a blank ColorDrawable on API 28 and
     * lower, and null above that.
     */
    public static final ColorDrawable compatBackground;
    public final MaterialCardView cardView;
    public final Rect contentPadding = new Rect();
    public final MaterialShapeDrawable cardBackground;
    public boolean isBackgroundOverwritten = false;
    public final MaterialShapeDrawable fgContentDrawable;
    public Drawable foregroundDrawable;
    public Drawable checkedIcon;
    public ColorStateList rippleColor;
    public ShapeAppearanceModel shapeAppearance;
    public ColorStateList checkedIconTint;
    public ColorStateList strokeColor;
    public LayerDrawable checkedLayer;
    public RippleDrawable rippleDrawable;
    public MaterialShapeDrawable rippleShape;
    public final TimeInterpolator motionInterpolator;
    public int contentPaddingLeft;
    public int contentPaddingRight;
    public int contentPaddingTop;
    public int checkedIconGravity;
    public ValueAnimator checkedAnimator;
    /**
     * Runs from 0 (icon hidden) to 1 (icon shown).
     */
    public float checkedAnimationProgress = 0.0f;
    public boolean pendingCheckState;

    static {
        compatBackground = Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
    }

    public final int hideDuration;
    public final int showDuration;

    public CardViewHelper(final MaterialCardView materialCardView, final AttributeSet set) {
        this.cardView = materialCardView;

        // 1. Background
        cardBackground = new MaterialShapeDrawable(materialCardView.getContext(), set, R.attr.materialCardViewStyle, R.style.Widget_MaterialComponents_CardView);
        // Elevation overlay needs the context's theme, so it is initialized right after the
        // drawable is created.
        cardBackground.initializeElevationOverlay(materialCardView.getContext());
        cardBackground.setShadowColor(Color.DKGRAY);

        // 2. Shape
        final ShapeAppearanceModel.Builder shapeAppearanceBuilder = cardBackground.getShapeAppearanceModel().toBuilder();
        final TypedArray attributes = materialCardView.getContext().obtainStyledAttributes(set, R.styleable.CardView, R.attr.materialCardViewStyle, CardViewHelper.DEFAULT_STYLE);

        // Only a cardCornerRadius that the style sets is used for all four corners. Otherwise
        // the builder keeps the corners it took from cardBackground.
        if (attributes.hasValue(R.styleable.CardView_cardCornerRadius)) {
            // A radius of 12 makes every corner 12, replacing whatever sizes came from the
            // background's style.
            float radius = attributes.getDimension(R.styleable.CardView_cardCornerRadius, 0.0f);

            shapeAppearanceBuilder.setTopLeftCornerSize(radius);
            shapeAppearanceBuilder.setTopRightCornerSize(radius);
            shapeAppearanceBuilder.setBottomRightCornerSize(radius);
            shapeAppearanceBuilder.setBottomLeftCornerSize(radius);
        }

        // 3. FG Content Drawable
        fgContentDrawable = new MaterialShapeDrawable();
        this.setShapeAppearance(shapeAppearanceBuilder.build());

        // 4. Animation values
        motionInterpolator = MotionUtils.resolveThemeInterpolator(cardView.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
        // Each duration falls back to 300 ms when the theme does not define it.
        showDuration = MotionUtils.resolveThemeDuration(cardView.getContext(), R.attr.motionDurationShort2, 300);
        hideDuration = MotionUtils.resolveThemeDuration(cardView.getContext(), R.attr.motionDurationShort1, 300);

        attributes.recycle();
    }

    /**
     * A rounded corner of size 10 gives about 2.93, a cut corner of size 10 gives 5, and any other
     * treatment gives 0.
     */
    public static float calculateShadowOffset(final CornerTreatment cornerTreatment, final float size) {
        if (cornerTreatment instanceof RoundedCornerTreatment) {
            return (float) ((1.0 - CardViewHelper.COS_45) * size);
        }
        if (cornerTreatment instanceof CutCornerTreatment) {
            return size / 2.0f;
        }
        return 0.0f;
    }

    /**
     * Returns the largest inward offset over the four corners, each from the corner's size as
     * cardBackground resolves it against its bounds.
     */
    public final float getMaxElevationInset() {
        // Resolved sizes depend on the background's bounds, so corner sizes given relative to the
        // bounds produce offsets only after the background has been laid out.
        final CornerTreatment firstCorner = shapeAppearance.getTopLeftCorner();
        final MaterialShapeDrawable cardBackground = this.cardBackground;
        final float firstOffset = calculateShadowOffset(firstCorner, cardBackground.getTopLeftCornerResolvedSize());
        final CornerTreatment secondCorner = shapeAppearance.getTopRightCorner();
        final float firstTwo = Math.max(firstOffset, calculateShadowOffset(secondCorner, cardBackground.getTopRightCornerResolvedSize()));
        final CornerTreatment thirdCorner = shapeAppearance.getBottomRightCorner();
        final float firstThree = Math.max(firstTwo, calculateShadowOffset(thirdCorner, cardBackground.getBottomRightCornerResolvedSize()));
        final CornerTreatment fourthCorner = shapeAppearance.getBottomLeftCorner();
        return Math.max(firstThree, calculateShadowOffset(fourthCorner, cardBackground.getBottomLeftCornerResolvedSize()));
    }

    /**
     * The ripple and its shape are built once. The layers are ripple, content and checked icon, in
     * that order. Index 2 gets an id so setCheckedIcon can swap the icon and updateLayerInset can
     * position it.
     */
    public final LayerDrawable createCheckedLayer() {
        if (rippleDrawable == null) {
            rippleShape = new MaterialShapeDrawable(shapeAppearance);
            rippleDrawable = new RippleDrawable(rippleColor, null, rippleShape);
        }
        if (checkedLayer == null) {
            final RippleDrawable rippleDrawable = this.rippleDrawable;

            final Drawable back = fgContentDrawable;
            final Drawable checkedIcon = this.checkedIcon;
            final Drawable[] layers = {rippleDrawable, back, checkedIcon};

            checkedLayer = new LayerDrawable(layers);
            checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return checkedLayer;
    }

    /**
     * With compat padding and a maximum elevation of 4, the vertical inset is ceil(6) = 6 and the
     * horizontal inset is 4. Adding a corner inset of 2.93 gives 9 and 7. Without compat padding
     * both insets are 0.
     */
    public final CardInsetDrawable createInsetDrawable(final Drawable drawable) {
        final CardView cardView = this.cardView;
        int horizontalInset;
        int verticalInset;

        if (cardView.getUseCompatPadding()) {
            verticalInset = (int) Math.ceil(cardView.getMaxCardElevation() * CardViewHelper.SHADOW_MULTIPLIER + (shouldPadForCorners() ? getMaxElevationInset() : 0.0f));
            horizontalInset = (int) Math.ceil(cardView.getMaxCardElevation() + (shouldPadForCorners() ? getMaxElevationInset() : 0.0f));
        }
        else {
            horizontalInset = 0;
            verticalInset = 0;
        }

        return new CardInsetDrawable(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }

    public final void updateLayerInset(final int width, final int height) {
        if (checkedLayer == null) {
            return;
        }
        final MaterialCardView cardView = this.cardView;
        int verticalShadow;
        int horizontalShadow;
        if (cardView.getUseCompatPadding()) {
            // Doubled to cover both sides: an elevation of 4 gives a vertical total of 12 and a
            // horizontal total of 8.
            verticalShadow = (int) Math.ceil((this.cardView.getMaxCardElevation() * CardViewHelper.SHADOW_MULTIPLIER + (this.shouldPadForCorners() ? this.getMaxElevationInset() : 0.0f)) * 2.0f);
            horizontalShadow = (int) Math.ceil((this.cardView.getMaxCardElevation() + (this.shouldPadForCorners() ? this.getMaxElevationInset() : 0.0f)) * 2.0f);
        }
        else {
            verticalShadow = (horizontalShadow = 0);
        }
        // Example with gravity END|TOP, width 100, content padding left and right of 8, and
        // horizontal shadow 8. Left becomes 100 - 8 - 8 - 8 = 76 and right becomes 8, so the icon
        // layer is 16 wide at the end. With height 60 and vertical shadow 12, top is 8 and bottom
        // is 32, leaving 20 in height.
        final int checkedIconGravity = this.checkedIconGravity;
        int left;
        if ((checkedIconGravity & Gravity.END) == Gravity.END) {
            left = width - this.contentPaddingLeft - this.contentPaddingRight - horizontalShadow;
        }
        else {
            left = this.contentPaddingLeft;
        }
        int bottom;
        if ((checkedIconGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            bottom = this.contentPaddingLeft;
        }
        else {
            bottom = height - this.contentPaddingLeft - this.contentPaddingRight - verticalShadow;
        }
        int right;
        if ((checkedIconGravity & Gravity.END) == Gravity.END) {
            right = this.contentPaddingLeft;
        }
        else {
            right = width - this.contentPaddingLeft - this.contentPaddingRight - horizontalShadow;
        }
        int top;
        if ((checkedIconGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            top = height - this.contentPaddingLeft - this.contentPaddingRight - verticalShadow;
        }
        else {
            top = this.contentPaddingLeft;
        }
        // Right-to-left layouts swap the horizontal insets
        int insetLeft;
        int insetRight;
        if (this.cardView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            insetLeft = right;
            insetRight = left;
        }
        else {
            insetLeft = left;
            insetRight = right;
        }
        // Layer 2 is the checked icon placed by createCheckedLayer.
        this.checkedLayer.setLayerInset(2, insetLeft, top, insetRight, bottom);
    }

    /**
     * Does nothing until an icon has been set.
     */
    public final void setChecked(final boolean checked, final boolean animate) {
        if (checkedIcon == null) {
            return;
        }
        if (animate) {
            // The duration scales with the distance left. Checking from progress 0.4 leaves 0.6,
            // so with a show duration of 300 the fade takes 180 ms.
            final float target = checked ? 1.0f : 0.0f;
            final float remaining;
            if (checked) {
                remaining = 1.0f - checkedAnimationProgress;
            }
            else {
                remaining = checkedAnimationProgress;
            }
            final ValueAnimator checkedAnimator = this.checkedAnimator;
            if (checkedAnimator != null) {
                // The running animator is cancelled first so two animators never write the
                // progress at once.
                checkedAnimator.cancel();
                this.checkedAnimator = null;
            }
            // The fade starts from the current progress, not from 0 or 1, so a reversed fade does
            // not jump.
            this.checkedAnimator = ValueAnimator.ofFloat(checkedAnimationProgress, target);
            this.checkedAnimator.addUpdateListener(new CardAnimatorListener(0, this));

            this.checkedAnimator.setInterpolator(motionInterpolator);
            this.checkedAnimator.setDuration((long) (remaining * (checked ? showDuration : hideDuration)));
            this.checkedAnimator.start();
        }
        else {
            checkedIcon.setAlpha(checked ? 0xFF : 0);
            checkedAnimationProgress = checked ? 1.0f : 0.0f;
        }
    }

    public final void setCheckedIcon(final Drawable drawable) {
        if (drawable != null) {
            // mutate keeps later tint and alpha changes from reaching other users of the same
            // drawable state. The non-animated setChecked call then matches the icon to the card's
            // current checked state.
            checkedIcon = drawable.mutate();
            checkedIcon.setTintList(checkedIconTint);
            setChecked(cardView.isChecked(), false);
        }
        else {
            checkedIcon = compatBackground;
        }
        final LayerDrawable checkedLayer = this.checkedLayer;
        if (checkedLayer != null) {
            // An existing layer gets the new icon in place; a layer built later picks up the
            // current icon when it is created.
            checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, checkedIcon);
        }
    }

    public final void setShapeAppearance(final ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        final MaterialShapeDrawable cardBackground = this.cardBackground;
        cardBackground.setShapeAppearanceModel(shapeAppearance);
        // The shadow bitmap is drawn only for shapes that are not a plain rounded rectangle.
        cardBackground.setShadowBitmapDrawingEnable(!cardBackground.isRoundRect());
        final MaterialShapeDrawable fgContentDrawable = this.fgContentDrawable;
        if (fgContentDrawable != null) {
            fgContentDrawable.setShapeAppearanceModel(shapeAppearance);
        }
        final MaterialShapeDrawable rippleShape = this.rippleShape;
        if (rippleShape != null) {
            rippleShape.setShapeAppearanceModel(shapeAppearance);
        }
    }

    /**
     * All three conditions must hold: preventCornerOverlap is on, cardBackground.isRoundRect(), and
     * compat padding is used.
     */
    public final boolean shouldPadForCorners() {
        final CardView cardView = this.cardView;
        // Requires all of preventCornerOverlap, a rounded-rectangle background and compat padding.
        return cardView.getPreventCornerOverlap() && this.cardBackground.isRoundRect() && cardView.getUseCompatPadding();
    }

    /**
     * The card counts as clickable if it is clickable itself. Otherwise the method climbs past
     * every view that duplicates its parent's state and checks the first view that doesn't, or the
     * topmost view reached. For example, a non-clickable card that mirrors a clickable parent
     * counts as clickable.
     */
    public final boolean isClickableCard() {
        final View card = cardView;

        if (card.isClickable()) {
            return true;
        }

        // Walk up while the view mirrors its parent's state
        View view = card;
        while (true) {
            if (!view.isDuplicateParentStateEnabled()) break;

            final ViewParent viewParent = view.getParent();
            if (!(viewParent instanceof View)) break;

            view = (View) viewParent;
        }

        return view.isClickable();
    }

    public final void updateForeground() {
        // The previous foreground is kept so the card is changed only when the chosen drawable is
        // a different object.
        final Drawable foregroundDrawable = this.foregroundDrawable;

        Drawable drawable;

        if (isClickableCard()) drawable = createCheckedLayer();
        else drawable = fgContentDrawable;

        this.foregroundDrawable = drawable;

        if (foregroundDrawable != drawable) {
            final View card = cardView;

            // An existing inset wrapper is reused and keeps its insets. Only a card without one
            // gets a newly computed wrapper.
            if (card.getForeground() instanceof InsetDrawable) {
                ((InsetDrawable) card.getForeground()).setDrawable(drawable);
            }
            else {
                card.setForeground(createInsetDrawable(drawable));
            }
        }
    }

    public final void updateContentPadding() {
        final MaterialCardView cardView = this.cardView;

        // Corner padding, reduced by the part the card's own radius already covers
        final int padding = (int) ((cardView.getPreventCornerOverlap() && !cardBackground.isRoundRect() || shouldPadForCorners() ? this.getMaxElevationInset() : 0.0f)
                - (cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()
                ? (float) ((1.0 - CardViewHelper.COS_45) * cardView.getCardViewRadius()) : 0.0f));

        final Rect contentPadding = this.contentPadding;
        // CardView adds its own shadow padding to this when compat padding is on.
        cardView.setAncestorContentPadding(contentPadding.left + padding, contentPadding.top + padding, contentPadding.right + padding, contentPadding.bottom + padding);
    }

    public final void updateBackground() {
        // An overwritten background is left alone, but the foreground is always rewrapped with
        // freshly computed insets.
        if (!isBackgroundOverwritten) cardView.setBackgroundInternal(createInsetDrawable(cardBackground));

        cardView.setForeground(createInsetDrawable(foregroundDrawable));
    }
}
