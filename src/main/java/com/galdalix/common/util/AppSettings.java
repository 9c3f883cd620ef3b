/*
 * Serves application settings from classpath property resources through one shared instance that
 * caches each loaded Properties object by resource path. The app and controller getters go through
 * getProperty, which loads a resource on first use via loadProperties and reuses the cached object
 * after that. registerProperties can supply a path's Properties only before that first load. For
 * "app.partner", a non-empty OS preference "Partner" overrides the file when OSNative.getOS()
 * returns 1. instantiate and getObject turn a property value into a new object by class name.
 */
package com.galdalix.common.util;

import com.galdalix.common.exception.DDException;
import com.galdalix.common.os.OSAppPreferences;
import com.galdalix.common.os.OSNative;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javolution.text.TextBuilder;
import javolution.util.FastMap;

/** Provides access to application properties. */

public class AppSettings
{
    public static AppSettings getInstance()
    {
        return INSTANCE;
    }

    public final String getGuid()
    {
        return this.getAppProperty("app.guid");
    }

    public final String getAppProperty(String name)
    {
        // Checked before the resource is read, so the preference applies even when app.properties
        // lacks the key.
        if (name == "app.partner" && OSNative.getOS() == 1
                && OSAppPreferences.get("Partner").length() > 0)
        {
            return OSAppPreferences.get("Partner");
        }
        else
        {
            return this.getRequiredProperty(APP_PROPERTIES_PATH, name);
        }
    }

    public final Object getObject(String name)
    {
        return instantiate(name, "");
    }

    /**
     * Treats the property value as a fully qualified class name and calls its no-argument
     * constructor. With defaultClass "", a reflection failure, or the DDException for an undefined
     * property, is rethrown wrapped in a DDException; otherwise control falls through to creating
     * defaultClass.
     */
    public final Object instantiate(String name, String defaultClass)
    {
        Object instance = null;

        try
        {
            return Class.forName(AppSettings.getInstance()
                    .getAppProperty(name)).newInstance();
        }
        catch (IllegalAccessException ex)
        {
            if (defaultClass == "")
            {
                throw new DDException(1, ex);
            }
        }
        catch (InstantiationException ex)
        {
            if (defaultClass == "")
            {
                throw new DDException(1, ex);
            }
        }
        catch (ClassNotFoundException ex)
        {
            if (defaultClass == "")
            {
                throw new DDException(1, ex);
            }
        }
        catch (DDException ex)
        {
            if (defaultClass == "")
            {
                throw new DDException(1, ex);
            }
        }

        try
        {
            return Class.forName(defaultClass).newInstance();
        }
        catch (IllegalAccessException ex)
        {
            throw new DDException(1, ex);
        }
        catch (InstantiationException ex)
        {
            throw new DDException(1, ex);
        }
        catch (ClassNotFoundException ex)
        {
            throw new DDException(1, ex);
        }
    }

    public final Properties getControllerProperties()
    {
        return this.loadProperties(CONTROLLER_PROPERTIES_PATH);
    }

    public final String getControllerProperty(String name)
    {
        return getRequiredProperty(CONTROLLER_PROPERTIES_PATH, name);
    }

    public final String getControllerProperty(String name, boolean required)
    {
        return getProperty(CONTROLLER_PROPERTIES_PATH, name, required);
    }

    public final String getDataDirectory()
    {
        TextBuilder tb = new TextBuilder(System.getProperty("user.home"));
        tb.append('/');

        // When getOS() returns 1, the user.home base is dropped and USERPROFILE plus "/Application
        // Data/" is used instead; otherwise user.home "/home/u" with app.dir "App" gives
        // "/home/u/App".
        if (OSNative.getOS() == 1)
        {
            tb = new TextBuilder(System.getenv("USERPROFILE"));
            tb.append('/');
            tb.append("Application Data/");
        }

        tb.append(this.getAppProperty("app.dir"));

        return tb.toString();
    }

    public final String getRequiredProperty(String path, String name)
    {
        return getProperty(path, name, true);
    }

    /**
     * The resource is loaded before the partner check, so a failing load throws even for that key.
     * An absent key gives null when required is false and a DDException naming the key when it is
     * true.
     */
    public final String getProperty(String path, String name,
            boolean required)
    {
        String value = this.loadProperties(path).getProperty(name);

        if (name == "app.partner" && OSNative.getOS() == 1
                && OSAppPreferences.get("Partner").length() > 0)
        {
            return OSAppPreferences.get("Partner");
        }

        if (value == null && required)
        {
            throw new DDException(1,
                    "Undefined application property: \"" + name + "\"");
        }
        else
        {
            return value;
        }
    }

    /**
     * The leading slash in both path constants makes getResourceAsStream resolve from the
     * classpath root. The object is cached only after load succeeds, so an IOException, rethrown
     * as DDException, leaves the path uncached and the next call retries. Callers share the cached
     * object and can mutate it.
     */
    public final Properties loadProperties(String resourcePath)
    {
        Properties properties = (Properties) this.propertiesCache
                .get(resourcePath);

        if (properties == null)
        {
            properties = new Properties();

            InputStream in = getClass().getResourceAsStream(resourcePath);

            try
            {
                properties.load(in);
                this.propertiesCache.put(resourcePath, properties);
            }
            catch (IOException ex)
            {
                throw new DDException(1, ex);
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }

        return properties;
    }

    /**
     * Must run before the first loadProperties for this path; any existing entry, whether loaded
     * or registered, makes it throw.
     */
    public final void registerProperties(String resourcePath,
            Properties properties)
    {
        if (this.propertiesCache.containsKey(resourcePath))
        {
            throw new DDException(1,
                    "Properties already initialized for resource "
                            + resourcePath);
        }
        else
        {
            this.propertiesCache.put(resourcePath, properties);
        }
    }

    private static final AppSettings INSTANCE = new AppSettings();

    private static final String APP_PROPERTIES_PATH = "/app.properties";

    private static final String CONTROLLER_PROPERTIES_PATH = "/controller.properties";

    /**
     * Entries are added by loadProperties and registerProperties and are never removed.
     */
    private Map propertiesCache = new FastMap();

    private AppSettings()
    {
    }
}
