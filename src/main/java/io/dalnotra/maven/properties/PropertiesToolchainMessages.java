/*
 * Resolves message keys to text from the resource bundle named by BUNDLE_NAME, in the default
 * locale, loaded through this class's loader; a key absent from the bundle is returned as its own
 * text. The varargs form fills {0}-style placeholders with MessageFormat.
 */
package io.dalnotra.maven.properties;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PropertiesToolchainMessages
{
    private static final ClassLoader myClassLoader = PropertiesToolchainMessages.class.getClassLoader();

    protected static final String BUNDLE_NAME = "io.dalnotra.maven.properties.PropertiesToolchainBundle";
    
    public static String getMessage(String key)
    {
        final ResourceBundle bundle = getResourceBundle();
        String message;
        try
        {
            message = bundle.getString(key);
        }
        catch (MissingResourceException ignore)
        {
            // Falling back to the key keeps callers from failing over a missing entry.
            message = key;
        }
        return message;
    }

    public static String getMessage(String key, Object... params)
    {
        final ResourceBundle bundle = getResourceBundle();
        String message;
        try
        {
            message = MessageFormat.format(bundle.getString(key), params);
        }
        catch (MissingResourceException ignore)
        {
            // The key itself serves as the pattern, so the parameters are still applied.
            message = MessageFormat.format(key, params);
        }
        return message;
    }

    private static ResourceBundle getResourceBundle()
    {
        return ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), myClassLoader);
    }
}
