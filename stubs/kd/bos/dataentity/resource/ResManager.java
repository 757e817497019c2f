// Stand-in for the host platform's resource manager (kd.bos.dataentity.resource).
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Gives the text itself: the stand-in has no translated resources.
     */
    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return text;
    }
}
