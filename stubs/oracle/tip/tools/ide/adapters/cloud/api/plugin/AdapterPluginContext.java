/*
 * Stand-in for the adapter plug-in API (outside code): the context a plug-in works in for one
 * reference of one application, with named context objects. The reference's binding name is
 * accepted, and nothing here reads it.
 */
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

import java.util.HashMap;
import java.util.Map;

public class AdapterPluginContext {

    private String applicationName;
    private String referenceName;
    private Map<String, Object> contextObjects = new HashMap<String, Object>();

    public AdapterPluginContext(String applicationName, String referenceName) {
        this.applicationName = applicationName;
        this.referenceName = referenceName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public void setReferenceBindingName(String referenceBindingName) {
    }

    public Object getContextObject(String key) {
        return contextObjects.get(key);
    }

    public void setContextObject(String key, Object value) {
        contextObjects.put(key, value);
    }
}
