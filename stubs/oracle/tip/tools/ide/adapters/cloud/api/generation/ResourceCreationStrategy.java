/*
 * Stand-in for the adapter plug-in API (outside code): where a generator puts the resources it
 * creates.
 */
package oracle.tip.tools.ide.adapters.cloud.api.generation;

import java.io.IOException;

public interface ResourceCreationStrategy {

    /**
     * Creates (or replaces) the named resource with the given content.
     */
    void createResource(String resourceName, byte[] content) throws IOException;
}
