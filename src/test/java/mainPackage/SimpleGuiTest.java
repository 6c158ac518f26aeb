/*
 * Drives the "Simple" window through its buttons against a stub adapter process and checks the
 * status label, the progress bar, the settings the stub prints and the files written to the
 * temporary Documents folder. A test starts the stub, which the inherited @After stops, sets the
 * combo boxes on the event thread, clears the status label and clicks a button. It then polls the
 * label for an expected prefix. All tests share the one window opened in openSimple, so state left
 * by one test reaches the next.
 */
package mainPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) //the failing runs last: they leave CommConection's progress count behind
public class SimpleGuiTest extends StandInTest {

    /**
     * The window under test, shared by every test in the class.
     */
    static Simple_GUI simple;

    @BeforeClass
    public static void openSimple() throws Exception {
        openLevel("Simple");
        waitFor(() -> Simple_GUI.simpleFrame.isShowing(), 10);
        // The cast expects the Simple window to be the connection's first message listener once
        // the level is chosen.
        simple = (Simple_GUI) ui.commConection.messageListeners.get(0);
    }

    /**
     * All three choices are set in one event-thread task, so the Start click sees them together.
     * The label is cleared afterwards so waitForStatus matches only text from this run, not text
     * left by an earlier test.
     */
    void start(String port, String ecu, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            simple.p_baud.setSelectedItem(ecu);
            Simple_GUI.adapterName.setSelectedItem(name);
            Simple_GUI.selectComm.setSelectedItem(port);
        });
        simple.statusLabel.setText("");
        click("Start");
    }

    /**
     * Polls for up to 90 seconds and returns the whole label text, trailing newline included, for
     * exact comparison.
     */
    String waitForStatus(String start) throws Exception {
        waitFor(() -> simple.statusLabel.getText().startsWith(start), 90);
        return simple.statusLabel.getText();
    }

    @Test
    public void startDetectsAndProgramsMS1AsDefault() throws Exception {
        startStub();
        start("Detect", "9600 MS1", "Default");
        // The first accepted command is D for MS1, where the MS2 test gets 1; the other four
        // match.
        assertEquals("Accepted commands: D,  2,  3,  4,  5\n", waitForStatus("Accepted"));
        assertEquals("Program Complete 100%", simple.programProgress.getString());
        // MS1 with "Default" gives ATL=1 and a bare ATN name, where the MS2 test with "07" gives
        // ATL=5 and the number appended.
        assertStubLog("settings now: ATC=0 ATE=1 ATL=1 ATN=EFI Analytics ATO=0 ATP=1234 ATQ=0 ATR=1");
    }

    @Test
    public void startOnTypedPortProgramsMS2WithNumber() throws Exception {
        startStub();
        start(PORT, "115200 MS2 / MS3", "07");
        assertEquals("Accepted commands: 1,  2,  3,  4,  5\n", waitForStatus("Accepted"));
        assertStubLog("settings now: ATC=0 ATE=1 ATL=5 ATN=EFI Analytics 07 ATO=0 ATP=1234 ATQ=0 ATR=1");
    }

    @Test
    public void startReportsAbsentPortAndSilentDevice() throws Exception {
        // No stub runs yet, so this path does not exist and the port is rejected before any baud
        // search.
        start("/dev/ttyUSB99", "9600 MS1", "Default");
        assertEquals("COM port not valid please select valid port\n", waitForStatus("COM"));
        startStub("--no-adapter", "4800"); //a device that never answers at the bauds tried
        start(PORT, "9600 MS1", "Default");
        assertEquals("Bluetooth Adapter Not Found Please Check Power and Conections\n", waitForStatus("Bluetooth Adapter Not"));
        // Start must be enabled again after both failures.
        assertTrue(simple.startPro.isEnabled());
    }

    @Test
    public void emailCurrentSettingsWritesTheListing() throws Exception {
        startStub();
        // No programming has happened on this stub, so the listing holds its starting values.
        SwingUtilities.invokeAndWait(() -> Simple_GUI.selectComm.setSelectedItem("Detect"));
        click("Email Current Settings");
        waitForStatus("Write Complete");
        String settings = new String(Files.readAllBytes(new File(documents, "BT-A_CurrentSettings.txt").toPath()));
        assertTrue(settings.startsWith("Bluetooth Adapter Settings as of: "));
        assertTrue(settings.contains("ATI1\r\r\nATC=1\r\nATE=1\r\nATL=2\r\nATN=Serial Adaptor\r\n"));
        start("Detect", "9600 MS1", "Default");
        waitForStatus("Accepted");
        simple.statusLabel.setText("");
        // The label is cleared first so this wait cannot match the earlier "Write Complete".
        click("Email Current Settings"); //only this press's listing, not the one read while programming
        waitForStatus("Write Complete");
        settings = new String(Files.readAllBytes(new File(documents, "BT-A_CurrentSettings.txt").toPath()));
        assertTrue(settings.contains("ATN=EFI Analytics\r\n"));
        // The two indexes are equal only when ATS= occurs at most once, which rules out a second
        // listing appended to the file.
        assertEquals(settings.indexOf("ATS="), settings.lastIndexOf("ATS="));
    }

    @Test
    public void printLogWritesProgressLogWhenRunFinishes() throws Exception {
        startStub();
        start("print log", "9600 MS1", "Default");
        waitForStatus("Print Progress Log ON");
        File log = new File(documents, "ProgressLog.txt");
        // The log is deleted after logging is switched on, so its later existence shows that the
        // Detect run wrote it.
        log.delete();
        start("Detect", "9600 MS1", "Default");
        waitForStatus("Accepted");
        waitFor(() -> log.exists(), 10);
        String progress = new String(Files.readAllBytes(log.toPath()));
        assertTrue(progress.contains("Baud Rate 19200 Found on " + PORT));
        assertTrue(progress.contains("5 Command 5 accepted: true /Programer\n100\n"));
    }

    @Test
    public void writeFailureOrUnplugDuringEmailLeavesStartUsable() throws Exception {
        startStub();
        // The listener sees every connection message, so the port file vanishes right after the
        // open is reported.
        MessageListener unplug = message -> {
            if (message.contains("Opened At Baud Rate")) {
                new File(PORT).delete(); //the adapter is pulled out once its port is open
            }
        };
        ui.commConection.addMessageListener(unplug);
        SwingUtilities.invokeAndWait(() -> Simple_GUI.selectComm.setSelectedItem(PORT));
        simple.statusLabel.setText("");
        click("Email Current Settings");
        waitForStatus("Bluetooth Adapter Not Found");
        waitFor(() -> simple.startPro.isEnabled(), 10);
        ui.commConection.removeMessageListener(unplug);
        stopStub();
        // The old output is cleared so the readiness check in startStub waits for the new process.
        stubLog.setLength(0);
        startStub();
        File aside = new File(home, "aside");
        assertTrue(documents.renameTo(aside)); //no Documents folder to write to
        try {
            SwingUtilities.invokeAndWait(() -> Simple_GUI.selectComm.setSelectedItem("Detect"));
            simple.statusLabel.setText("");
            click("Email Current Settings");
            waitForStatus("Error Writing Setting To File");
            // Start must be enabled again and the connection closed after the write error.
            waitFor(() -> simple.startPro.isEnabled() && !ui.commConection.connected, 10);
        } finally {
            // Restored even on failure, so later tests find Documents where it was.
            aside.renameTo(documents);
        }
    }
}
