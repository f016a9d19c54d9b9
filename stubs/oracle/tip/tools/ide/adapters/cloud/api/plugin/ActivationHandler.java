/*
 * Stand-in for the adapter plug-in API (outside code): a plug-in's own processing when a reference
 * that uses it is activated. It works on the plug-in context (e.g. its "connectionProperties") and
 * may set "activationRegenerateWSDL" to "true" to have the WSDL regenerated.
 */
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

public interface ActivationHandler {

    void handleActivation(AdapterPluginContext context) throws CloudApplicationAdapterException;
}
