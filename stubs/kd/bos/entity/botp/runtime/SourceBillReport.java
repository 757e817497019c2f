// Stand-in for the host platform's conversion report of a source bill (kd.bos.entity.botp.runtime).
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * A source bill's report: it succeeded when none of its selected rows failed.
 */
public class SourceBillReport {

    private final Object billId;

    private final String billNo;

    private final List<SourceRowReport> linkEntityRowReports = new ArrayList<>();

    public SourceBillReport(Object billId, String billNo) {
        this.billId = billId;
        this.billNo = billNo;
    }

    public Object getBillId() {
        return billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public boolean isSuccess() {
        return linkEntityRowReports.stream().allMatch(row -> row.getFailMessage() == null);
    }

    public List<SourceRowReport> getLinkEntityRowReports() {
        return linkEntityRowReports;
    }
}
