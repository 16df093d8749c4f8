package io.dalnotra.maven.properties;

import java.util.Map;

import org.apache.maven.toolchain.ToolchainPrivate;

/**
 * A Maven toolchain that provides a unique identifier and a map of custom properties.
 */
public interface PropertiesToolchain extends ToolchainPrivate
{
    /**
     * The Maven toolchain type.  Maps to the "type" element in the Maven toolchains.xml <code>toolchain</code> descriptor.
     */
    public static final String PROPERTIES_TOOLCHAIN_TYPE = "properties";
    
    /**
     * The property name for the toolchain identifier under the "provides" element
     * in the Maven toolchains.xml <code>toolchain</code> descriptor.
     */
    public static final String PROPERTIES_TOOLCHAIN_ID_PROPERTY = "id";
    
    /**
     * The property name for the custom property map under the "configuration" element
     * in the Maven toolchains.xml <code>toolchain</code> descriptor.
     */
    public static final String PROPERTIES_TOOLCHAIN_CONFIG_PROPERTIES_PROPERTY = "properties";
    
    /**
     * Gets the toolchain identifier.
     * 
     * @return the toolchain identifier
     */
    public String getId();
    
    /**
     * Gets a copy of the custom properties belonging to the toolchain
     * @return the custom properties.
     */
    public Map<String, String> getProperties();
}
