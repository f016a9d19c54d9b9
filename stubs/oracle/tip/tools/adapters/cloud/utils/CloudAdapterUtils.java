/*
 * Stand-in for the adapter plug-in API (outside code): helpers for names in generated artifacts.
 */
package oracle.tip.tools.adapters.cloud.utils;

public class CloudAdapterUtils {

    /**
     * @return true when the name is an XML NCName: a letter or "_" first, then letters, digits,
     *         combining marks, ".", "-" or "_", and no colon
     */
    public static boolean isNCName(String name) {
        return name != null && name.matches("[\\p{L}_][\\p{L}\\p{N}\\p{M}._\\-]*");
    }
}
