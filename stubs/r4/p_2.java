package r4;

import android.view.View;

/**
 * Stand-in for an unexposed library internal that CardAnimatorListener reads: its faded view.
 */
public class p_2 {
    public View d;
}
