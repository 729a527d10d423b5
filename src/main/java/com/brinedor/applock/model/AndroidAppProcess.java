/*
 * Reads a process's command line and real uid from /proc and accepts the process only if it looks
 * like an app. The constructor throws NotAndroidAppProcessException for other processes. It throws
 * IOException when the files cannot be read, for example because the process has exited. Only the
 * package name survives construction.
 */
package com.brinedor.applock.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * A running app process, read from /proc/&lt;pid&gt;. The package is the process name up to ':'.
 */
public class AndroidAppProcess {

    /** App uids start here; lower ones belong to the system. */
    private static final int FIRST_APPLICATION_UID = 10000;

    /**
     * Not an app process: no usable name, a native binary path, or a system uid.
     */
    public static class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super("The process " + pid + " does not belong to any application");
        }
    }

    private final String packageName;

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        String name = readCmdline(pid);
        // A name starting with '/' is an executable path, and one without a dot, such as "zygote",
        // is rejected as not being a package name.
        if (name.length() == 0 || name.startsWith("/") || !name.contains(".")) {
            throw new NotAndroidAppProcessException(pid);
        }
        // A missing or unparsable Uid line gives -1 and is rejected too; for example, uid 1000
        // fails and 10057 passes.
        if (readUid(pid) < FIRST_APPLICATION_UID) {
            throw new NotAndroidAppProcessException(pid);
        }
        int colon = name.indexOf(':');
        // For example, "a.b:remote" gives "a.b".
        this.packageName = colon >= 0 ? name.substring(0, colon) : name;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The first NUL-separated field of /proc/pid/cmdline. */
    private static String readCmdline(int pid) throws IOException {
        InputStream in = new FileInputStream(new File("/proc/" + pid + "/cmdline"));
        try {
            StringBuilder sb = new StringBuilder();
            int c;
            // Stops at the first NUL byte (0) or at end of file (-1); each byte is taken as one
            // char.
            while ((c = in.read()) > 0) {
                sb.append((char) c);
            }
            return sb.toString().trim();
        } finally {
            in.close();
        }
    }

    /** The real uid from the "Uid:" line of /proc/pid/status; -1 when absent. */
    private static int readUid(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // The line lists the real, effective, saved and filesystem uids in that order;
                    // parts[0] is the real one.
                    String[] parts = line.substring(4).trim().split("\\s+");
                    try {
                        return Integer.parseInt(parts[0]);
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                }
            }
        } finally {
            reader.close();
        }
        return -1;
    }
}
