package oracle.cloud.connectivity.services;

import java.io.File;

/**
 * The activation service responsible for handling re-generation of
 * artifacts.
 *
 */
public interface ActivationService {
    /**
     * Called whenever continuous activation is invoked. Depending on if attachments
     * are required or the transformer provides specific activation handling logic
     * for a CA connection different activities would be performed.
     */
    public void processActivation(String instanceId, File wsdlFile, File jcaFile) throws ConnectivityServiceException;
}
