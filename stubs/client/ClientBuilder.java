package client;

/**
 * Stand-in for the sign-in library's internal client builder (sign-in services are not
 * rebuilt here): it only keeps the kind it is built with.
 */
public final class ClientBuilder {
    public final int kind;

    public ClientBuilder(int kind) {
        this.kind = kind;
    }
}
