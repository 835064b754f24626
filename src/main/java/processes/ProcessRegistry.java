/*
 * Lists running processes by reading each numeric /proc entry's cmdline and keeping its first
 * argument as the process name. Entries that can't be read are skipped, and an empty list comes
 * back when /proc can't be listed.
 */
package processes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import processinfo.ProcessEntry;

/**
 * The running processes, read from /proc/<pid>/cmdline.
 */
public final class ProcessRegistry {
    private ProcessRegistry() {
    }

    public static List<ProcessEntry> getAll() {
        List<ProcessEntry> entries = new ArrayList<>();
        // Only all-digit names are process ids, so entries such as "self" are filtered out.
        // listFiles returns null when the directory can't be read.
        File[] pids = new File("/proc").listFiles((dir, name) -> name.matches("\\d+"));
        if (pids == null) {
            return entries;
        }
        for (File pid : pids) {
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(pid, "cmdline")))) {
                String cmdline = String.valueOf(reader.readLine());
                // Arguments in cmdline are separated by NUL, so cutting at the first one keeps
                // only the program name: "app\0--flag" gives "app".
                int end = cmdline.indexOf('\0');
                String name = (end < 0 ? cmdline : cmdline.substring(0, end)).trim();
                // Kernel threads have an empty cmdline and are dropped here.
                if (!name.isEmpty()) {
                    entries.add(new ProcessEntry(name));
                }
            } catch (Exception ignored) {
                // The process ended or can't be read.
            }
        }
        return entries;
    }
}
