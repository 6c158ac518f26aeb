/*
 * Drives the guided Bt_Tester_GUI window end to end against the serial stub, using StandInTest
 * helpers. One window is opened for the whole class, and the tests run in name order. Each test
 * leaves the window usable for the next: a hidden feature turned on is turned off again, and each
 * reading run is stopped. start picks a port and baud on the event thread and clicks Start;
 * waitForStatus polls the status label, and stop waits for the reading thread to end. Hidden
 * features are switched on by choosing an "hf ..." entry as the port.
 */
package mainPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) //the window is closed last
public class BtTesterGuiTest extends StandInTest {

    static Bt_Tester_GUI tester;

    @BeforeClass
    public static void openBluetoothCommunication() throws Exception {
        tester = openTester();
    }

    void start(String port, String baud) throws Exception {
        // invokeAndWait makes both selections land on the event thread before Start is clicked.
        SwingUtilities.invokeAndWait(() -> {
            tester.selectComm.setSelectedItem(port);
            tester.setBaud_to.setSelectedItem(baud);
        });
        click("Start");
    }

    void waitForStatus(String status) throws Exception {
        try {
            waitFor(() -> tester.statusUpdate.getText().equals(status), 90);
        } catch (AssertionError timedOut) {
            // On timeout the failure shows the status last seen and the stub's log, not just a
            // bare timeout.
            throw new AssertionError("status " + tester.statusUpdate.getText() + "\n" + stubLog);
        }
    }

    /*
     * Clicks Stop and waits until the reading thread has ended, as a user's next click does
     */
    void stop() throws Exception {
        click("Stop");
        // Scans every live thread's stack for a frame in continousReadMethod, so the next Start is
        // not clicked while the old reader still runs.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getMethodName().equals("continousReadMethod")), 10);
    }

    @Test
    public void hfEcuSimAnswersTunerStudioOnThePort() throws Exception {
        startStub("--no-adapter", "115200"); //TunerStudio straight on the port
        start("hf ecu sim", "Detect");
        waitForStatus("ECU simulator ON");
        start(PORT, "115200 MS2 / MS3");
        waitForStatus("Connected to TunerStudio");
        assertStubLog("TunerStudio got b'Bluetooth Testing ' for b'S'");
        stop();
        start("hf PrintProgressLog", "Detect");
        waitForStatus("Print Progress Log ON");
        start(PORT, "115200 MS2 / MS3");
        // SIGUSR1 to the stub's process makes TunerStudio connect again while the print log is on,
        // so the exchange gets written to ProgressLog.txt in documents.
        new ProcessBuilder("kill", "-USR1", String.valueOf(stub.pid())).start().waitFor(); //TunerStudio connects again
        File log = new File(documents, "ProgressLog.txt");
        waitFor(() -> log.exists(), 60);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("8 Responding To S /RunTimeData"));
        stop();
        start("hf off", "Detect");
        // Turning the simulator off keeps it out of the later tests that share this window.
        waitForStatus("ECU simulator OFF");
    }

    @Test
    public void startAtChosenPortAndBaudWorksAgainAfterStop() throws Exception {
        startStub("--tunerstudio", "--baud", "9600"); //an adapter programmed for MS1
        for (int run = 0; run < 2; run++) {
            start(PORT, "9600 MS1");
            assertStubLog("Bluetooth link down");
            waitForStatus("Bluetooth Adapter Connected");
            stop();
            // Emptying the log makes the second run's check match only that run's link-down line.
            stubLog.setLength(0);
        }
    }

    @Test
    public void startDetectsAdapterAndAnswersTunerStudioThroughIt() throws Exception {
        startStub("--tunerstudio");
        start("Detect", "Detect");
        waitForStatus("Bluetooth Adapter Connected");
        assertStubLog("TunerStudio got b'BT Tester' for b'Q'");
        assertStubLog("TunerStudio got b'Bluetooth Testing ' for b'S'");
        assertStubLog("TunerStudio got b'\\x00\\x00\\x05\\x00\\x01' for b'r'");
        assertStubLog("TunerStudio got b'g\\x00' for b'a'");
        stop();
    }

    @Test
    public void startWithoutAdapterReportsItAndEnablesStart() throws Exception {
        startStub("--no-adapter", "4800"); //a device that never answers at the bauds tried
        start(PORT, "Detect");
        waitForStatus("Bluetooth adapter could not be verified");
        // After the failure, the Start button must become usable again.
        waitFor(() -> tester.startDataStream.isEnabled(), 10);
    }

    @Test
    public void windowClosingLeavesAProjectOutsideTunerStudioProjects() throws Exception {
        File tsUser = new File(home, "tsUser.properties");
        Properties properties = new Properties();
        properties.setProperty("lastProjectPath", new File(home, "Elsewhere/Car").getPath());
        properties.store(new FileOutputStream(tsUser), null);
        for (int page = 0; page < 5; page++) {
            click("Next");
        }
        // Five Nexts from the first page reach step 5; with no TunerStudio.exe found, that dialog
        // comes first.
        assertTrue(dialogMessage(30).startsWith("TunerStudio.exe not fond"));
        closeWindow(Bt_Tester_GUI.btFrame);
        assertTrue(dialogMessage(30).startsWith("Please close TunerStudio"));
        waitForExit();
        properties.load(new FileInputStream(tsUser));
        // A project outside TunerStudioProjects is not brought back: lastProjectPath is left at
        // the adapter project made in that project's parent folder.
        assertEquals(new File(home, "Elsewhere/Bluetooth_Adapter_Project").getPath(), properties.getProperty("lastProjectPath"));
    }
}
