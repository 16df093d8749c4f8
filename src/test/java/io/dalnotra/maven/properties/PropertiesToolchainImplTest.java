/*
 * Checks PropertiesToolchainImpl.matchesRequirements. A toolchain with a set id must match a null
 * or empty requirement map and one without an id key. It must match an equal id and reject any
 * other id, comparing the id text literally.
 */
package io.dalnotra.maven.properties;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.apache.maven.toolchain.model.ToolchainModel;
import org.junit.Test;

/**
 * Tests how a properties toolchain is selected by the requirements of a project.
 */
public class PropertiesToolchainImplTest
{
    @Test
    public void matchesOnlyARequirementForItsOwnIdOrNoId()
    {
        // The second constructor argument is null, so only the model and the id set below matter
        // here.
        final PropertiesToolchainImpl toolchain = new PropertiesToolchainImpl(new ToolchainModel(), null);
        toolchain.setId("db");
        assertTrue(toolchain.matchesRequirements(null));
        assertTrue(toolchain.matchesRequirements(Collections.<String, String>emptyMap()));
        // A requirement that doesn't mention id must still match.
        assertTrue(toolchain.matchesRequirements(Collections.singletonMap("version", "1")));
        assertTrue(toolchain.matchesRequirements(Collections.singletonMap("id", "db")));
        assertFalse(toolchain.matchesRequirements(Collections.singletonMap("id", "app")));
        // The dot and the unbalanced parenthesis check that the id is compared as plain text.
        // "dbxmain(" differs only where the dot is, so it must not match.
        toolchain.setId("db.main(");
        assertTrue(toolchain.matchesRequirements(Collections.singletonMap("id", "db.main(")));
        assertFalse(toolchain.matchesRequirements(Collections.singletonMap("id", "dbxmain(")));
    }
}
