/*
 * Collects detection results as two buffered lists of JSON-writable entries, events and messages,
 * and hands them to the SecurityReporter passed in, which also supplies the ResultMap used for
 * per-check verdicts. Subclasses add entries through the add methods, then call flushIfChanged or
 * scheduleFlush. Both paths pick between an asynchronous send of copies and a synchronous send of
 * the live lists, and clear the buffers afterwards. timedRun wraps a check to stamp its duration
 * in milliseconds, and addResult turns that verdict into a CLEAN or COMPROMISED entry in the
 * ResultMap.
 */
package app.integrity;

import android.os.Looper;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class EventCollector implements StatusTask {

    public static final String LOG_TAG = StringDecoder.decode("3273025F9AD696DF1FC312");

    /**
     * Unit of work timed by timedRun; run must return a non-null verdict, since timedRun stamps
     * the result directly.
     */
    public interface Task {
        DeviceVerdict run();
    }

    public final SecurityReporter configuration;
    /**
     * Pending report entries; cleared after each flush and also when flushIfChanged finds nothing
     * new to send.
     */
    public final List<JsonWritable> events;
    public final List<JsonWritable> messages;

    /**
     * Obtained once from the configuration at construction; dispatch writes every per-check level
     * and duration here.
     */
    public final ResultMap dispatcher;

    /**
     * Snapshot of events plus messages from the last flushIfChanged that led to a send; null until
     * the first call, which makes that first call always flush.
     */
    public List<JsonWritable> lastEvents;

    public EventCollector(SecurityReporter configuration) {
        this.events = new ArrayList<>();
        this.messages = new ArrayList<>();
        this.lastEvents = null;

        this.configuration = configuration;
        this.dispatcher = this.configuration.getInfo();
    }

    public void addEvent(final String type, final String message) {
        events.add(new KeyValueJsonEntry(type, message));
    }

    public void addMessage(final String type, final String message) {
        messages.add(new KeyValueJsonEntry(type, message));
    }

    public void addJson(final String key, final JSONObject json) {
        events.add(new JsonEntry(key, json));
    }

    public void addCertificate(String userId, X509Certificate certificate) {
        events.add(new CertificateJson(userId, certificate));
    }

    /**
     * Only an explicit level of 0 on the main thread takes the asynchronous path; null, any other
     * level, or a background thread sends synchronously. Example: level 0 from a worker thread
     * goes to flushEvents.
     */
    public void scheduleFlush(String applicationName, Integer level) {
        if (level != null && level == 0 && isMainThread())
            flushAll(applicationName);
        else
            flushEvents(applicationName);
    }

    public final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Empty hook called with a tag and a failure text; subclasses may override it to record
     * failures.
     */
    public void onFailure(String className, String method) {
    }

    /**
     * True for 3 and above; null counts as not exceeding.
     */
    public boolean exceedsThreshold(final Integer level) {
        return level != null && level > 2;
    }

    /**
     * Compares a combined snapshot with the previous one; a send happens when sizes differ or some
     * new entry is absent from the old list, judged by the entries' equals. Example: previous [a,
     * b] and new [b, a] match, so the buffers are just cleared and nothing is sent.
     */
    public void flushIfChanged(String client, Integer total) {
        final List<JsonWritable> newEvents = new ArrayList<>(events.size() + messages.size());
        newEvents.addAll(events);
        newEvents.addAll(messages);
        if (lastEvents == null) {
            lastEvents = newEvents;
            scheduleFlush(client, total);
        } else if (lastEvents.size() != newEvents.size() || !lastEvents.containsAll(newEvents)) {
            lastEvents = newEvents;
            scheduleFlush(client, total);
        } else {
            events.clear();
            messages.clear();
        }
    }

    public void flushAll(final String applicationName) {
        if (!events.isEmpty() || !messages.isEmpty()) {
            // Copies go to the asynchronous send because the original lists are cleared straight
            // after the call.
            List<JsonWritable> events = new ArrayList<>(this.events.size());
            events.addAll(this.events);
            List<JsonWritable> messages = new ArrayList<>(this.messages.size());
            messages.addAll(this.messages);
            configuration.sendThreatReportAsync(applicationName, events, messages);
            this.events.clear();
            this.messages.clear();
        }
    }

    public final void flushEvents(final String applicationName) {
        if (!events.isEmpty() || !messages.isEmpty()) {
            // The live lists are passed here and are cleared once this call returns.
            configuration.sendThreatReport(applicationName, events, messages);
            events.clear();
            messages.clear();
        }
    }

    public DeviceVerdict timedRun(Task task) {
        // Both readings are truncated to whole milliseconds before subtracting, so a run from 10.9
        // ms to 12.1 ms records 2 ms.
        long startNano = System.nanoTime() / 1_000_000;
        DeviceVerdict verdict = task.run();
        verdict.setTimestamp(System.nanoTime() / 1_000_000 - startNano);
        return verdict;
    }

    public void addResult(String className, DeviceVerdict result) {
        // A verdict that is not compromised maps to CLEAN, otherwise to COMPROMISED; its stored
        // duration travels with it.
        dispatch(className, !result.isCompromised() ? EventKind.Level.CLEAN : EventKind.Level.COMPROMISED, result.getTimestamp());
    }

    public final void dispatch(String className, EventKind.Level level, Long duration) {
        dispatcher.addEntry(className, level, duration);
    }

}
