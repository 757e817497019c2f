// Stand-in for the host platform's org service (kd.bos.servicehelper.org). Org relations and view
// membership are store data: entity bos_orgrelation (org and toorg, org ids; view; isdirect: org
// relates to toorg in view, directly or not) and entity bos_orgview (org id, view: org is of view).
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class OrgUnitServiceHelper {

    /**
     * The orgs that the org relates to in toViewType, only the direct ones when direct is set.
     * fromViewType is not used: a relation is kept for its target view only.
     */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, long orgId, boolean direct) {
        return DataStore.find("bos_orgrelation", new QFilter[] {new QFilter("org", "=", orgId),
                new QFilter("view", "=", toViewType)}).stream()
                .filter(relation -> !direct || relation.getBoolean("isdirect"))
                .map(relation -> relation.getLong("toorg")).collect(Collectors.toList());
    }

    /**
     * The orgs of the view, in the order they were stored. The flag is not used.
     */
    public static List<Long> getAllOrgByViewNumber(String viewNumber, boolean flag) {
        return DataStore.find("bos_orgview", new QFilter[] {new QFilter("view", "=", viewNumber)}).stream()
                .map(member -> member.getLong("org")).collect(Collectors.toList());
    }
}
