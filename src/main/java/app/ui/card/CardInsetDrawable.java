package app.ui.card;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * An InsetDrawable that asks for no minimum size and adds no padding, so a card's background and
 * foreground never change the card's measured size or content padding.
 */
public final class CardInsetDrawable extends InsetDrawable {

    public CardInsetDrawable(Drawable drawable, int left, int top, int right, int bottom) {
        super(drawable, left, top, right, bottom);
    }

    @Override
    public int getMinimumWidth() {
        return -1;
    }

    @Override
    public int getMinimumHeight() {
        return -1;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return false;
    }
}
