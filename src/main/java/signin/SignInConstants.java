/*
 * Builds one shared Api at class load, labelled "Auth.GOOGLE_SIGN_IN_API", from an ApiOptions and
 * a ClientBuilder made here.
 */
package signin;

import client.ClientBuilder;

import options.ApiOptions;

import sms.Api;

public abstract class SignInConstants {
    public static final Api signInApi;

    static {
        ClientBuilder builder = new ClientBuilder(3);
        ApiOptions options = new ApiOptions(4);
        signInApi = new Api("Auth.GOOGLE_SIGN_IN_API", options, builder);
    }
}
