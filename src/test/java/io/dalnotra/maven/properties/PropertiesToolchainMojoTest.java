/*
 * Runs PropertiesToolchainMojo against one fresh MavenProject, with its fields set by reflection.
 * A stub ToolchainManagerPrivate returns the given toolchains for any type and ignores storing.
 * Each test toolchain carries one property. The tests then check the project's properties, or the
 * MojoExecutionException that is thrown.
 */
package io.dalnotra.maven.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.toolchain.ToolchainManagerPrivate;
import org.apache.maven.toolchain.ToolchainPrivate;
import org.apache.maven.toolchain.model.ToolchainModel;
import org.junit.Test;

/**
 * Tests which toolchains and which of their properties the goal inject-properties injects.
 */
public class PropertiesToolchainMojoTest
{
    /**
     * JUnit 4 creates this per test method, so each test starts with empty project properties.
     */
    private final MavenProject project = new MavenProject();

    @Test
    public void injectsOnlyTheNamedToolchains() throws Exception
    {
        // Both toolchains are offered but only "app" is named. The expected set holds only
        // app.name, so db.url must not be injected.
        execute(Arrays.asList("app"), toolchain("db", "db.url", "jdbc"), toolchain("app", "app.name", "demo"));
        final Properties expected = new Properties();
        expected.setProperty("app.name", "demo");
        assertEquals(expected, project.getProperties());
    }

    @Test
    public void nonEmptySystemPropertyWinsAndEmptyProjectPropertyIsReplaced() throws Exception
    {
        // The finally block clears the system property even if execute throws, so it cannot leak
        // into other tests.
        System.setProperty("it.system", "from-system");
        project.getProperties().setProperty("it.empty", "");
        try
        {
            // With null ids, both toolchains are offered for injection.
            execute(null, toolchain("db", "it.system", "from-toolchain"), toolchain("app", "it.empty", "filled"));
        }
        finally
        {
            System.clearProperty("it.system");
        }
        // it.system already has a non-empty system value, so the toolchain value must not reach
        // the project.
        assertNull(project.getProperties().getProperty("it.system"));
        // An empty project value counts as unset and gets the toolchain value.
        assertEquals("filled", project.getProperties().getProperty("it.empty"));
    }

    @Test
    public void failsWhenIdsAreNamedAndNoToolchainExists() throws Exception
    {
        try
        {
            // No toolchains are passed, so the stub returns an empty array while two ids are
            // named.
            execute(Arrays.asList("db", "app"));
            fail("no error");
        }
        catch (final MojoExecutionException expected)
        {
            // The message must end with the ids joined by ", " in the order they were given.
            assertTrue(expected.getMessage(), expected.getMessage().endsWith("db, app"));
        }
    }

    private static ToolchainPrivate toolchain(final String id, final String key, final String value)
    {
        final PropertiesToolchainImpl toolchain = new PropertiesToolchainImpl(new ToolchainModel(), null);
        toolchain.setId(id);
        toolchain.setProperties(Collections.singletonMap(key, value));
        return toolchain;
    }

    private void execute(final List<String> toolchainIds, final ToolchainPrivate... toolchains) throws Exception
    {
        final PropertiesToolchainMojo mojo = new PropertiesToolchainMojo();
        set(mojo, "project", project);
        set(mojo, "toolchainIds", toolchainIds);
        set(mojo, "toolchainManager", new ToolchainManagerPrivate()
        {
            @Override
            public ToolchainPrivate[] getToolchainsForType(final String type, final MavenSession session)
            {
                // The same array is returned whatever type or session is asked for.
                return toolchains;
            }

            @Override
            public void storeToolchainToBuildContext(final ToolchainPrivate toolchain, final MavenSession session)
            {
            }
        });
        mojo.execute();
    }

    private static void set(final Object target, final String name, final Object value) throws Exception
    {
        // getDeclaredField looks only at the class itself, so each named field must be declared
        // directly on PropertiesToolchainMojo.
        final Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
