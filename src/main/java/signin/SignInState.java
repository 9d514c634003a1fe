/*
 * Immutable sign-in options value built from an Api object's flag and text, with a shared DEFAULT
 * whose flag is false. equals and hashCode use the same fields, so equal values hash alike.
 */
package signin;

import com.google.android.gms.common.api.Api.ApiOptions;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

import sms.Api;

public final class SignInState implements ApiOptions.Optional {
    public static final SignInState DEFAULT;

    static {
        // DEFAULT is made once at class load; its token is whatever the new Api holds in text.
        Api builder = new Api(16, false);
        builder.flag = Boolean.FALSE;
        DEFAULT = new SignInState(builder);
    }

    public final boolean enabled;
    public final String token;

    public SignInState(Api builder) {
        // Unboxing means a null flag throws NullPointerException, and a non-String text throws
        // ClassCastException.
        this.enabled = (boolean) builder.flag;
        this.token = (String) builder.text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInState)) {
            return false;
        }
        SignInState that = (SignInState) obj;
        return Objects.equal(null, null)
                && this.enabled == that.enabled
                && Objects.equal(this.token, that.token);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.enabled), this.token});
    }
}
