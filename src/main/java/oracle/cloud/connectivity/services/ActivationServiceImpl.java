/*
 * Rebuilds a connection's WSDL and JCA artifacts at activation time when its application instance
 * has attachments or its discovery service handles activation. processActivation looks up the
 * instance and its application type, builds an adapter plugin context named after the JCA file,
 * and rebuilds the transformation model from the existing files. It then writes attachments into
 * the WSDL directory and points matching connection properties at them, calls the plugin's
 * activation handler, or does both. The plugin context flag activationRegenerateWSDL then selects
 * regeneration of both files or of the JCA file only. The plugin context is shared through the
 * service context and carries the model, connection properties and output directory between these
 * steps.
 */
package oracle.cloud.connectivity.services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.Attachment;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.generation.DefaultRuntimeGenerationContext;
import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;
import oracle.tip.tools.ide.adapters.cloud.api.generation.RuntimeMetadataGenerator;
import oracle.tip.tools.ide.adapters.cloud.api.model.TransformationModel;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContextFactory;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.tip.tools.ide.adapters.cloud.impl.generation.DefaultRuntimeMetadataGenerator;
import oracle.tip.tools.ide.adapters.cloud.impl.generation.FileResourceCreationStrategy;
import oracle.tip.tools.ide.adapters.cloud.impl.generation.jca.CACFileGenerator;
import oracle.tip.tools.ide.adapters.cloud.impl.metadata.model.TransformationModelBuilder;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of {@link ActivationService} interface.
 */
public class ActivationServiceImpl implements ActivationService {

    @Override
    public void processActivation(String instanceId, File wsdlFile,
                                  File jcaFile) throws ConnectivityServiceException {
        // Without a thread-bound service context the method does nothing and returns normally.
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        if (serviceContext == null) {
            return;
        }

        boolean regenerationRequired = false;

        Logger logger = serviceContext.getLogger();
        if(logger.isLoggable(Level.INFO)) {
            logger.info("Activation time processing for Connection - " + instanceId + " STARTED -----");
        }
        if(logger.isLoggable(Level.FINE)) {
            logger.fine("Processing WSDL file " + wsdlFile.getAbsolutePath());
            logger.fine("Processing JCA file " + jcaFile.getAbsolutePath());
        }

        // The reference name is the JCA file name without its last extension, e.g. "Order_REF.jca"
        // gives "Order_REF". It names the plugin context and is stored as cacName.
        String refPath = jcaFile.getName();
        String referenceName = StringUtils.substringBeforeLast(refPath, ".");

        // Each strategy writes into the directory of the corresponding input file, so regenerated
        // output lands beside the files being processed.
        ResourceCreationStrategy wsdlStrategy = getResourceCreationStrategy(wsdlFile.getParentFile());
        ResourceCreationStrategy jcaStrategy = getResourceCreationStrategy(jcaFile.getParentFile());
        
        // These lookups sit outside the try below, so their ConnectivityServiceException
        // propagates directly and the ENDED log line is not written for them.
        ApplicationInstance instance = getApplicationInstance(serviceContext, instanceId);
        ApplicationType applicationType = getApplicationType(serviceContext, instance.getApplicationTypeRef());

        try {
            AdapterPluginContext pluginContext = AdapterPluginContextFactory.newInstance().createAdapterPluginContext(applicationType.getName(), referenceName, null);
            pluginContext.setContextObject("cacName",referenceName);

            // Published on the service context before the discovery service is created from that
            // same context.
            serviceContext.setContextObject("adapterContext", pluginContext);

            DiscoveryService discovery = createDiscoveryService(serviceContext, instance);

            final boolean requiresAttachments = instance.hasAttachments();
            final boolean handlesActivation = discovery.handlesActivation();

            // Decided before any file is read, so a connection needing neither attachments nor
            // activation handling returns without rebuilding the model.
            regenerationRequired = requiresAttachments || handlesActivation;

            // No re-generation needed skip processing.
            if(!regenerationRequired) {
                if(logger.isLoggable(Level.FINE)) {
                    logger.info("Skipping regeneration of artifacts for " + instanceId + " at activation");
                }
                return;
            }

            TransformationModelBuilder modelBuilder = new TransformationModelBuilder(pluginContext);
            // The model is rebuilt from the current WSDL and JCA files through their file URLs; a
            // MalformedURLException from the conversion is wrapped below.
            TransformationModel model =
                modelBuilder.rebuild(pluginContext, wsdlFile.toURI().toURL(),
                                     jcaFile.toURI().toURL());

            pluginContext.setContextObject("transformationModel", model);

            // Both of the below scenarios influence the JCA file and its properties.
            // Attachments directly and the activation handling indirectly.
            // So if any one of them requires a jca file re-generation then we will set the
            // variable "regenerationRequired" to true.
            if(requiresAttachments) {
                logger.info("Connection " + instanceId + " requires attachment processing. ");
                // Overwrites the flag, which stays true only if at least one attachment matched a
                // connection property, unless the handler step below sets it again.
                regenerationRequired = processAttachmentArtifacts(logger, instance, pluginContext, wsdlFile.getParentFile(), jcaFile.getParentFile());
            }

            if(handlesActivation) {
                logger.info("Invoking activation handler on adapter plugin " + applicationType.getName());
                // Activation handling always forces regeneration, whatever the attachment step
                // returned.
                regenerationRequired = true;
                discovery.handleActivation(pluginContext);
            }

            // Processed for both attachments and activation handler. WSDL file is only regenerated when the plugin context asks for it.
            if(regenerationRequired) {
                logger.info("Re-generating WSDL and JCA file for connection " + instanceId);
                CloudConnection cloudConnection = discovery.getConnection();
                // The connection gets the connectionProperties object from the plugin context,
                // which holds any attachment paths set above.
                cloudConnection.setConnectionProperties((Properties) pluginContext.getContextObject("connectionProperties"));

                pluginContext.setContextObject("adapterConnection", cloudConnection);
                // The output base directory is the JCA file's directory, given as a URI string.
                pluginContext.setContextObject("generatedBaseDir", jcaFile.getParentFile().toURI().toString());

                String regenerateWSDLRequired = (String)pluginContext.getContextObject("activationRegenerateWSDL");

                // Only the string "true", in any case, triggers full regeneration; null or any
                // other value takes the JCA-only branch.
                if(regenerateWSDLRequired!= null && regenerateWSDLRequired.equalsIgnoreCase("true")){
                    RuntimeMetadataGenerator generator =
                        new DefaultRuntimeMetadataGenerator(pluginContext, wsdlStrategy, jcaStrategy);
                    generator.generate();
                }else{
                    //In this we will update connection properties in .jca file.
                    DefaultRuntimeGenerationContext runtimeGenerationContext = new DefaultRuntimeGenerationContext(pluginContext);

                    runtimeGenerationContext.setContextObject("generatedWSDLURI",wsdlFile.toURI());
                    runtimeGenerationContext.setContextObject("cacOutputStrategy",jcaStrategy);
                    CACFileGenerator jcaFileGenerator = new CACFileGenerator();
                    jcaFileGenerator.generate(runtimeGenerationContext);
                }
            }
        } catch(CloudApplicationAdapterException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        } catch (MalformedURLException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        } finally {
            // Runs on every exit from the try, including the early skip return and thrown
            // exceptions.
            logger.info("Activation time processing for Connection - " + instanceId + " ENDED -----");
        }
    }

    private ResourceCreationStrategy getResourceCreationStrategy(File dir) {
        return new FileResourceCreationStrategy(dir);
    }

    /**
     * Each helper builds its own factory on the given context, so the lookups share only the
     * service context.
     */
    private DiscoveryService createDiscoveryService(ConnectivityServiceContext serviceContext, ApplicationInstance instance) throws ConnectivityServiceException {
        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(serviceContext);
        return factory.getDiscoveryService(instance);
    }

    /**
     * A PersistenceException from the lookup is rethrown as ConnectivityServiceException keeping
     * its message and cause; getApplicationInstance below does the same.
     */
    private ApplicationType getApplicationType(ConnectivityServiceContext serviceContext, String applicationTypeRef) throws ConnectivityServiceException {
        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(serviceContext);
        ApplicationTypesService service = factory.getApplicationTypesService();
        try {
            return service.findApplicationTypeByName(applicationTypeRef);
        } catch (PersistenceException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    private ApplicationInstance getApplicationInstance(ConnectivityServiceContext serviceContext, String instanceId) throws ConnectivityServiceException {
        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(serviceContext);
        ApplicationInstancesService service = factory.getApplicationInstanceService();
        try {
            return service.findApplicationInstanceByInstanceCode(instanceId);
        } catch (PersistenceException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    /**
     * Writes every attachment to wsdlDir and returns true if any of them updated a connection
     * property. It returns false at once when the instance has no attachments.
     */
    @SuppressWarnings("unused")
    private boolean processAttachmentArtifacts(Logger logger, ApplicationInstance instance, AdapterPluginContext pluginContext, File wsdlDir, File jcaDir) throws IOException {
        boolean needsReGen = false;

        if(!instance.hasAttachments()) {
            return false;
        }

        // The update call comes before "|| needsReGen" so it runs for every attachment, not only
        // until the first match.
        for(Attachment att : instance.getAttachments()) {
            logger.info("Processing attachment " + att.getAttachmentName() + " for property " + att.getAttachmentPropertyName());
            final String attachmentPath = writeAttachment(att, wsdlDir);
            logger.info("Attachment contents written to " + attachmentPath);
            // Any attachment that updated a property requires re-generation.
            needsReGen = updateAttachmentConnectionProperty(logger, pluginContext, attachmentPath, att) || needsReGen;
        }

        return needsReGen;
    }

    /**
     * Sets every connection property whose key equals the attachment's property name to the
     * attachment's file URI and returns true if any was set. With no connectionProperties in the
     * plugin context nothing changes and false is returned.
     */
    private boolean updateAttachmentConnectionProperty(Logger logger,
                                                    AdapterPluginContext pluginContext,
                                                    String attachmentPath,
                                                    Attachment att) {
        Properties connectionProperties = (Properties) pluginContext.getContextObject("connectionProperties");
        boolean needsReGen = false;
        if(connectionProperties != null) {
         for(Object key : connectionProperties.keySet()) {
             if(att.getAttachmentPropertyName().equals(key)) {
                            logger.info("Updating property " + key + " with attachment path.");
                            connectionProperties.setProperty((String) key,
                                                             attachmentPath);
                            needsReGen = true;
                        }
                    }
                }
         return needsReGen;
    }

    /**
     * Writes the decoded content to the file and returns the file's URI string. The stream is
     * closed in finally even when the write fails.
     */
    private String writeAttachment(Attachment att, File wsdlDir) throws IOException {
        // only the file name of the attachment is used, so it is written inside wsdlDir
        File attachmentFile = new File(wsdlDir, new File(att.getAttachmentName()).getName());
        FileOutputStream fos = new FileOutputStream(attachmentFile);
        try {
            fos.write(att.getDecodedContent().getBytes());
            return attachmentFile.toURI().toString();
        } finally {
            fos.close();
        }
    }
}
