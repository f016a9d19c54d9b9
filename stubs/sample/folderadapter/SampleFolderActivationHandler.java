/*
 * Sample adapter plug-in standing in for an installed adapter: its activation handler. It asks for
 * the WSDL to be regenerated when the reference's connection property "regenerateWSDL" is true.
 */
package sample.folderadapter;

import java.util.Properties;

import oracle.tip.tools.ide.adapters.cloud.api.plugin.ActivationHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;

public class SampleFolderActivationHandler implements ActivationHandler {

    @Override
    public void handleActivation(AdapterPluginContext context) {
        Properties properties = (Properties) context.getContextObject("connectionProperties");
        String regenerate = properties != null ? properties.getProperty("regenerateWSDL") : null;
        context.setContextObject("activationRegenerateWSDL", String.valueOf(Boolean.parseBoolean(regenerate)));
    }
}
