/*
 * Lists app processes by walking /proc. Each directory whose name parses as an integer is handed
 * to AndroidAppProcess as a pid. Non-numeric names, pids it rejects and IOExceptions are skipped,
 * so the list holds only processes that constructed successfully.
 */
package com.brinedor.applock.a;

import com.brinedor.applock.model.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RunningProcessScanner {
    public static List<AndroidAppProcess> listProcesses() {

        List<AndroidAppProcess> processes = new ArrayList<>();

        File[] files = new File("/proc").listFiles();
        for (File file : files) {
            if (!file.isDirectory()) continue;
            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            AndroidAppProcess process;
            try {
                process = new AndroidAppProcess(pid);
            } catch (AndroidAppProcess.NotAndroidAppProcessException | IOException e) {
                continue;
            }
            processes.add(process);
        }
        return processes;
    }
}
