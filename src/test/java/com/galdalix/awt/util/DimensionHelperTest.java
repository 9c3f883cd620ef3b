package com.galdalix.awt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdalix.common.os.OSNative;
import com.galdalix.common.util.AppSettings;

import java.awt.Dimension;
import java.util.Properties;

import org.junit.Test;

public class DimensionHelperTest {

    @Test
    public void sizeIsReadUnderTheKeyForThisOs() {
        Properties props = new Properties();
        props.setProperty("dlg." + OSNative.getOSNameString(), " 300 , 200 ");
        props.setProperty("dlg.nosuchos", "1,1");
        props.setProperty("bad." + OSNative.getOSNameString(), "300");
        AppSettings.getInstance().registerProperties("/dhtest_dimensions.properties", props);

        assertEquals(new Dimension(300, 200), DimensionHelper.get("dhtest:dlg"));
        // DialogBase: a spec that does not parse gives null, no spec the default size
        assertNull(DimensionHelper.parse("Rename Profile"));
        assertNull(DimensionHelper.parse("dhtest:bad"));
        assertNull(DimensionHelper.parse("dhtest:absent"));
        assertEquals(new Dimension(350, 200), DimensionHelper.parse(null));
    }

    @Test
    public void sameKeyInTwoResourcesGivesEachItsOwnSize() {
        // the converter's and the scan window's "main" sizes, both shown in one run
        Properties one = new Properties();
        one.setProperty("main." + OSNative.getOSNameString(), "1024,720");
        AppSettings.getInstance().registerProperties("/dhone_dimensions.properties", one);
        Properties two = new Properties();
        two.setProperty("main." + OSNative.getOSNameString(), "1000,720");
        AppSettings.getInstance().registerProperties("/dhtwo_dimensions.properties", two);

        assertEquals(new Dimension(1024, 720), DimensionHelper.get("dhone:main"));
        assertEquals(new Dimension(1000, 720), DimensionHelper.get("dhtwo:main"));
    }
}
