package io.dalnotra.maven.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.maven.toolchain.DefaultToolchain;
import org.apache.maven.toolchain.model.ToolchainModel;
import org.codehaus.plexus.logging.Logger;

/**
 * A Maven toolchain class that provides a unique identifier and a map of custom properties
 */
public class PropertiesToolchainImpl extends DefaultToolchain implements PropertiesToolchain
{
    private String id;
    private Map<String, String> properties = new HashMap<>();

    PropertiesToolchainImpl(ToolchainModel model, Logger logger)
    {
        // The type is fixed to "properties" whatever the model says, so this class always
        // registers under the factory's hint.
        super(model, PROPERTIES_TOOLCHAIN_TYPE, logger);
    }

    /**
     * {@inheritDoc}
     * 
     * @see PropertiesToolchain#getId()
     */
    @Override
    public String getId()
    {
        return id;
    }
   
    void setId(final String id)
    {
        this.id = id;
    }

    /**
     * Gets a copy of the properties private field.
     * 
     * {@inheritDoc}
     * 
     * @see PropertiesToolchain#getProperties()
     */
    @Override
    public Map<String, String> getProperties()
    {
        // A fresh copy on each call, so callers can change the result without touching this
        // toolchain's state.
        return new HashMap<>(properties);
    }
    
    void setProperties(final Map<String, String> properties)
    {
        // Copies the argument, so the caller keeps no handle on the stored map.
        this.properties = new HashMap<>(properties);
    }

    /**
     * Does nothing and always returns <code>null</code>.
     * 
     * {@inheritDoc}
     * 
     * @see org.apache.maven.toolchain.Toolchain#findTool(java.lang.String)
     */
    public String findTool(String toolname)
    {
        return null;
    }

    /**
     * Checks to see if the requirements are met.
     * 
     * {@inheritDoc}
     * 
     * @see org.apache.maven.toolchain.ToolchainPrivate#matchesRequirements(java.util.Map)
     */
    public boolean matchesRequirements(Map<String, String> requirements)
    {
        // A null or empty requirement map, or one without an "id" entry, matches every toolchain
        // of this type.
        boolean matches = true;
        if (requirements != null && !requirements.isEmpty())
        {
            final String requirementId = requirements.get(PROPERTIES_TOOLCHAIN_ID_PROPERTY);
            if (requirementId != null)
            {
                // The requested id must equal the toolchain's own id.
                matches = requirementId.equals(id);
            }
        }
        return matches;
    }

    /**
     * The string representation of this toolchain, which is of the fixed form:
     * <pre>
     *          {PropertiesToolchain = ( id = ID-VALUE, properties = [ KEY = VALUE ] )}
     * </pre>
     * 
     * where the ID-VALUE and KEY/VALUE are dynamic values.
     * 
     * @return the string representation of this toolchain
     */
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("{PropertiesToolchain = ( id = ");
        builder.append(getId());
        builder.append(", properties = [ ");
        boolean firstProperty = true;
        // HashMap order, so the order of entries is not fixed. Id "a" with k=v gives
        // "{PropertiesToolchain = ( id = a, properties = [ k = v ] )}"; with no properties the
        // list prints as "[  ]".
        for (Map.Entry<String, String> entry : properties.entrySet())
        {
            if (!firstProperty)
            {
                builder.append(", ");
            }
            else
            {
                firstProperty = false;
            }
            
            builder.append(entry.getKey());
            builder.append(" = ");
            builder.append(entry.getValue());
        }
        
        builder.append(" ] )}");
        return builder.toString();
    }
}
