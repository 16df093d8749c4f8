/*
 * Builds a properties-type ToolchainModel that provides the id "db", parses an optional XML
 * configuration into it and creates the toolchain through PropertiesToolchainFactory. Before the
 * factory runs, its private logger field is replaced by reflection with a RecordingLogger. Each
 * test can then check both the property map that comes back and the warnings that were logged. The
 * warning list is shared state across every createToolchain call in one test, so a test that makes
 * several toolchains must clear it between calls.
 */
package io.dalnotra.maven.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.maven.toolchain.model.ToolchainModel;
import org.codehaus.plexus.logging.AbstractLogger;
import org.codehaus.plexus.logging.Logger;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.junit.Test;

/**
 * Tests the rules by which PropertiesToolchainFactory turns a toolchains.xml entry into a toolchain.
 */
public class PropertiesToolchainFactoryTest
{
    /**
     * JUnit 4 makes a new test instance for each test method, so each method starts with an empty
     * warning list.
     */
    private final RecordingLogger logger = new RecordingLogger();

    @Test
    public void warnsAndGivesNoPropertiesWithoutAPropertiesList() throws Exception
    {
        // The three cases are no configuration at all (null skips setConfiguration), a
        // configuration without a properties element, and an empty properties element. Each must
        // give an empty map and exactly one warning that names the id "db" in quotes.
        final String[] configurations = { null, "<configuration><other/></configuration>", "<configuration><properties/></configuration>" };
        for (final String configuration : configurations)
        {
            // Without this, warnings from earlier iterations would pile up and the size check
            // would see 2 and then 3.
            logger.warnings.clear();
            final PropertiesToolchain toolchain = createToolchain(configuration);
            // The configuration string is the assertion message, so a failure shows which case
            // broke; the null case prints as "null".
            assertEquals(configuration, Collections.emptyMap(), toolchain.getProperties());
            assertEquals(configuration, 1, logger.warnings.size());
            assertTrue(configuration, logger.warnings.get(0).contains("\"db\""));
        }
    }

    @Test
    public void repeatedKeyKeepsTheLaterValueWithAWarning() throws Exception
    {
        // Both elements use key k, and the later value "new" is expected to replace "old".
        final PropertiesToolchain toolchain = createToolchain("<configuration><properties><k>old</k><k>new</k></properties></configuration>");
        assertEquals(Collections.singletonMap("k", "new"), toolchain.getProperties());
        // Comparing whole lists checks that exactly one warning was logged and that its text
        // equals the duplicate_key message built from the id, the key, and the old and new values.
        assertEquals(Collections.singletonList(PropertiesToolchainMessages.getMessage("duplicate_key", "db", "k", "old", "new")), logger.warnings);
    }

    private PropertiesToolchain createToolchain(final String configuration) throws Exception
    {
        final ToolchainModel model = new ToolchainModel();
        model.setType(PropertiesToolchain.PROPERTIES_TOOLCHAIN_TYPE);
        model.addProvide(PropertiesToolchain.PROPERTIES_TOOLCHAIN_ID_PROPERTY, "db");
        // A null configuration leaves the model with no configuration, which is the first case of
        // the warning test.
        if (configuration != null)
        {
            model.setConfiguration(Xpp3DomBuilder.build(new StringReader(configuration)));
        }
        final PropertiesToolchainFactory factory = new PropertiesToolchainFactory();
        // The field must be named exactly "logger" and be declared on PropertiesToolchainFactory
        // itself, or getDeclaredField throws and the test errors.
        final Field loggerField = PropertiesToolchainFactory.class.getDeclaredField("logger");
        loggerField.setAccessible(true);
        loggerField.set(factory, logger);
        // If the factory returns another type, the cast fails with ClassCastException and the test
        // errors.
        return (PropertiesToolchain) factory.createToolchain(model);
    }

    /**
     * A Plexus logger that keeps the warnings it is given.
     */
    private static final class RecordingLogger extends AbstractLogger
    {
        /**
         * Only warn calls are recorded; every other level is dropped.
         */
        private final List<String> warnings = new ArrayList<>();

        RecordingLogger()
        {
            super(LEVEL_DEBUG, "test");
        }

        @Override
        public void warn(final String message, final Throwable throwable)
        {
            // The throwable is ignored, so tests can check only the message text.
            warnings.add(message);
        }

        @Override
        public void debug(final String message, final Throwable throwable)
        {
        }

        @Override
        public void info(final String message, final Throwable throwable)
        {
        }

        @Override
        public void error(final String message, final Throwable throwable)
        {
        }

        @Override
        public void fatalError(final String message, final Throwable throwable)
        {
        }

        @Override
        public Logger getChildLogger(final String name)
        {
            // Returning itself sends any child logger's warnings into the same list.
            return this;
        }
    }
}
