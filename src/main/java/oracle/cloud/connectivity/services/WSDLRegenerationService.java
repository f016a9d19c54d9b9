/*
 * Declares the ways to rebuild a WSDL, and optionally its misc artifact, for an application
 * instance. The originals can be given as files, as an artifacts bundle, or as URLs with explicit
 * output strategies. Every variant reports failure as ConnectivityServiceException.
 */
package oracle.cloud.connectivity.services;

import java.io.File;
import java.net.URL;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.tip.tools.adapters.cloud.api.CloudAdapterArtifacts;
import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;

public interface WSDLRegenerationService {

  public void regenerateWSDL(ApplicationInstance instance,
                             File inputWSDL, File inputJCA) throws ConnectivityServiceException;

  public void regenerateWSDL(ApplicationInstance instance, File inputWSDL,
                             File inputJCA, File origMisc) throws ConnectivityServiceException;

  public void regenerateWSDL(ApplicationInstance instance,
                             CloudAdapterArtifacts artifacts) throws ConnectivityServiceException;

  /**
   * The only form that takes the reference name and both output strategies directly instead of
   * deriving them.
   */
  public void regenerateWSDL(ApplicationInstance instance,
                             String referenceName,
                             URL inputWsdlUrl,
                             URL inputJcaUrl,
                             ResourceCreationStrategy outputWsdlRcs,
                             ResourceCreationStrategy outputMiscRcs) throws ConnectivityServiceException;


}
