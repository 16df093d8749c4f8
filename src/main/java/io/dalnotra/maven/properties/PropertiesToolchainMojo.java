package io.dalnotra.maven.properties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.toolchain.MisconfiguredToolchainException;
import org.apache.maven.toolchain.ToolchainManagerPrivate;
import org.apache.maven.toolchain.ToolchainPrivate;

/**
 * A Maven Mojo that injects any custom property maps for <code>properties</code> toolchains into the top-level project properties that are recognized across all project module executions.
 */
@Mojo(name = "inject-properties", defaultPhase = LifecyclePhase.VALIDATE)
public class PropertiesToolchainMojo extends AbstractMojo
{
    @Component
    private ToolchainManagerPrivate toolchainManager;

    @Parameter(defaultValue = "${project}", required = true, readonly = true)
    private MavenProject project;

    /**
     * The MavenSession object that is part of the current build.  Is provided by Maven.
     */
    @Parameter(defaultValue = "${session}", required = true, readonly = true)
    private MavenSession mavenSession;
    
    /**
     * A property containing a comma-separated list of toolchain ids that are the preconfigured <code>properties</code> toolchains to include.
     * If this property is non-null, then any located toolchain whose id is not in this list is excluded.
     * If this list is empty, then all located toolchains of the <code>properties</code> type are included.
     */
    @Parameter(property="toolchainIds")
    private List<String> toolchainIds;

    /**
     * Execution entry point.
     * 
     * {@inheritDoc}
     * 
     * @see org.apache.maven.plugin.AbstractMojo#execute()
     */
    public void execute() throws MojoExecutionException, MojoFailureException
    {
        final String tcType = PropertiesToolchain.PROPERTIES_TOOLCHAIN_TYPE;
        ToolchainPrivate[] availableToolchains;
        try
        {
            availableToolchains = toolchainManager.getToolchainsForType(tcType, mavenSession);
        }
        catch (MisconfiguredToolchainException mte)
        {
            final String message = PropertiesToolchainMessages.getMessage("get_toolchains_for_type_error", tcType, mte.getLocalizedMessage());
            throw new MojoExecutionException(message, mte);
        }

        // Nothing found is only a warning when no ids were asked for; naming ids and finding no
        // toolchains of this type at all fails the build. Toolchains that exist but match none of
        // the ids do not fail here; they are only filtered later.
        if (availableToolchains == null || availableToolchains.length == 0)
        {
            if (toolchainIds == null || toolchainIds.isEmpty())
            {
                getLog().warn(PropertiesToolchainMessages.getMessage("no_properties_toolchains", tcType));
            }
            else
            {
                final String errorString = PropertiesToolchainMessages.getMessage("no_properties_toolchains_ids", tcType, getToolchainIdsString(toolchainIds));
                getLog().error(errorString);
                throw new MojoExecutionException(errorString);
            }
            return;
        }

        final Map<String, PropertiesToolchain> toolchainsToInject = getToolchainsToInject(availableToolchains);
        injectProperties(toolchainsToInject);
    }

    /**
     * Extracts those provided toolchains that are instances of the {@link PropertiesToolchain PropertiesToolchain} class along with those identified as needed.
     * 
     * @param availableToolchains preconfigured toolchains to process and filter
     * @return the filtered toolchains, mapped by identifier
     * @throws MojoExecutionException if any provided toolchain is not a PropertiesToolchain instance
     */
    private Map<String, PropertiesToolchain> getToolchainsToInject(final ToolchainPrivate[] availableToolchains) throws MojoExecutionException
    {
        final Map<String, PropertiesToolchain> toolchainsToInject = new HashMap<>();
        for (final ToolchainPrivate tp : availableToolchains)
        {
            // A single toolchain of this type that is not a PropertiesToolchain fails the whole
            // execution rather than being skipped.
            if (!PropertiesToolchain.class.isAssignableFrom(tp.getClass()))
            {
                final String message = PropertiesToolchainMessages.getMessage("not_a_properties_toolchain", tp);
                getLog().error(message);
                throw new MojoExecutionException(message);
            }

            final PropertiesToolchain propertiesToolchain = PropertiesToolchain.class.cast(tp);
            getLog().debug(PropertiesToolchainMessages.getMessage("found_toolchain", propertiesToolchain));
            // A null or empty id list keeps every toolchain; otherwise only exact, case-sensitive
            // id matches are kept.
            if (toolchainIds != null && !toolchainIds.isEmpty() && !toolchainIds.contains(propertiesToolchain.getId()))
            {
                final String message = PropertiesToolchainMessages.getMessage("filtered_toolchain", propertiesToolchain.getId());
                getLog().debug(message);
            }
            else
            {
                // Two toolchains with the same id: the later one replaces the earlier, and only a
                // warning is logged.
                if (toolchainsToInject.containsKey(propertiesToolchain.getId()))
                {
                    final PropertiesToolchain existingToolchain = toolchainsToInject.get(propertiesToolchain.getId());
                    final String message = PropertiesToolchainMessages.getMessage("duplicate_toolchains", propertiesToolchain.getId(), existingToolchain, propertiesToolchain);
                    getLog().warn(message);
                }

                toolchainsToInject.put(propertiesToolchain.getId(), propertiesToolchain);
            }
        }
        return toolchainsToInject;
    }

    /**
     * Injects the properties of the preconfigured toolchains into available Maven project properties.  Conflicting property names in the system properties
     * generate a warning and are not injected.  Also, any properties that conflict with project properties are generally warned about and 
     * are not injected, unless the conflict is with a valid system variable, in which case a warning is also issued and the variable is not injected.
     * 
     * @param toolchainsToInject preconfigured toolchains to process
     */
    private void injectProperties(final Map<String, PropertiesToolchain> toolchainsToInject)
    {
        final Properties systemProperties = System.getProperties();

        // Properties go into the execution project's properties, not onto the system properties.
        final MavenProject executionProject = project.getExecutionProject();
        final Properties projectProperties = executionProject.getProperties();

        debugProperties("system_properties_header", systemProperties);
        debugProperties("maven_project_properties_header", projectProperties);

        // Toolchains are visited in HashMap order. A key set by one toolchain counts as an
        // existing project value for the next, so when two toolchains share a key, the first
        // visited wins, and which one that is is not fixed.
        for (final Map.Entry<String, PropertiesToolchain> toolchainEntry : toolchainsToInject.entrySet())
        {
            getLog().debug(PropertiesToolchainMessages.getMessage("processing_toolchain", toolchainEntry.getKey()));

            final Map<String, String> propertiesToInject = toolchainEntry.getValue().getProperties();
            for (final Map.Entry<String, String> propertyEntry : propertiesToInject.entrySet())
            {
                final String key = propertyEntry.getKey();
                final String value = propertyEntry.getValue();
                final String oldProjectValue = projectProperties.getProperty(key);
                final String oldSystemValue = systemProperties.getProperty(key);

                // A system property takes precedence over a project property. Either one only
                // blocks injection when it is non-empty, so an existing empty value is
                // overwritten.
                if (!isEmpty(oldSystemValue))
                {
                    final String message = PropertiesToolchainMessages.getMessage("conflicting_system_property", key, oldSystemValue, value);
                    getLog().warn(message);
                }
                else if (!isEmpty(oldProjectValue))
                {
                    final String message = PropertiesToolchainMessages.getMessage("conflicting_project_property", key, oldProjectValue, value);
                    getLog().warn(message);
                }
                else
                {
                    getLog().debug(PropertiesToolchainMessages.getMessage("project_property", toolchainEntry.getKey(), key, value));
                    projectProperties.setProperty(key, value);
                }
            }
        }
    }
    
    private String getToolchainIdsString(final List<String> ids)
    {
        // ["a", "b"] gives "a, b"; null or empty gives "".
        final StringBuilder result = new StringBuilder();
        if (ids != null && !ids.isEmpty())
        {
            result.append(ids.get(0));
            for (int i = 1; i < ids.size(); ++i)
            {
                result.append(", ");
                result.append(ids.get(i));
            }
        }
        return result.toString();
    }

    /**
     * If Maven is being verbose, then prints a header message and the properties.  Otherwise, does nothing.
     * 
     * @param headerKey the message key of the header
     * @param props the properties
     */
    private void debugProperties(final String headerKey, final Properties props)
    {
        // The check avoids walking every system property when debug output is off.
        if (getLog().isDebugEnabled())
        {
            getLog().debug(PropertiesToolchainMessages.getMessage(headerKey, props.size()));
            // Only entries whose keys and values are both Strings are listed.
            final Set<String> propertyNames = props.stringPropertyNames();
            int idx = 1;
            for (final String propertyName : propertyNames)
            {
                final String propertyValue = props.getProperty(propertyName);
                getLog().debug("\t" + idx + ".) " + propertyName + " = " + propertyValue);
                ++idx;
            }
        }
    }

    /**
     * Checks if a string is empty (is <code>null</code> or is of 0 length).
     * @param value the string to test
     * @return <code>true</code> if the string is <code>null</code> or is of 0 length
     */
    private boolean isEmpty(final String value)
    {
        return value == null || value.length() == 0;
    }
}
