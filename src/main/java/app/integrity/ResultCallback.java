package app.integrity;

public interface ResultCallback {

    void onReport(Integer code, String report);

    ConfigSource.Report getReport();
}
