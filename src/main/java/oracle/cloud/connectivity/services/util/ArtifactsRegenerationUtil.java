/*
 * Helpers for regenerating adapter artifacts from a CloudAdapterArtifacts set, whose generated
 * artifacts are grouped in lists under keys such as JCA, WSDL and MISC. Request-side lookups find
 * the artifact named REQUEST_ plus the key inside that key's list. The input and output strategy
 * builders pick a byte-array or file-based ResourceCreationStrategy by key. The class also
 * resolves an application type by name through the connectivity services and builds
 * underscore-joined internal reference names.
 */
package oracle.cloud.connectivity.services.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.cloud.connectivity.services.ApplicationTypesService;
import oracle.cloud.connectivity.services.ConnectivityServiceException;
import oracle.cloud.connectivity.services.ConnectivityServiceFactory;
import oracle.tip.tools.adapters.cloud.api.ByteArrayResourceCreationStrategy;
import oracle.tip.tools.adapters.cloud.api.CloudAdapterArtifact;
import oracle.tip.tools.adapters.cloud.api.CloudAdapterArtifacts;
import oracle.tip.tools.adapters.cloud.utils.CloudAdapterUtils;
import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.impl.generation.FileResourceCreationStrategy;

public class ArtifactsRegenerationUtil {


  public static ResourceCreationStrategy getResourceCreationStrategy(File dir) {
    return new FileResourceCreationStrategy(dir);
  }

  public static CloudAdapterArtifact getRequestResourceArtifact(String artifactKey,
                                                                CloudAdapterArtifacts artifacts) throws ConnectivityServiceException {
    // The list is found under the bare key, but the wanted entry inside it carries a REQUEST_
    // prefix. For key WSDL the list is map.get("WSDL") and the match is the artifact whose key
    // name is REQUEST_WSDL.
    String artifactListKey = "REQUEST_" + artifactKey;
    Map<String, List<CloudAdapterArtifact>> artifactsMap = artifacts.getGeneratedArtifacts();
    if (artifactsMap != null && !artifactsMap.isEmpty()) {
      List<CloudAdapterArtifact> artifactList = artifactsMap.get(artifactKey);
      if (artifactList != null && !artifactList.isEmpty()) {
        for (CloudAdapterArtifact artifact : artifactList) {
          if (artifactListKey.equals(artifact.getKeyName())) {
            return artifact;
          }
        }
      }
    }
    // Reached when the map is null or empty, when the key has no list, or when no entry carries
    // the prefixed name; callers never get null.
    throw new ConnectivityServiceException("Error: Cannot regenerate wsdl because there is no " + artifactKey + " artifact defined in the CloudAdapterArtifacts");
  }

  public static byte[] getRequestResourceByteArray(String artifactKey,
                                                   CloudAdapterArtifacts artifacts) throws ConnectivityServiceException {
    // Both this accessor and the URL accessor share the lookup above, so a missing artifact throws
    // rather than yielding null bytes or a null URL.
    return getRequestResourceArtifact(artifactKey, artifacts).getBytes();
  }


  public static URL getRequestResourceURL(String artifactKey,
                                          CloudAdapterArtifacts artifacts) throws ConnectivityServiceException {

    return getRequestResourceArtifact(artifactKey, artifacts).getUrl();
  }


  public static ByteArrayResourceCreationStrategy getOutputResourceCreationStrategy(String artifactKey) throws IOException,
                                                                                                               ConnectivityServiceException {
    // Without an artifact set only JCA and WSDL can yield a strategy; MISC and any other key
    // return null.
    return getOutputResourceCreationStrategy(artifactKey, null);
  }


  public static ByteArrayResourceCreationStrategy getOutputResourceCreationStrategy(String artifactKey,
                                                                                    CloudAdapterArtifacts artifacts) throws IOException, ConnectivityServiceException {
    ByteArrayResourceCreationStrategy rcs = null;
    // JCA and WSDL always get a fresh, empty byte-array strategy. MISC gets one only when the set
    // has a MISC list, even an empty one. Every other case returns null, which callers must check.
    if ("JCA".equals(artifactKey) || "WSDL".equals(artifactKey)) {
      rcs = new ByteArrayResourceCreationStrategy(artifactKey);
    } else if ("MISC".equals(artifactKey) && artifacts != null) {
      Map<String, List<CloudAdapterArtifact>> artifactsMap = artifacts.getGeneratedArtifacts();
      if (artifactsMap != null && !artifactsMap.isEmpty()) {
        List<CloudAdapterArtifact> artifactList = artifactsMap.get(artifactKey);
        if (artifactList != null) {
          rcs = new ByteArrayResourceCreationStrategy(artifactKey);
        }
      }
    }
    return rcs;
  }

  public static ResourceCreationStrategy getInputResourceCreationStrategy(String artifactKey,
                                                                          CloudAdapterArtifacts artifacts) throws IOException, ConnectivityServiceException {
    // Unlike the output variant, artifacts must be non-null here, since its map is read
    // unconditionally.
    ResourceCreationStrategy rcs = new ByteArrayResourceCreationStrategy(artifactKey);
    Map<String, List<CloudAdapterArtifact>> artifactsMap = artifacts.getGeneratedArtifacts();
    if (artifactsMap != null && !artifactsMap.isEmpty()) {
      List<CloudAdapterArtifact> artifactList = artifactsMap.get(artifactKey);
      if (artifactList != null && !artifactList.isEmpty()) {
        if ("JCA".equals(artifactKey) || "WSDL".equals(artifactKey)) {
          // For JCA and WSDL, every artifact in the list is copied into the byte-array strategy,
          // which then serves them as input.
          for (CloudAdapterArtifact artifact : artifactList) {
            ((ByteArrayResourceCreationStrategy) rcs).getArtifacts().add(artifact);
          }
        } else if ("MISC".equals(artifactKey)) {
          // For MISC only the first artifact's URL matters. A file URL switches to a file-based
          // strategy rooted at that file's parent directory, e.g. file:/tmp/gen/misc/a.xsd gives
          // /tmp/gen/misc. Other protocols keep the empty byte-array strategy.
          URL miscURL = artifactList.get(0).getUrl();
          if ("file".equals(miscURL.getProtocol().toLowerCase()))
            rcs = new FileResourceCreationStrategy(new File(miscURL.getFile()).getParentFile());
        }
      }
    }
    // JCA and WSDL must end up with at least one artifact, or the exception below is thrown. Every
    // other key returns whatever strategy was built, possibly empty. The cast holds because those
    // two keys never replace the byte-array strategy.
    if (!("JCA".equals(artifactKey) || "WSDL".equals(artifactKey)) ||
        !((ByteArrayResourceCreationStrategy) rcs).getArtifacts().isEmpty())
      return rcs;
    throw new ConnectivityServiceException("Error: Cannot regenerate wsdl because the " + artifactKey +
                                           " artifact is not defined.");
  }

  public static ApplicationType getApplicationType(ConnectivityServiceContext serviceContext,
                                                          String applicationTypeRef) throws ConnectivityServiceException {
    // A new factory is created on each call, bound to the supplied context rather than the
    // thread's; persistence errors are rewrapped with their cause.
    ConnectivityServiceFactory factory = new ConnectivityServiceFactory(serviceContext);
    ApplicationTypesService service = factory.getApplicationTypesService();
    try {
      return service.findApplicationTypeByName(applicationTypeRef);
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }

  public static String getFormattedInternalRefName(AdapterPluginContext context, String refName, String key) {
    if (refName != null) {
      // Trims, then replaces each dot, whitespace character and ASCII punctuation character with
      // an underscore, so "My.Ref Name" becomes "My_Ref_Name".
      refName = refName.trim().replaceAll("[\\x2e\\s\\n\\r!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]", "_");
      if (!CloudAdapterUtils.isNCName(refName)) {
      }
    }

    // The key is appended after an underscore: refName My_Ref_Name and key REQ give
    // My_Ref_Name_REQ. A null refName is appended by StringBuffer as the text null.
    StringBuffer internalName = new StringBuffer();
    internalName.append(refName);
    internalName.append("_");
    internalName.append(key);
    return internalName.toString();
  }
}
