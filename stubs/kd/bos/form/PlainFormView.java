// Stand-in for a form view of the host platform (kd.bos.form): it only remembers which fields are visible.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class PlainFormView implements IFormView {

    private final Map<String, Boolean> visible = new HashMap<>();

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /**
     * Whether the field was last set visible; a field never set is visible.
     */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }
}
