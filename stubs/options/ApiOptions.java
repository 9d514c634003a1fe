package options;

/**
 * Stand-in for the sign-in library's internal API options (sign-in services are not
 * rebuilt here): it only keeps the kind it is built with.
 */
public final class ApiOptions {
    public final int kind;

    public ApiOptions(int kind) {
        this.kind = kind;
    }
}
