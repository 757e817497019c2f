/*
 * Checks which quality org is chosen for a production org, in three cases, and checks that the
 * relation param keeps each argument in place. An org that is itself a quality org comes back as
 * is. One with a direct relation in view 06 gets the org at the other end, and one with neither
 * gets the org of the first view 06 entry. assertSame shows that the returned objects are the very
 * instances that were saved.
 */
package kd.mmc.prop.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.mmc.prop.Data;

class OrgHelperTest {

    private static DynamicObject org(boolean qc) {
        return Data.save(Data.obj("bos_org", "fisqc", qc));
    }

    @Test
    void qualityOrgOfProductionOrg() {
        DynamicObject qc = org(true);
        DynamicObject withDirect = org(false);
        DynamicObject withNone = org(false);
        // direct is also in view 06, but its view entry is saved after firstOfView's. The fallback
        // returning firstOfView therefore shows that it takes the first entry, not any entry.
        DynamicObject direct = org(true);
        DynamicObject firstOfView = org(true);
        Data.save(Data.obj("bos_orgrelation", "org", withDirect.getPkValue(), "toorg", direct.getPkValue(),
                "view", "06", "isdirect", true));
        Data.save(Data.obj("bos_orgview", "org", firstOfView.getPkValue(), "view", "06"));
        Data.save(Data.obj("bos_orgview", "org", direct.getPkValue(), "view", "06"));
        Set<Long> produceOrgIds = new HashSet<>(Arrays.asList((Long) qc.getPkValue(), (Long) withDirect.getPkValue(),
                (Long) withNone.getPkValue()));

        assertSame(qc, OrgHelper.getQcOrgByProduceOrg(produceOrgIds, qc));
        assertSame(direct, OrgHelper.getQcOrgByProduceOrg(produceOrgIds, withDirect));
        assertSame(firstOfView, OrgHelper.getQcOrgByProduceOrg(produceOrgIds, withNone));
    }

    @Test
    void relationParamHoldsEachArgument() {
        // Each position gets a distinct value, so a swapped argument would show up in the joined
        // string.
        OrgRelationParam param = OrgHelper.buildOrgRelationParam(7L, "01", "06", "10");
        assertEquals("7 01 06 10", param.getOrgId() + " " + param.getFromViewType() + " " + param.getToViewType()
                + " " + param.getDirectViewType());
    }
}
