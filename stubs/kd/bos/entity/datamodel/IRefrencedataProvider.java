// Stand-in for the host platform's reference data provider (kd.bos.entity.datamodel).
package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

/**
 * Fills the referenced objects of the given data entities.
 */
public interface IRefrencedataProvider {

    void fillReferenceData(Object[] dataEntities, MainEntityType type);
}
