// Stand-in for the host platform's conversion report of a source row (kd.bos.entity.botp.runtime).
package kd.bos.entity.botp.runtime;

public class SourceRowReport {

    private final int entrySeq;

    private final String failMessage;

    /**
     * @param failMessage null when the row converted
     */
    public SourceRowReport(int entrySeq, String failMessage) {
        this.entrySeq = entrySeq;
        this.failMessage = failMessage;
    }

    public int getEntrySeq() {
        return entrySeq;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
