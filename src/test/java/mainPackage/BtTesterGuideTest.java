/*
 * Walks the Bt_Tester_GUI guide pages, and its step 5 that sets up a TunerStudio project, in one
 * window shared by all three tests. Name order matters because each test starts on the page the
 * previous test left. The paging test ends on P2, the step-five test ends on P5, and the closing
 * test goes on from there. Arriving at step 5 shows page_holder P6.
 */
package mainPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) //the guide goes on from page to page; the window is closed last
public class BtTesterGuideTest extends StandInTest {

    static Bt_Tester_GUI tester;

    @BeforeClass
    public static void openBluetoothCommunication() throws Exception {
        tester = openTester();
    }

    @Test
    public void guidePagesMoveWithNextAndBack() throws Exception {
        // Back is disabled on the first page, and again on P2 after going back.
        assertFalse(tester.back.isEnabled());
        click("Next");
        click("Next");
        assertEquals("P3", tester.page_holder);
        assertTrue(tester.back.isEnabled());
        click("Back");
        assertEquals("P2", tester.page_holder);
        assertFalse(tester.back.isEnabled());
    }

    @Test
    public void guideStepFiveWithoutTsUserPropertiesGoesOn() throws Exception {
        click("Next");
        click("Next");
        click("Next");
        click("Next"); //onto step 5
        assertTrue(dialogMessage(30).startsWith("TunerStudio.exe not fond"));
        assertEquals("P6", tester.page_holder);
        click("Next");
        assertEquals("P7", tester.page_holder);
        // P7 is the last page, so Next is disabled there.
        assertFalse(tester.next.isEnabled());
        click("Back");
        click("Back");
        assertEquals("P5", tester.page_holder);
    }

    @Test
    public void windowClosingRestoresTheProjectThatStepFiveReplaced() throws Exception {
        File projects = new File(home, "TunerStudioProjects");
        File tsUser = new File(home, "tsUser.properties");
        Properties properties = new Properties();
        properties.setProperty("lastProjectPath", new File(projects, "MyCar").getPath());
        // lastProjectPath starts at a project inside TunerStudioProjects, so that closing can be
        // checked to bring it back.
        properties.store(new FileOutputStream(tsUser), null);
        click("Next"); //onto step 5
        assertTrue(dialogMessage(30).startsWith("TunerStudio.exe not fond"));
        File project = new File(projects, "Bluetooth_Adapter_Project");
        String ini = new String(Files.readAllBytes(new File(project, "projectCfg/mainController.ini").toPath()));
        // Step 5 writes the adapter project's ini with the signature "Bluetooth Testing ", then
        // points both the last project and the first recent project at it.
        assertTrue(ini.contains("signature    = \"Bluetooth Testing \""));
        properties.load(new FileInputStream(tsUser));
        assertEquals(project.getPath(), properties.getProperty("lastProjectPath"));
        assertEquals(project.getPath(), properties.getProperty("recentlyOpenedProject_0"));
        click("Back");
        // Running step 5 a second time must not lose MyCar: closing the window still restores
        // MyCar, not the adapter project.
        click("Next"); //step 5 once more
        assertTrue(dialogMessage(30).startsWith("TunerStudio.exe not fond"));

        closeWindow(Bt_Tester_GUI.btFrame);
        assertTrue(dialogMessage(30).startsWith("Please close TunerStudio"));
        waitForExit();
        properties.load(new FileInputStream(tsUser));
        assertEquals(new File(projects, "MyCar").getPath(), properties.getProperty("lastProjectPath"));
    }
}
