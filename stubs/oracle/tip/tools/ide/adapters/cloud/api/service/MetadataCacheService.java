/*
 * Stand-in for the adapter plug-in API (outside code): the metadata cache as plug-ins see it.
 */
package oracle.tip.tools.ide.adapters.cloud.api.service;

import java.util.Properties;
import java.util.Set;

import oracle.tip.tools.ide.adapters.cloud.api.model.CachedModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudApplicationModel;

public interface MetadataCacheService {

    CloudApplicationModel getCachedModel(String key, boolean wait);

    CloudApplicationModel getCachedModel(String key, boolean wait, int waitTimeout);

    CachedModel getCachedDataModel(String key, boolean wait);

    CachedModel getCachedDataModel(String key, boolean wait, int waitTimeout);

    void updateCachedModel(String key, Set<String> signatureKeys, Properties props, CloudApplicationModel newModel);
}
