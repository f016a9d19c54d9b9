/*
 * Stand-in for the adapter plug-in API (outside code): creates plug-in contexts.
 */
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

import java.util.Map;

public class AdapterPluginContextFactory {

    public static AdapterPluginContextFactory newInstance() {
        return new AdapterPluginContextFactory();
    }

    /**
     * @param contextObjects objects the new context starts with; may be null
     */
    public AdapterPluginContext createAdapterPluginContext(String applicationName, String referenceName,
                                                           Map<String, Object> contextObjects) throws CloudApplicationAdapterException {
        AdapterPluginContext context = new AdapterPluginContext(applicationName, referenceName);
        if (contextObjects != null) {
            for (Map.Entry<String, Object> entry : contextObjects.entrySet()) {
                context.setContextObject(entry.getKey(), entry.getValue());
            }
        }
        return context;
    }
}
