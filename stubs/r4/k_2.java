package r4;

/**
 * Stand-in for an unexposed library internal that CardAnimatorListener's fade kind is given.
 */
public class k_2 extends p_2 {
}
