// Stand-in for the host platform's row collection (kd.bos.dataentity.entity).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * The rows of one row collection; each row added is owned by the collection's owner.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private transient DynamicObject owner;

    public DynamicObjectCollection() {
    }

    void setOwner(DynamicObject owner) {
        this.owner = owner;
        for (DynamicObject row : this) {
            row.setParent(owner);
        }
    }

    @Override
    public boolean add(DynamicObject row) {
        row.setParent(owner);
        return super.add(row);
    }

    /**
     * The row's type is null, unlike the platform's.
     */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(null);
        add(row);
        return row;
    }
}
