/*
 * Sample adapter plug-in standing in for an installed adapter: its connection, which is just its
 * connection properties.
 */
package sample.folderadapter;

import java.util.Properties;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;

public class SampleFolderConnection implements CloudConnection {

    private Properties connectionProperties;

    public SampleFolderConnection(Properties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    @Override
    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    @Override
    public void setConnectionProperties(Properties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }
}
