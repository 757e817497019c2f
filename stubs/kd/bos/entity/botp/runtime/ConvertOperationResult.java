// Stand-in for the host platform's push result (kd.bos.entity.botp.runtime).
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {

    private final List<SourceBillReport> billReports = new ArrayList<>();

    private final List<DynamicObject> targets = new ArrayList<>();

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    /**
     * The targets as they were built, still unsaved.
     */
    public List<DynamicObject> getTargets() {
        return targets;
    }

    /**
     * Hands the targets to the provider, then returns them unsaved.
     */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType mainType) {
        provider.fillReferenceData(targets.toArray(), mainType);
        return targets;
    }
}
