/*
 * Stand-in for the adapter plug-in API (outside code): base of the services the platform offers
 * to plug-ins, each known by its id.
 */
package oracle.tip.tools.ide.adapters.cloud.api.service;

public abstract class AbstractAdapterPluginService {

    public abstract String getId();
}
