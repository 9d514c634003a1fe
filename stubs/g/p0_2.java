package g;

import android.view.View;

/**
 * Stand-in for an unexposed library internal that CardAnimatorListener kind 1 reads: its view.
 */
public class p0_2 {
    public View i;
}
