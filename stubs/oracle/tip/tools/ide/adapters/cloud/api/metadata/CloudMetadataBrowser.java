/*
 * Stand-in for the adapter plug-in API (outside code): browses the metadata of a plug-in's
 * application over one connection.
 */
package oracle.tip.tools.ide.adapters.cloud.api.metadata;

import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

public interface CloudMetadataBrowser {

    /**
     * Loads the application's metadata; refresh reloads what was loaded before.
     */
    void loadMetadata(boolean refresh) throws CloudApplicationAdapterException;
}
