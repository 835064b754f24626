package processinfo;

/**
 * A running process, by the name in its command line.
 */
public class ProcessEntry {
    public final String processName;

    public ProcessEntry(String processName) {
        this.processName = processName;
    }
}
