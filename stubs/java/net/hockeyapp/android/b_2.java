// Stand-in for HockeyApp's crash manager (net.hockeyapp.android, not served), under the name the
// app calls (b_2.a = register). It writes each uncaught crash, with the listener's contact, user
// and description, to files/hockeyapp/<time>.stacktrace instead of uploading it, then lets the
// previous handler end the process. Registering again keeps the one handler, with the new listener.
package net.hockeyapp.android;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public final class b_2 {

    private b_2() {
    }

    public static void a(Context context, final CrashManagerListener listener) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof Handler) {
            ((Handler) current).listener = listener;
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new Handler(new File(context.getFilesDir(), "hockeyapp"), current, listener));
        }
    }

    private static final class Handler implements Thread.UncaughtExceptionHandler {
        private final File dir;
        private final Thread.UncaughtExceptionHandler previous;
        private CrashManagerListener listener;

        Handler(File dir, Thread.UncaughtExceptionHandler previous, CrashManagerListener listener) {
            this.dir = dir;
            this.previous = previous;
            this.listener = listener;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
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
        }
    }
}
