/*
 * Picks a quality-inspection organisation for a production or outsourcing organisation, and builds
 * OrgRelationParam objects from four plain values. The choice reads the cached fisqc flag from
 * bos_org, then falls back to OrgUnitServiceHelper lookups on view type "06".
 */
package kd.mmc.prop.business.helper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

public class OrgHelper {

    /**
     * 根据生产/委外组织返回检验组织
     * 如果生产/委外组织是质检组织，则直接返回； 不是的话，取直属质检组织；
     * 直属没有的话，则直接取一个质检组织
     */
    public static DynamicObject getQcOrgByProduceOrg(Set<Long> produceOrgIds, DynamicObject org) {
        // Only the ids in produceOrgIds are loaded, so the id of org must be among them for the
        // lookup below to find its flag.
        Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache("bos_org", "id,fisqc", new QFilter[]{new QFilter("id", "in", produceOrgIds)});
        if (orgMap.get(org.getPkValue()).getBoolean("fisqc")) {
            return org;
        } else {
            // 获取生产的直属质检组织
            List<Long> toOrgs = OrgUnitServiceHelper.getAllToOrg("", "06", org.getLong("id"), true);
            if (CollectionUtils.isNotEmpty(toOrgs)) {
                // The first related organisation replaces org and is loaded with only its id
                // field, so the caller gets a thinner object than when org itself is returned.
                org = BusinessDataServiceHelper.loadSingleFromCache(toOrgs.get(0), "bos_org", "id");
            } else if (CollectionUtils.isEmpty(toOrgs)) {
                // 找一个质检组织返回
                List<Long> qcOrgIds = OrgUnitServiceHelper.getAllOrgByViewNumber("06", false);
                // Takes the first organisation listed under view "06", chosen without regard to
                // org.
                org = BusinessDataServiceHelper.loadSingleFromCache(qcOrgIds.get(0), "bos_org", "id");
            }
        }
        return org;
    }


    /**
     * 构造组织关系参数
     *
     * @param orgId          组织id
     * @param fromViewType   原视图类型
     * @param toViewType     目的视图类型
     * @param directViewType 直属视图类型
     */
    public static OrgRelationParam buildOrgRelationParam(Long orgId, String fromViewType,
                                                         String toViewType, String directViewType) {
        // Plain setter mapping.
        OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(orgId);
        param.setFromViewType(fromViewType);
        param.setToViewType(toViewType);
        param.setDirectViewType(directViewType);
        return param;
    }

}
