/*
 * Receives a code and a report string, and exposes the current ConfigProvider report.
 */
package app.integrity;

public interface ResultCallback {

    void onReport(Integer code, String report);

    ConfigProvider.Report getReport();
}
