package sun.net.www.protocol.ccapi;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of ccapi://&lt;instance code&gt;/&lt;attachment name&gt; URLs. A JVM finds it when
 * started with -Djava.protocol.handler.pkgs=sun.net.www.protocol.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new CloudConnectivityURLConnection(url);
    }
}
