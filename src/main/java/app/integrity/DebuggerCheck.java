package app.integrity;

import static app.integrity.StringDecoder.decodeString;
import static app.integrity.StringDecoder.hexToBytes;
import static app.integrity.StringDecoder.xorDecode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

// DebuggerCheck looks for an attached debugger, a debuggable build and a positive value in a prefixed line of a file. The emulator check is a stub that returns false.
public class DebuggerCheck extends LongResultReporter {

    public DebuggerCheck(SecurityReporter reporter, BitFlags flags, ResultCallback callback) {
        super(reporter, callback);
    }

    // runs the checks, combines their flags and returns them as a DeviceVerdict
    private DeviceVerdict buildResult(Context context) {
        boolean debuggerConnected = isDebuggerConnected();   // check if debugger is active
        boolean debuggableApp = isDebuggableApp(context);   // check if app is debuggable
        boolean isEmulator = isEmulatorStub();   // always false

        // if any of these are true, consider the environment suspicious
        boolean isCompromised = debuggerConnected | debuggableApp | isEmulator;

        boolean entryDetected = checkFileEntry();

        // build DeviceVerdict
        return new DeviceVerdict(!isCompromised, !entryDetected, true);
    }

    @Override
    public void execute(Context context) {
        runChecks(context);
    }

    // checks if the app is marked as debuggable and returns true if it is
    public final boolean isDebuggableApp(Context ctx) {
        // app is debuggable if FLAG_DEBUGGABLE is set
        boolean debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            addFinding(decodeString("")); // record detected flag
            return true;
        }
        return false;
    }

    public void runChecks(Context context) {
        super.reportResult(timedRun(() -> buildResult(context)));
    }

    // reads a file line by line and returns true if the line starting with the prefix holds a number above zero
    public final boolean checkFileEntry() {
        String prefix = decodeString(""); // decode prefix string
        try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(xorDecode(hexToBytes(""))))
                    , 1000 // buffer size
            )) {
            for (String line; (line = reader.readLine()) != null; ) { // iterate lines
                if (line.length() <= prefix.length() || !line.substring(0, prefix.length())
                        .equalsIgnoreCase(prefix)) continue; // skip lines that don't start with prefix
                int value = Integer.decode(line.substring(prefix.length() + 1).trim()); // parse number after the separator
                if (value > 0) {
                    addFinding(xorDecode(hexToBytes(""))); // record event
                    return true;
                }
                break; // done with the matching line
            }
        } catch (Exception e) {
        }
        return false;
    }

    // always returns false
    public final boolean isEmulatorStub() {
        return false;
    }

    // checks if a debugger is currently connected and returns true if it is
    public final boolean isDebuggerConnected() {
        if (Debug.isDebuggerConnected()) { // debugger currently attached
            addFinding(decodeString("")); // record event
            return true;
        }
        return false;
    }
}
