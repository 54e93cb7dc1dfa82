package deviceid;

import android.content.Context;

/**
 * Stand-in for a small device-identifier library: makes the Identifier for an app.
 */
public final class IdentifierFactory {
    public static Identifier create(Context context) {
        return new Identifier(context.getApplicationContext());
    }
}
