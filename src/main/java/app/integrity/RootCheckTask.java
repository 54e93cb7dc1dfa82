/*
 * Decides whether root access is reported by whether one reflective static call succeeds, then
 * passes a verdict built from that answer to the inherited status reporter.
 */
package app.integrity;

import android.content.Context;

import r1.ClientOptions;

/**
 * Runs a reflective device check and reports the result.
 */
public class RootCheckTask extends ResultReporter {
    public RootCheckTask(SecurityReporter analyzer, ResultCallback notifier) {
        super(analyzer, notifier);
    }

    @Override
    public void execute(Context context) {
        runCheck(context);
    }

    public void runCheck(Context context) {
        // The verdict is built inside timedRun so its cost is part of what gets reported.
        super.reportStatus(timedRun(() -> createRootResult(context)));
    }

    private DeviceVerdict createRootResult(Context context) {
        boolean rooted = checkRootAccess(context);
        // The first constructor argument is the negation of rooted: a successful reflective call
        // yields false there, a failed one true.
        return new DeviceVerdict(!rooted, true, true);
    }

    /**
     * Loads a class and invokes a static method on it with the context and a null options object;
     * on success an event is logged and true returned, while any Throwable, such as a missing
     * class, missing method or failure inside the call, yields false.
     */
    public final boolean checkRootAccess(Context context) {
        try {
            Class<?> methodClass = Class.forName(StringDecoder.decode("18720C189FDB9DCA37C5012108F5D5923512470FE05DA8BDA2711E5EBC1D648C1868135F8ACAD6CA23C55B100AB7D2963A"));
            methodClass.getMethod(StringDecoder.decrypt(StringDecoder.decodeHex("086900448A")), Context.class, ClientOptions.class).invoke((Object) null, context, (ClientOptions) null);
            super.addEvent(StringDecoder.decrypt(StringDecoder.decodeHex("1A6D087B9BC790C437E214290E95CE8716034419CC4DACAAB267")), StringDecoder.decrypt(StringDecoder.decodeHex("0F6F1453")));
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
