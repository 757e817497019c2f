// Stand-in for the host platform's data entity base type (kd.bos.dataentity.entity).
package kd.bos.dataentity.entity;

/**
 * A data entity of the host: in this stand-in, a {@link DynamicObject}.
 */
public interface IDataEntityBase {
}
