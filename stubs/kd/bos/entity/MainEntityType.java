// Stand-in for the host platform's main entity metadata (kd.bos.entity).
package kd.bos.entity;

/**
 * The metadata of a bill: here only its entity number.
 */
public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    /**
     * The entity number, e.g. prop_mftorder.
     */
    public String getName() {
        return name;
    }
}
