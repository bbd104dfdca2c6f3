// Stand-in for HockeyApp's crash manager (net.hockeyapp.android, not served), under the name the
// app calls (b_2.a = register). It writes each uncaught crash, with the listener's contact, user
// and description, to files/hockeyapp/<time>.stacktrace instead of uploading it, then lets the
// previous handler end the process.
package net.hockeyapp.android;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public final class b_2 {

    private b_2() {
    }

    public static void a(Context context, final CrashManagerListener listener) {
        final File dir = new File(context.getFilesDir(), "hockeyapp");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            dir.mkdirs();
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".stacktrace")))) {
                out.println("Contact: " + listener.getContact());
                out.println("User: " + listener.getUserID());
                out.println("Description: " + listener.getDescription());
                throwable.printStackTrace(out);
            } catch (Exception ignored) {
                // the report is lost, the crash goes on as before
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
