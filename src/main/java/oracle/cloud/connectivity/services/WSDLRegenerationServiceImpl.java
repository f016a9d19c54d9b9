/*
 * Regenerates a WSDL, and optionally a misc artifact, for an application instance. The file and
 * artifact variants adapt their inputs into reference names, URLs and output strategies, then
 * funnel into the URL variant. That variant builds an adapter plugin context, attaches a
 * connection from the discovery service, and rebuilds a transformation model from the original
 * WSDL and JCA. It then drives the runtime metadata generator to write the new artifacts. IO, URL
 * and adapter exceptions are rewrapped as ConnectivityServiceException with the original as cause.
 */
package oracle.cloud.connectivity.services;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.services.util.ArtifactsRegenerationUtil;
import oracle.tip.tools.adapters.cloud.api.ByteArrayResourceCreationStrategy;
import oracle.tip.tools.adapters.cloud.api.CloudAdapterArtifacts;
import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;
import oracle.tip.tools.ide.adapters.cloud.api.generation.RuntimeMetadataGenerator;
import oracle.tip.tools.ide.adapters.cloud.api.metadata.CloudMetadataBrowser;
import oracle.tip.tools.ide.adapters.cloud.api.model.TransformationModel;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContextFactory;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.tip.tools.ide.adapters.cloud.impl.metadata.model.TransformationModelBuilder;

import org.apache.commons.lang.StringUtils;

public class WSDLRegenerationServiceImpl implements WSDLRegenerationService {

	/**
	 * Passes null for the misc location, so no misc output strategy is configured.
	 */
	public void regenerateWSDL(ApplicationInstance instance, File inputWSDL,
			File inputJCA) throws ConnectivityServiceException {
		regenerateWSDL(instance, inputWSDL, inputJCA, null);
	}

	public void regenerateWSDL(ApplicationInstance instance, File inputWSDL,
			File inputJCA, File origMisc) throws ConnectivityServiceException {

		try {

            // Both inputs are validated before anything is derived from them, so a null file is
            // reported as a service exception instead of failing later.
            if (inputWSDL == null) {
				throw new ConnectivityServiceException(
					"Error: Cannot regenerate the wsdl because the original wsdl file is null.");
			}

			if (inputJCA == null) {
				throw new ConnectivityServiceException(
					"Error: Cannot regenerate wsdl for the original wsdl " +
                    (inputWSDL == null ? "" : inputWSDL.toString()) +
                    " because the original jca file is null");
			}

			String refPath = inputJCA.getName();
			
			// The reference name is the JCA file name without its last extension, e.g.
			// "Orders.jca" gives "Orders" and "a.b.jca" gives "a.b".
			String referenceName = StringUtils.substringBeforeLast(refPath, ".");

            ResourceCreationStrategy miscRcs = null;
            if (origMisc != null) {
                File miscDir = origMisc;
                // A misc file is turned into its parent directory, so the strategy is always built
                // for a directory.
                if (origMisc.isFile()) {
                    miscDir = origMisc.getParentFile();
                }
                miscRcs =
                        ArtifactsRegenerationUtil.getResourceCreationStrategy(miscDir);
            }

			// The WSDL output strategy is built for the original WSDL's parent directory.
			regenerateWSDL(instance, referenceName,
					inputWSDL.toURI().toURL(),
					inputJCA.toURI().toURL(),
                    ArtifactsRegenerationUtil.getResourceCreationStrategy( inputWSDL.getParentFile()),
                    miscRcs);
		} catch (MalformedURLException muex) {
			throw new ConnectivityServiceException(muex.getMessage(), muex);
		} catch (IOException iex) {
			throw new ConnectivityServiceException(iex.getMessage(), iex);
		}
	}
    

	/**
	 * Generates the wsdl and misc files for the application instance 
	 * and the original wsdl and jca urls specified
	 * 
	 * @param instance App Instance for which the files to be regenerated
	 * @param referenceName Reference name in the original file's Wire
	 * @param inputWsdlUrl Original wsdl url specified
	 * @param inputJcaUrl Original URL of the JCA specified
	 * @param outputWsdlRcs Output stream to write the regenerated wsdl file
	 * @param outputMiscRcs Output stream to write the corresponding misc file
	 * @throws ConnectivityServiceException If some errors occur during regeneration
	 */
	public void regenerateWSDL(ApplicationInstance instance
                             , String referenceName
			                 , URL inputWsdlUrl
                             , URL inputJcaUrl
                             , ResourceCreationStrategy outputWsdlRcs
                             , ResourceCreationStrategy outputMiscRcs
			                 )throws ConnectivityServiceException {
		ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
		// Returns silently without a service context, so callers get no exception and no output in
		// that case.
		if(serviceContext == null ) return; //Nothing to do without a service context
		
		Logger logger = serviceContext.getLogger();
		if(logger.isLoggable(Level.INFO)){
			logger.info("Regenerating WSDL file for flow "+referenceName + " with Connection - "+instance.getInstanceCode()+" STARTED -----");
			logger.info("Regenerating WSDL file "
					+ inputWsdlUrl.toString() + " for Connection - " + 
					instance.getInstanceCode());
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Regenerating WSDL file "
					+ inputWsdlUrl.toString() + " with JCA file " + inputJcaUrl.toString());
		}
		ConnectivityServiceFactory factory = new ConnectivityServiceFactory(serviceContext);
		// The application type is looked up from the instance's type reference, and its name keys
		// the plugin context created below.
		ApplicationType applicationType = 
						ArtifactsRegenerationUtil.getApplicationType(serviceContext, instance.getApplicationTypeRef());

		try{
			AdapterPluginContext pluginContext = AdapterPluginContextFactory.newInstance()
					.createAdapterPluginContext(
							applicationType.getName()
							, referenceName
							, null);
			// Stored in the service context so that other code using the context can reach the
			// plugin context.
			serviceContext.setContextObject("adapterContext", pluginContext);

			DiscoveryService discovery = factory.getDiscoveryService(instance);
			CloudConnection cloudConnection = discovery.getConnection();
			pluginContext.setContextObject("adapterConnection", cloudConnection);
			// Must follow the connection being set on the context, because the sync reads it back
			// under "adapterConnection".
			syncConnectionProperties(pluginContext);

			// The WSDL URL must convert to a URI that File accepts; a URI syntax failure is
			// rewrapped below.
			File wsdlFile = new File(inputWsdlUrl.toURI());
			String internalWSDLFileName = wsdlFile.getName();

			// Setting the WSDL Name to be used during the generation of the internal wsdl
			pluginContext.setContextObject("integrationWSDLName",
			                               StringUtils.substringBeforeLast(internalWSDLFileName, "."));
	
			
			//Use the request operation binding while rebuilding the model
			pluginContext.setReferenceBindingName(
					ArtifactsRegenerationUtil.getFormattedInternalRefName(pluginContext
							, referenceName
							,"REQUEST"));

			TransformationModelBuilder modelBuilder = new TransformationModelBuilder(pluginContext);
			// The model is built from the original WSDL and JCA and placed in the context under
			// "transformationModel".
			TransformationModel model = modelBuilder.rebuild(pluginContext, inputWsdlUrl, inputJcaUrl);
	        pluginContext.setContextObject("transformationModel", model);

	        pluginContext.setReferenceBindingName(referenceName);
			CloudMetadataBrowser cloudMetadataBrowser = discovery.getMetadataBrowser();
			// Metadata is loaded through the browser before the runtime generator is obtained from
			// the same discovery service.
			cloudMetadataBrowser.loadMetadata(false);
			RuntimeMetadataGenerator runtimeMetadataGenerator = discovery.getRuntimeMetadataGenerator();

			// A missing WSDL output is rejected only at this point, after the connection and model
			// rebuild have already run.
			if (outputWsdlRcs == null) {
				throw new ConnectivityServiceException(
					"Error: Cannot regenerate the wsdl because there is no output for wsdl artifact.");
			} 
			// In-memory strategies store their output under the "REQUEST" key, the key later read
			// back through getArtifacts by the artifacts variant.
			if (outputWsdlRcs instanceof ByteArrayResourceCreationStrategy) {
				((ByteArrayResourceCreationStrategy) outputWsdlRcs).setKeyName("REQUEST");
			}
			runtimeMetadataGenerator.setWSDLResourceOutput(outputWsdlRcs);

			// JCA output goes to a new in-memory strategy that is not returned to the caller.
			ByteArrayResourceCreationStrategy jcaRcs= ArtifactsRegenerationUtil.getOutputResourceCreationStrategy("JCA");

			runtimeMetadataGenerator.setJCAResourceOutput(jcaRcs);

			// Misc output is optional; without a strategy the generator gets no misc output.
			if (outputMiscRcs != null) {
				if (outputMiscRcs instanceof ByteArrayResourceCreationStrategy) {
					((ByteArrayResourceCreationStrategy) outputMiscRcs).setKeyName("REQUEST");
				}
				runtimeMetadataGenerator.setMiscellaneousOutput(outputMiscRcs);
			}

			runtimeMetadataGenerator.setTransformationModel(model);
			runtimeMetadataGenerator.setConnection(cloudConnection);
			// These flags are set on the context just before generate, after all the generator's
			// inputs are in place.
			pluginContext.setContextObject("skipJCAGeneration", "true");
			pluginContext.setContextObject("generatePartnerLink", "false");
	        runtimeMetadataGenerator.generate();
		} 
		catch (URISyntaxException uex){
			throw new ConnectivityServiceException(uex.getMessage(), uex);
		}
		catch (CloudApplicationAdapterException caaex){
			throw new ConnectivityServiceException(caaex.getMessage(), caaex);
		} catch (MalformedURLException muex) {
			throw new ConnectivityServiceException(muex.getMessage(), muex);
		} catch (IOException iex) {
			throw new ConnectivityServiceException(iex.getMessage(), iex);
		}
	}

	/**
	 * Works entirely in memory. Input URLs come from the artifacts bundle, and output goes to
	 * byte-array strategies. The produced WSDL and misc bytes are then placed back into the
	 * bundle's generated artifacts under "WSDL" and "MISC".
	 */
	public void regenerateWSDL(ApplicationInstance instance, 
										CloudAdapterArtifacts artifacts) 
																throws ConnectivityServiceException {
			
		String referenceName = artifacts.getReferenceName();
		try {
			ByteArrayResourceCreationStrategy wsdlRcs = ArtifactsRegenerationUtil.getOutputResourceCreationStrategy("WSDL");
			ByteArrayResourceCreationStrategy miscRcs = ArtifactsRegenerationUtil.getOutputResourceCreationStrategy("MISC", artifacts);
			regenerateWSDL(instance
					, referenceName
					, ArtifactsRegenerationUtil.getRequestResourceURL("WSDL", artifacts) 
					, ArtifactsRegenerationUtil.getRequestResourceURL("JCA", artifacts)
                    , wsdlRcs
                    , miscRcs);
			artifacts.getGeneratedArtifacts().put("WSDL", wsdlRcs.getArtifacts());
			// MISC is added only when a misc strategy was produced for this bundle.
			if (miscRcs != null) {
				artifacts.getGeneratedArtifacts().put("MISC", miscRcs.getArtifacts());
			}
        } catch (MalformedURLException muex) {
            throw new ConnectivityServiceException(muex.getMessage(), muex);
        } catch (IOException iex) {
            throw new ConnectivityServiceException(iex.getMessage(), iex);
        }
		
	}

	
	/**
	 * Merges the connection's properties with the context's "connectionProperties" so both hold
	 * the same entries. When both exist, context values win on shared keys. For example, context
	 * {user=a} and connection {user=b, url=u} both end as {user=a, url=u}. When only one side has
	 * properties, the same Properties object is handed to the other side, so later changes show up
	 * in both.
	 */
	private void syncConnectionProperties(AdapterPluginContext context) {
		CloudConnection conn =
			(CloudConnection)context.getContextObject("adapterConnection");
		// Without a connection on the context there is nothing to sync.
		if (conn != null) {
		
			Properties connectionProperties =
				(Properties)context.getContextObject("connectionProperties");
			if (connectionProperties != null) {
		
				if (conn.getConnectionProperties() != null) {
					conn.getConnectionProperties().putAll(connectionProperties);
					connectionProperties.putAll(conn.getConnectionProperties());
				} else {
					conn.setConnectionProperties(connectionProperties);
				}
		
			} else if (conn.getConnectionProperties() != null) {
				context.setContextObject("connectionProperties",
									  conn.getConnectionProperties());						  
			}
			
		}
	}
    
}
