/*
 * Turns a toolchain entry of type properties into a PropertiesToolchainImpl for Maven's toolchain
 * manager, which finds this factory through the Plexus component hint. A non-empty id under
 * provides is required, and an entry without one is rejected. Each child of the configuration's
 * properties element becomes one name/value pair. A missing configuration, properties element or
 * child list only logs a warning, and the toolchain is returned with its initially empty property
 * map.
 */
package io.dalnotra.maven.properties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.maven.toolchain.MisconfiguredToolchainException;
import org.apache.maven.toolchain.ToolchainFactory;
import org.apache.maven.toolchain.ToolchainPrivate;
import org.apache.maven.toolchain.model.ToolchainModel;
import org.codehaus.plexus.component.annotations.Component;
import org.codehaus.plexus.component.annotations.Requirement;
import org.codehaus.plexus.logging.Logger;
import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * A factory for creating Maven toolchains of a specific type that provide a unique identifier and set of custom properties.
 */
@Component(role = ToolchainFactory.class, hint = PropertiesToolchain.PROPERTIES_TOOLCHAIN_TYPE)
public class PropertiesToolchainFactory implements ToolchainFactory
{
    /**
     * Injected by Plexus; it is shared with every toolchain built here and is used for the
     * configuration warnings.
     */
    @Requirement
    private Logger logger;

    /**
     * Factory method for creating the default toolchain.  There is no default toolchain for this type, so this method always returns <code>null</code>.
     * 
     * {@inheritDoc}
     * 
     * @see org.apache.maven.toolchain.ToolchainFactory#createDefaultToolchain()
     */
    @Override
    public ToolchainPrivate createDefaultToolchain()
    {
        // With no default, a properties toolchain exists only when it is declared in the
        // toolchains descriptor.
        return null;
    }

    /**
     * Creates a toolchain from a model.
     * 
     * {@inheritDoc}
     * 
     * @see org.apache.maven.toolchain.ToolchainFactory#createToolchain(org.apache.maven.toolchain.model.ToolchainModel)
     */
    @Override
    public ToolchainPrivate createToolchain(final ToolchainModel model) throws MisconfiguredToolchainException
    {
        // A null model yields no toolchain instead of an error.
        if (model == null) return null;
        
        final Properties provides = model.getProvides();
        final String toolchainId = provides.getProperty(PropertiesToolchain.PROPERTIES_TOOLCHAIN_ID_PROPERTY);
        // An empty id is treated like a missing one, since the id is what requirement matching and
        // the mojo's filtering compare.
        if (toolchainId == null || toolchainId.length() == 0)
        {
            final String error = PropertiesToolchainMessages.getMessage("missing_toolchain_id");
            throw new MisconfiguredToolchainException(error);
        }

        final PropertiesToolchainImpl propertiesToolchain = new PropertiesToolchainImpl(model, logger);
        propertiesToolchain.setId(toolchainId);

        // The configuration is typed as Object; the cast relies on it being the Xpp3Dom tree read
        // from the descriptor.
        final Xpp3Dom config = (Xpp3Dom) model.getConfiguration();
        if (config == null)
        {
            final String message = PropertiesToolchainMessages.getMessage("missing_configuration", toolchainId);
            logger.warn(message);
            return propertiesToolchain;
        }

        final Xpp3Dom propertiesElement = config.getChild(PropertiesToolchain.PROPERTIES_TOOLCHAIN_CONFIG_PROPERTIES_PROPERTY);
        if (propertiesElement == null)
        {
            final String message = PropertiesToolchainMessages.getMessage("missing_properties", toolchainId);
            logger.warn(message);
            return propertiesToolchain;
        }

        // Each child element is one property: its element name is the key and its text is the
        // value.
        final Xpp3Dom[] propertyElements = propertiesElement.getChildren();
        if (propertyElements == null || propertyElements.length == 0)
        {
            final String message = PropertiesToolchainMessages.getMessage("empty_configuration", toolchainId);
            logger.warn(message);
            return propertiesToolchain;
        }

        // Hash the key/value pairs and see if there are any duplicates
        final Map<String, String> properties = new HashMap<>();
        for (final Xpp3Dom propertyElement : propertyElements)
        {
            final String name = propertyElement.getName();
            final String value = propertyElement.getValue();
            // put returns the previous value, so a later duplicate overwrites an earlier one; for
            // example, children a=1 then a=2 leave a=2 and log a warning with both 1 and 2.
            final String oldValue = properties.put(name, value);
            if (oldValue != null)
            {
                final String message = PropertiesToolchainMessages.getMessage("duplicate_key", toolchainId, name, oldValue, value);
                logger.warn(message);
            }
        }
        // The setter stores a copy, so this local map is not shared with the toolchain.
        propertiesToolchain.setProperties(properties);
        return propertiesToolchain;
    }
}
