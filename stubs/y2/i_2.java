package y2;

/**
 * Stand-in for an unexposed library internal that CardAnimatorListener kind 1 reads: its holder.
 */
public class i_2 {
    public Object c;
}
