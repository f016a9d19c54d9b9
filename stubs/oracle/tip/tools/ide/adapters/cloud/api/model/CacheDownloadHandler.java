/*
 * Stand-in for the adapter plug-in API (outside code): hands out a plug-in's metadata download
 * handler for a plug-in context (whose "adapterConnection" is the connection to download over).
 */
package oracle.tip.tools.ide.adapters.cloud.api.model;

import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;

public interface CacheDownloadHandler {

    MetadataDownloadHandler getMetadataDownloadHandler(AdapterPluginContext context);
}
