/*
 * Stand-in for the adapter plug-in API (outside code): a plug-in's connection to its application,
 * described by its connection properties.
 */
package oracle.tip.tools.ide.adapters.cloud.api.connection;

import java.util.Properties;

public interface CloudConnection {

    Properties getConnectionProperties();

    void setConnectionProperties(Properties connectionProperties);
}
