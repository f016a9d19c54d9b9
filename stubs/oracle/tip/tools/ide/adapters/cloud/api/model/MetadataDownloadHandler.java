/*
 * Stand-in for the adapter plug-in API (outside code): downloads a plug-in's metadata for the
 * metadata cache.
 */
package oracle.tip.tools.ide.adapters.cloud.api.model;

import java.util.Set;

import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

public interface MetadataDownloadHandler {

    /**
     * @return the names of the connection properties whose values make up the cache signature
     */
    Set<String> signatureKeys();

    CloudApplicationModel downloadMetadata() throws CloudApplicationAdapterException;

    /**
     * @return true when the metadata changed after the given time (milliseconds)
     */
    boolean requiresRefresh(long lastModified);
}
