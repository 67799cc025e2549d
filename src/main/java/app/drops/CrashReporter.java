package app.drops;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import app.crashreport.CrashReport;
import app.crashreport.EntryStore;
import app.crashreport.FileEntryStore;
import app.crashreport.HttpUploadTarget;
import app.crashreport.ReportSender;
import app.crashreport.UploadTarget;
import app.prefs.store.Prefs;
import app.util.HttpFetcher;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

public class CrashReporter {

    private static boolean installed;
    private static boolean uploadEnabled;

    private static FileEntryStore createLogger(File dir) {
        return new FileEntryStore(dir, "AKEBI_", ".log");
    }

    private static String joinValues(Object... values) {
        StringBuilder builder = new StringBuilder();

        for (Object value : values) {
            int pos0 = builder.length();
            builder.append(value);
            int pos1 = builder.length();

            for (int i = pos0; i < pos1; i++)
                if (builder.charAt(i) == '\u0000')
                    builder.setCharAt(i, '\u0001');

            builder.append('\u0000');
        }

        if (builder.length() > 0)
            builder.setLength(builder.length() - 1);

        return builder.toString();
    }

    public static void install(Context context) {
        synchronized (CrashReporter.class) {
            if (!installed) {

                UploadTarget[] targets;

                try {
                    targets = new UploadTarget[]{new CrashLogSink(
                            new HttpUploadTarget(
                                    new URL(HttpFetcher.serverUrl("https://app-server.example/akebi/crash.php"))))};
                }
                catch (MalformedURLException e) {
                    targets = new UploadTarget[0];
                }

                ReportSender.getInstance()
                        .setTargets(createLoggers(
                                context.getDir("log", 0),
                                context.getCacheDir(),
                                context.getExternalFilesDir(null),
                                context.getExternalCacheDir()
                        ), targets);

                String versionName, versionCode;

                try {
                    PackageInfo info = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);

                    versionName = info.versionName;
                    versionCode = Integer.toString(info.versionCode);
                }

                catch (PackageManager.NameNotFoundException e) {
                    versionName = "unknown";
                    versionCode = "unknown";
                }

                CrashReport.getInstance().setSessionId(joinValues(
                        Build.VERSION.CODENAME,
                        Build.VERSION.INCREMENTAL,
                        Build.VERSION.RELEASE,
                        Build.VERSION.SDK,
                        Build.VERSION.SDK_INT,
                        Build.TAGS,
                        Build.CPU_ABI,
                        Build.CPU_ABI2,
                        Build.HARDWARE,
                        Build.PRODUCT,
                        Build.MANUFACTURER,
                        Build.MODEL,

                        new Date().toString(),
                        versionName,
                        versionCode,
                        79
                ));

                final Thread.UncaughtExceptionHandler previousHandler =
                        Thread.getDefaultUncaughtExceptionHandler();

                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        CrashReport report = CrashReport.getInstance();

                        report.append("--- Crash ---");
                        report.append("Thread Name: %s", thread == null ? "" : thread.getName());
                        appendThrowable(report, throwable, 4);
                        report.append("--- Crash End ---");

                        report.sendNow();

                        previousHandler.uncaughtException(thread, throwable);
                    }

                    private void appendThrowable(CrashReport report, Throwable error, int depth) {
                        if (depth <= 0)
                            return;

                        else if (error == null)
                            report.append("<null>");

                        else {
                            report.append("Class: %s", error.getClass().getCanonicalName());
                            report.append("Message: %s", error.getMessage());

                            StringWriter writer = new StringWriter();
                            error.printStackTrace(new PrintWriter(writer));
                            report.append("Stack trace: %s", writer.toString());

                            report.append("Caused by:");
                            appendThrowable(report, error.getCause(), depth - 1);
                        }
                    }
                });

                // The user's choice, stored by the preference screen or the first-run dialogs
                uploadEnabled = Prefs.analyticsEnabled.read(PreferenceManager.getDefaultSharedPreferences(context));

                installed = true;
            }
        }
    }

    public static void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    private static EntryStore[] createLoggers(File... dirs) {
        EntryStore[] outputs = new EntryStore[dirs.length];
        int i1 = 0;

        for (int i0 = 0; i0 < outputs.length; i0++)
            if (dirs[i0] != null)
                outputs[i1++] = createLogger(dirs[i0]);

        return Arrays.copyOf(outputs, i1);
    }

    public static void flushLogs() {
        ReportSender.getInstance().flushAsync();
    }

    public static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    private static class CrashLogSink implements UploadTarget {
        private final HttpUploadTarget source;

        public CrashLogSink(HttpUploadTarget source) {
            this.source = source;
        }

        @Override
        public OutputStream openOutput() throws IOException {
            if (!uploadEnabled)
                throw new IOException("");

            return source.openOutput();
        }
    }
}
