// Stand-in for HockeyApp's crash reporting SDK (net.hockeyapp.android, not served): the listener
// that gives a crash report its contact, user and description. Only the members the app calls.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public String getContact() {
        return null;
    }

    public String getUserID() {
        return null;
    }

    public String getDescription() {
        return null;
    }
}
