/*
 * Stand-in for the adapter plug-in API (outside code): the context of one generation run. Its own
 * objects come first; objects it does not hold are read from the plug-in context.
 */
package oracle.tip.tools.ide.adapters.cloud.api.generation;

import java.util.HashMap;
import java.util.Map;

import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;

public class DefaultRuntimeGenerationContext {

    private AdapterPluginContext pluginContext;
    private Map<String, Object> contextObjects = new HashMap<String, Object>();

    public DefaultRuntimeGenerationContext(AdapterPluginContext pluginContext) {
        this.pluginContext = pluginContext;
    }

    public AdapterPluginContext getPluginContext() {
        return pluginContext;
    }

    public void setContextObject(String key, Object value) {
        contextObjects.put(key, value);
    }

    public Object getContextObject(String key) {
        if (contextObjects.containsKey(key)) {
            return contextObjects.get(key);
        }
        return pluginContext.getContextObject(key);
    }
}
