package com.galdalix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdalix.common.exception.DDException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class AppSettingsTest {

    private static final Properties PLAIN = new Properties();

    /** Registers /app.properties.plaintext under /app.properties, as Main does with -DisDebug=true. */
    @BeforeClass
    public static void registerPlaintext() throws Exception {
        InputStream in = AppSettingsTest.class.getResourceAsStream("/app.properties.plaintext");
        PLAIN.load(in);
        in.close();
        try {
            AppSettings.getInstance().registerProperties("/app.properties", PLAIN);
        } catch (DDException alreadyRegisteredByAnotherTest) {
            // the same file, registered earlier in this JVM
        }
    }

    @Test
    public void appPropertiesComeFromTheRegisteredPlaintext() {
        AppSettings settings = AppSettings.getInstance();
        assertEquals(PLAIN.getProperty("app.dir"), settings.getAppProperty("app.dir"));
        assertEquals(PLAIN.getProperty("app.guid"), settings.getGuid());
        assertEquals(System.getProperty("user.home") + "/" + PLAIN.getProperty("app.dir"), settings.getDataDirectory());
    }

    @Test
    public void missingPropertyThrowsOnlyWhenRequired() {
        Properties props = new Properties();
        props.setProperty("present", "1");
        AppSettings settings = AppSettings.getInstance();
        settings.registerProperties("/AppSettingsTest.properties", props);
        assertEquals("1", settings.getRequiredProperty("/AppSettingsTest.properties", "present"));
        assertNull(settings.getProperty("/AppSettingsTest.properties", "absent", false));
        try {
            settings.getRequiredProperty("/AppSettingsTest.properties", "absent");
            fail();
        } catch (DDException expected) {
        }
        // a path is registered once only
        try {
            settings.registerProperties("/AppSettingsTest.properties", props);
            fail();
        } catch (DDException expected) {
        }
    }

    @Test
    public void instantiateFallsBackToTheDefaultClassUnlessItIsEmpty() {
        AppSettings settings = AppSettings.getInstance();
        assertTrue(settings.instantiate("app.no.such.impl", "java.util.ArrayList") instanceof ArrayList);
        try {
            settings.getObject("app.no.such.impl");
            fail();
        } catch (DDException expected) {
        }
    }
}
