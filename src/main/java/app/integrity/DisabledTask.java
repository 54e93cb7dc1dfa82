/*
 * Stands in as a task that never runs anything: execute does nothing and isEnabled answers false
 * whatever the analyzer says.
 */
package app.integrity;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class DisabledTask extends EventCollector {
    public static final String TAG_PREFIX = StringDecoder.decode("146B044492D281");
    public static final String TAG_NAME = StringDecoder.decrypt(StringDecoder.decodeHex("1A73054491DA9C8523C9072902A8D29A360F0C3FE67D999B9A5C3666806143B62C542F72B1E4"));

    public Set<String> seenValues = new HashSet<>();
    public final Context appContext;
    public final boolean enabled;

    public DisabledTask(SecurityReporter analyzer, Context context) {
        super(analyzer);
        // The analyzer's enabled state is read once here, so later changes in the analyzer do not
        // reach this field.
        this.enabled = analyzer.isEnabled();
        this.appContext = context;
    }

    @Override
    public void execute(Context context) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
