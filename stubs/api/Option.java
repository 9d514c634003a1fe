package api;

/**
 * Stand-in for the sign-in library's marker type of an API's options (sign-in is not rebuilt).
 */
public interface Option {
}
