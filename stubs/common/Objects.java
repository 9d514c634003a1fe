package common;

/**
 * Stand-in for the sign-in library's null-safe equality helper.
 */
public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
