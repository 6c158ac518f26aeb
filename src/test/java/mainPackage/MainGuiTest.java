/*
 * Drives the Advanced window, Main_GUI, through its buttons and hidden features against the serial
 * stub, and reads the Receive area to see results. The window is opened once and found as the
 * first message listener of the shared CommConection; its private text areas are reached with
 * field. Tests run in name order on that one window, and each test that turns a hidden feature on
 * ends with "hf off". choose sets all four combo boxes and empties Receive on the event thread, so
 * waitForReceived matches only text written after the click.
 */
package mainPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainGuiTest extends StandInTest {

    static Main_GUI advanced;
    static JTextArea receive;

    @BeforeClass
    public static void openAdvanced() throws Exception {
        PORT = "/dev/ttyUSB9-COM9"; //Advanced takes a typed port only when it holds "COM"
        openLevel("Advanced");
        waitFor(() -> button("Discover Baud Rate") != null, 10);
        // Index 0 is taken, so Main_GUI must be the first listener registered on the connection.
        advanced = (Main_GUI) ui.commConection.messageListeners.get(0);
        receive = field(advanced, "inField");
    }

    void choose(String port, String baud, String ecu, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            advanced.selectComm.setSelectedItem(port);
            advanced.c_baud.setSelectedItem(baud);
            advanced.setBaud_to.setSelectedItem(ecu);
            advanced.adapterName.setSelectedItem(name);
            receive.setText("");
        });
    }

    void start(String port, String baud, String ecu, String name, String expected) throws Exception {
        choose(port, baud, ecu, name);
        click("Start");
        waitForReceived(expected);
    }

    void waitForReceived(String expected) throws Exception {
        try {
            waitFor(() -> receive.getText().contains(expected), 90);
        } catch (AssertionError timedOut) {
            throw new AssertionError("Receive shows " + receive.getText() + "\n" + stubLog);
        }
    }

    @Test
    public void discoverBaudRateSelectsPortAndBaud() throws Exception {
        startStub();
        choose("Detect", "Detect", "None", "Default");
        click("Discover Baud Rate");
        // The stub's adapter answers at 19200, so discovery is expected to settle on that rate and
        // on PORT.
        waitFor(() -> "19200".equals(advanced.c_baud.getSelectedItem()), 60);
        assertEquals(PORT, advanced.selectComm.getSelectedItem());
    }

    @Test
    public void emailCurrentSettingsWritesTheListing() throws Exception {
        startStub();
        choose("Detect", "Detect", "None", "Default");
        click("Email Current Settings");
        waitForReceived("Write Complete");
        String settings = new String(Files.readAllBytes(new File(documents, "BT-A_CurrentSettings.txt").toPath()));
        assertTrue(settings.startsWith("Bluetooth Adapter Settings as of: "));
        // The listing must hold the adapter's settings down to ATX=1, the line that CommandFactory
        // treats as the listing's end.
        assertTrue(settings.contains("ATN=Serial Adaptor\r\nATO=0\r\nATP=0000\r\nATQ=0\r\nATR=1\r\nATS=1\r\nATX=1\r\n"));
        SwingUtilities.invokeAndWait(() -> receive.setText(""));
        click("Email Current Settings"); //a second press writes one listing again
        waitForReceived("Write Complete");
        settings = new String(Files.readAllBytes(new File(documents, "BT-A_CurrentSettings.txt").toPath()));
        // A single ATS= line means the second press rewrote the file instead of appending to it.
        assertEquals(settings.indexOf("ATS="), settings.lastIndexOf("ATS="));
    }

    @Test
    public void hfLoopProgramsEachFreshAdapterUntilStop() throws Exception {
        startStub();
        // Choosing "hf loop" as the port turns the continuous loop on; the next Start then
        // programs an adapter and waits for more.
        start("hf loop", "Detect", "9600 MS1", "Default", "Program continus loop ON");
        start(PORT, "19200", "9600 MS1", "Default", "Accepted commands");
        // ATL=1 is the MS1 rate command, and 01 is the loop's first name count.
        assertStubLog("ATL=1 ATN=EFI Analytics 01 ");
        SwingUtilities.invokeAndWait(() -> receive.setText(""));
        // SIGUSR1 makes the stub act as a fresh adapter; it answers the loop check and is
        // programmed with count 02.
        new ProcessBuilder("kill", "-USR1", String.valueOf(stub.pid())).start().waitFor(); //a fresh adapter
        waitForReceived("Fresh adapter found");
        assertStubLog("ATL=1 ATN=EFI Analytics 02 ");
        // indexNameCount reaching 3 shows the loop has moved past the second adapter and is
        // waiting.
        waitFor(() -> advanced.indexNameCount == 3, 30); //waiting for the next adapter
        click("Stop");
        waitForReceived("Program stopped press start to resume");
        start("hf off", "Detect", "9600 MS1", "Default", "Program continus loop OFF");
    }

    @Test
    public void hiddenFeaturesReportWhatTheyTurnOnAndOff() throws Exception {
        start("hf save", "Detect", "None", "Default", "Save com settings ON \n\n Detect will show");
        start("hf print log", "Detect", "None", "Default", "Print Progress Log ON");
        start("hf auto index", "Detect", "None", "Default", "Auto Index Name Count ON");
        // All on reports the three features on separate lines; off reports the loop as well.
        start("hf all on", "Detect", "None", "Default", "Save com settings ON\nPrint Progress Log ON\nAuto Index Name Count ON");
        start("hf setup", "Detect", "None", "Default", "most me selected \n manually when save com settings is ON");
        start("hf off", "Detect", "None", "Default", "Save com settings OFF\nPrint Progress Log OFF\nAuto Index Name Count OFF\nProgram continus loop OFF");
    }

    @Test
    public void openAndClosePort() throws Exception {
        startStub();
        choose(PORT, "19200", "None", "Default");
        click("Open Port");
        waitForReceived("Port Open!");
        click("Close Port");
        waitForReceived("Port Closed");
    }

    @Test
    public void startProgramsAtChosenBaudThenDetected() throws Exception {
        startStub();
        start("hf print log", "Detect", "None", "Default", "Print Progress Log ON");
        // The accepted list holds the report tag of each answered setting command: 1 for a counted
        // name, then 2 to 5 for pin, flow control, role and ATL.
        start(PORT, "19200", "115200 MS2 / MS3", "03", "Accepted commands: ,  1,  2,  3,  4,  5");
        assertStubLog("ATL=5 ATN=EFI Analytics 03 ");
        start("Detect", "Detect", "9600 MS1", "12", "Accepted commands: ,  1,  2,  3,  4,  5");
        assertStubLog("ATL=1 ATN=EFI Analytics 12 ");
        // The Default name sends no count and reports tag D in place of 1.
        start("Detect", "Detect", "9600 MS1", "Default", "Accepted commands: ,  D,  2,  3,  4,  5");
        assertStubLog("ATN=EFI Analytics ATO=");
        start(PORT, "9600", "9600 MS1", "04", "Accepted commands: ,  1,  2,  3,  4,  5"); //already at 9600: no reopen
        assertEquals(receive.getText().indexOf("Opened At"), receive.getText().lastIndexOf("Opened At"));
        File log = new File(documents, "ProgressLog.txt");
        waitFor(() -> log.exists(), 10);
        // After ATL=5 the adapter runs at 115200, so the following Detect run is expected to find
        // it there and, with print log on, to log it.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Baud Rate 115200 Found on " + PORT));
        start("hf off", "Detect", "None", "Default", "Print Progress Log OFF");
    }

    @Test
    public void startRefusesNoEcuTypeOtherBaudAndPortWithoutCom() throws Exception {
        choose(PORT, "19200", "None", "Default");
        click("Start");
        // With ECU type None, Start only shows a dialog.
        assertEquals("Please Select your ECU type!", dialogMessage(30));
        // A baud other than 9600, 19200 or 115200 is refused in Receive; a port name without COM
        // is refused next.
        start(PORT, "4800", "9600 MS1", "Default", "The program can only be started using a \n baud rate of 9600, 19200, 115200");
        start("/dev/ttyUSB9", "19200", "9600 MS1", "Default", "Invalid COM port entry.");
    }

    @Test
    public void startAtAnotherBaudThanTheAdapterFindsNoAdapter() throws Exception {
        startStub();
        // The adapter gives no reply at 115200, so it is reported not found.
        start(PORT, "115200", "9600 MS1", "Default", "Bluetooth Adapter Not Found Please Check Power and Conections");
    }

    @Test
    public void terminalSendsTypedTextAndClearFieldEmptiesReceive() throws Exception {
        startStub();
        choose(PORT, "19200", "None", "Default");
        click("Open Port");
        waitForReceived("Port Open!");
        JTextArea send = field(advanced, "outField");
        for (char c : "AT\n".toCharArray()) {
            // Each character goes to outField as a KEY_TYPED event on the event thread, as real
            // typing would.
            SwingUtilities.invokeAndWait(() -> send.dispatchEvent(
                    new KeyEvent(send, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
        }
        // Receive is expected to show the echoed command and the adapter's OK.
        waitForReceived("AT\r\r\nOK\r\n");
        click("Clear Field");
        // Clear Field leaves a single space, not empty text.
        assertEquals(" ", receive.getText());
        click("Close Port");
    }

    @Test
    public void programReportsUnansweredCommandsAsFailed() throws Exception {
        startStub(); //the adapter at 19200 does not hear the port at 9600
        CommConection commConection = advanced.getCommConection();
        // The port runs at 9600 while the adapter is at 19200, so none of the setting commands
        // gets an answer.
        commConection.setBaudRate(9600);
        commConection.openConection(PORT, 1);
        commConection.program(CommConection.MS1_TARGET, 7, 0, "05");
        // Each unanswered tagged command is reported as failed, so its tag lands in
        // failCommandList.
        assertEquals(",  1,  2,  3,  4,  5", field(advanced, "failCommandList"));
        commConection.disconnect(1);
    }
}
