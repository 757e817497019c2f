// Stand-in for the host platform's conversion (push) service (kd.bos.servicehelper.botp).
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.DataStore;

/**
 * Pushes by a conversion rule stored as data: entity botp_convertrule, id = rule id, fields
 * sourceentity and targetentity, and rows fieldmap of targetfield &lt;- sourcefield (a source path;
 * one that starts with the selected row collection reads the selected row, the bare collection
 * name gives the row itself). One target per selected row.
 */
public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String source = args.getSourceEntityNumber();
        DynamicObject rule = DataStore.get("botp_convertrule", args.getRuleId());
        String ruleError = rule == null ? "conversion rule " + args.getRuleId() + " does not exist"
                : source.equals(rule.getString("sourceentity"))
                        && args.getTargetEntityNumber().equals(rule.getString("targetentity")) ? null
                        : "conversion rule " + args.getRuleId() + " does not convert " + source + " to "
                                + args.getTargetEntityNumber();
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        Map<String, List<ListSelectedRow>> byBill = args.getSelectedRows().stream().collect(Collectors.groupingBy(
                row -> String.valueOf(row.getPrimaryKeyValue()), LinkedHashMap::new, Collectors.toList()));
        for (List<ListSelectedRow> selected : byBill.values()) {
            Object pk = selected.get(0).getPrimaryKeyValue();
            DynamicObject bill = DataStore.get(source, pk);
            String error = ruleError != null ? ruleError : bill == null ? source + " " + pk + " does not exist" : null;
            List<DynamicObject> entries = new ArrayList<>();
            for (ListSelectedRow row : selected) {
                DynamicObject entry = bill == null || row.getEntryEntityKey() == null ? null
                        : bill.getDynamicObjectCollection(row.getEntryEntityKey()).stream()
                                .filter(e -> String.valueOf(e.getPkValue()).equals(String.valueOf(row.getEntryPrimaryKeyValue())))
                                .findFirst().orElse(null);
                if (error == null && entry == null && row.getEntryEntityKey() != null) {
                    error = "row " + row.getEntryPrimaryKeyValue() + " of " + source + " " + pk + " does not exist";
                }
                entries.add(entry);
            }
            SourceBillReport report = new SourceBillReport(pk, bill == null ? null : bill.getString("billno"));
            for (int i = 0; i < selected.size(); i++) {
                DynamicObject entry = entries.get(i);
                report.getLinkEntityRowReports().add(new SourceRowReport(entry == null ? 0 : entry.getInt("seq"), error));
                if (error == null) {
                    DynamicObject target = new DynamicObject(targetType);
                    for (DynamicObject map : rule.getDynamicObjectCollection("fieldmap")) {
                        List<Object> found = DataStore.values(bill, selected.get(i).getEntryEntityKey(), entry,
                                map.getString("sourcefield"));
                        target.set(map.getString("targetfield"), found.isEmpty() ? null : found.get(0));
                    }
                    result.getTargets().add(target);
                }
            }
            result.getBillReports().add(report);
        }
        return result;
    }
}
