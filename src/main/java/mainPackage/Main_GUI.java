/*
 * Builds a Swing window for configuring a Bluetooth serial adapter through a COM port, and drives
 * its programming, baud-rate discovery, settings export and a raw send/receive terminal. Button
 * listeners disable the action buttons and start new threads that call into the shared
 * CommConection. That connection reports back through the MessageListener, StatusMessageListener,
 * ProgressListener and ComPortListener callbacks, which append to the Receive area, collect
 * accepted and failed command lists, and add to the progress bar. connectionChooser resolves the
 * port and baud from whichever combo boxes are left on Detect, and programAdapter then calls
 * program() or, in loop mode, waits for new adapters. Volatile flags shared by the listeners and
 * worker threads coordinate the continuous loop, and setCommConection has to be called before any
 * control is used, since the listeners dereference commConection directly.
 */
package mainPackage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Main_GUI implements MessageListener, ComPortListener, ProgressListener, StatusMessageListener {

    /**
     * When true, each end-of-run marker from resetVariables makes notifyProgress write the whole
     * accumulated progress log to disk; set by the "hf print log", "hf all on" and "hf off"
     * commands.
     */
    public boolean logProgressD = false;
    public JComboBox c_baud = null;
    public JComboBox setBaud_to = null;
    public JComboBox selectComm = null;
    public JComboBox adapterName = null;
    /**
     * Running total shown on the progress bar: notifyProgress adds each increment to it rather
     * than setting it, so it must be zeroed before each new operation, as the listeners and
     * resetVariables do.
     */
    int progressInput = 0;
    /**
     * Target code passed to program(): MS1 or MS2_MS3 chosen from the ECU box, or RUN_IN_LOOP (7)
     * when the continuous loop is active.
     */
    int baudToBe = 0;
    /**
     * Holds the connection-rate code FACTORY, MS1 or MS2_MS3 in programAdapter, but the raw baud
     * value from getBaudRate() in the settings thread, so its meaning depends on which path set
     * it.
     */
    int currentBaud = 0;
    /**
     * Programming mode handed to program(); set to MS1_TARGET or MS2_MS3_TARGET from the ECU box
     * and cleared to 0 by resetVariables outside loop mode.
     */
    private int option = 0;
    /**
     * Collects every reported message containing "ATX=" while a settings export is in progress;
     * cleared by each resetVariables call.
     */
    private String printText = "";
    //printText is the string used to store and write condtents to the current settings file
    //in this case its the returning value from the get settings option in the AT commands class
    private boolean emailSettings_Pressed = false;
    private String bValue = null;
    /**
     * Shared serial connection used by every listener and worker thread; it is null until
     * setCommConection is called.
     */
    public CommConection commConection;
    // Ui compnents
    private JTextArea outField = new JTextArea("");
    private JTextArea inField = new JTextArea("");
    private JFrame mainFrame = new JFrame("Easy Programmer");
    private JPanel topPanel = new JPanel();
    private JPanel topPanel_1 = new JPanel();
    private JPanel topPanel_2 = new JPanel();
    private JPanel topPanel_3 = new JPanel();
    private JPanel topPanel_organizer = new JPanel();
    private JPanel textPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JPanel selectComPanel = new JPanel();
    private JPanel selectBaudPanel = new JPanel();
    private JPanel connectionPanel = new JPanel();
    private JPanel programmerPanel = new JPanel();
    private JPanel subProPanel_1 = new JPanel();
    private JPanel subProPanel_2 = new JPanel();
    private JPanel subProPanel_3 = new JPanel();
    private JPanel programProggressPanel = new JPanel();
    private JPanel containerPanel = new JPanel();
    JPanel cardPanel = new JPanel();
    private JProgressBar programProgress = new JProgressBar();
    private JButton currentBaudRate, startProg, emailSettings, openPort, closePort, stop, startLoop;
    //selected option passed to program(option, ...)
    public static int NONE_SELECTED = 0;
    /**
     * Values for option, chosen by programAdapter from the ECU type box.
     */
    public static int MS1_TARGET = 1;
    public static int MS2_MS3_TARGET = 2;
    public static int GET_SETTINGS = 3;
    public static int SEND_AT = 4;
    //selected current baud rate passed to program(..., currentBaud, ...)
    public static int FACTORY = 1;//factory baud rate is 19200
    /**
     * Codes for currentBaud and baudToBe; FACTORY is used when connecting at 19200, MS1 at 9600
     * and MS2_MS3 at 115200.
     */
    public static int MS1 = 2;
    public static int MS2_MS3 = 3;
    // used with status report option in discoverBaud method
    public static int STATUS_REPORT_OFF = 0;
    /**
     * Passed as the first argument of discoverBaud in connectionChooser.
     */
    public static int STATUS_REPORT_ON = 1;
    /**
     * Comma-joined results built up by reportStatus during program(); they are cleared only when
     * resetVariables is told programming finished.
     */
    private String acceptedCommandList = "", failCommandList = "";
    /**
     * Baud string found by discovery or confirmed by verification; the rest of the class treats
     * any value containing "00" (for example "19200" or "115200") as proof that an adapter
     * answered.
     */
    public String discoveredBaud = "";
    /**
     * reportType values for reportStatus: plain output, an accepted command, or a failed command.
     */
    private static final int NORMAL_REPORT = 1, REPORT_ACCEPTED_COMMAND = 2, REPORT_FAILED_COMMAND = 3;
    public JLabel statusLabel = new JLabel("Please select your ECU and click start to Program your adapter.");
    /**
     * Log text that notifyProgress appends to for the life of the window; nothing in this class
     * clears it, so each write by logProgressData contains the full history.
     */
    public String progressLogStorage = "";
    /**
     * Result of the last port check in connectionChooser or the loop; programAdapter and the
     * settings thread test it before trying to talk to the adapter.
     */
    public boolean portIsValid = false;
    /**
     * Loop handshake flags written by the Swing thread and read by worker threads. Stop sets
     * idleLatch so the next Start turns the loop back on, and sets stopBypass so the running loop
     * breaks out. autoStartProgram is set when a fresh adapter is reported, which ends the wait in
     * programmingLoop.
     */
    private volatile boolean idleLatch = false, stopBypass = false, autoStartProgram = false;
    /**
     * Target code 7 passed to program() in place of an ECU target while looping.
     */
    private static int RUN_IN_LOOP = 7;
    /**
     * Last manually chosen port and baud, remembered by hiddenFeatures and restored when
     * saveComSettings is on.
     */
    public String comHolder = "", baudHolder = "";
    public boolean saveComSettings = false;
    /**
     * Counter behind the auto-indexed adapter name; hiddenFeatures keeps it in 1..8 and renders it
     * as "01".."08".
     */
    public int indexNameCount = 0;
    public String nameCount = "";
    public boolean autoIndexOn = false;
    /**
     * True while continuous programming is active; programAdapter repeats its loop only while this
     * stays true.
     */
    private volatile boolean programLoop = false;
    /**
     * Report modes passed to disconnect and openConection, choosing whether the connection
     * announces the action.
     */
    private static int REPORT_MESSAGE = 1, NO_REPORT = 2;
    String newBaudRate = null, selectedComHolder = null;
    /**
     * Entries typed into the port box that Start accepts even though they don't contain "COM";
     * filled on the Swing thread once the window is shown.
     */
    List<String> hfCommands = new ArrayList<>();
    /**
     * Names the frame and schedules the window build; the connection has to be attached with
     * setCommConection before the user acts, because the listeners use it directly.
     */
    public Main_GUI(String name) {
        mainFrame.setName(name);
        showGUI();
    }

    /**
     * Builds the whole component tree on the event dispatch thread and then registers the terminal
     * key listener on the Send area from the calling thread.
     */
    public void showGUI() {

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                mainFrame.setPreferredSize(new Dimension(575, 625));

                mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
                programmerPanel.setLayout(new BoxLayout(programmerPanel, BoxLayout.Y_AXIS));
                topPanel_organizer.setLayout(new BoxLayout(topPanel_organizer, BoxLayout.Y_AXIS));
                containerPanel.setLayout(new BoxLayout(containerPanel, BoxLayout.Y_AXIS));
                programProggressPanel.setLayout(new BoxLayout(programProggressPanel, BoxLayout.Y_AXIS));
                topPanel_2.setLayout(new BoxLayout(topPanel_2, BoxLayout.Y_AXIS));

                //Com and Baud slection com
                final JLabel baudLable = new javax.swing.JLabel("Baud Rate: ");
                // The listeners accept only indices 0, 2, 4 and 8 of this array (Detect, 9600,
                // 19200, 115200), so reordering or inserting options changes which rates can start
                // programming.
                String c_baud_option[] = {"Detect", "4800", "9600", "14400", "19200", "28800", "38400",
                    "57600", "115200", "150000", "230400", "250000", "300000", "460800", "500000"};
                c_baud = new JComboBox(c_baud_option);
                final JLabel ecuLable = new javax.swing.JLabel("ECU Type: ");
                String setBaud_option[] = {"None", "9600 MS1", "115200 MS2 / MS3"};
                setBaud_to = new JComboBox(setBaud_option);
                final JLabel instructionText4 = new JLabel("Adapter Name: EFI Analytics");
                String adapterNameOptions[] = {"Default", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15"};
                adapterName = new JComboBox(adapterNameOptions);
                final JLabel comLable = new javax.swing.JLabel("Com Port: ");
                String commOptions[] = {"Detect", "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8",
                    "COM9", "COM10", "COM11", "COM12", "COM13", "COM14", "COM15", "COM16", "COM17", "COM18", "COM19",
                    "COM20", "COM21"};
                selectComm = new JComboBox(commOptions);
                // Each selection change forwards the chosen or typed text straight to the
                // connection as its port name, which needs commConection to be set already.
                selectComm.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        String comPort = (String) selectComm.getSelectedItem();
                        commConection.setComPort(comPort);
                    }
                });
                // Editable so the user can type an hf command or a port missing from the list;
                // StartListener then checks the text.
                selectComm.setEditable(true);
                currentBaudRate = new javax.swing.JButton("Discover Baud Rate");
                currentBaudRate.setPreferredSize(new Dimension(150, 25));
                currentBaudRate.addActionListener(new BaudListener());
                emailSettings = new javax.swing.JButton("Email Current Settings");
                emailSettings.setPreferredSize(new Dimension(170, 25));
                emailSettings.addActionListener(new GetSettingsListener());
                startProg = new javax.swing.JButton("Start");
                startProg.setPreferredSize(new Dimension(75, 25));
                startProg.addActionListener(new StartListener());

                // Replaces the bar created at field initialisation, so every later setValue
                // targets this instance, the one added to the panel.
                programProgress = new JProgressBar(0, 100);
                programProgress.setValue(0);
                programProgress.setBackground(Color.white);
                programProgress.setForeground(Color.BLUE);
                programProgress.setStringPainted(true);
                programProgress.setPreferredSize(new Dimension(400, 30));

                //adds components to Com panel
                selectComPanel.add(comLable);
                selectComPanel.add(selectComm);

                //adds components to baud panel
                selectBaudPanel.add(baudLable);
                selectBaudPanel.add(c_baud);

                //adds selections panels to top panel
                connectionPanel.add(selectComPanel);
                connectionPanel.add(Box.createRigidArea(new Dimension(50, 0)));
                connectionPanel.add(selectBaudPanel);
                connectionPanel.setBorder(BorderFactory.createTitledBorder("Conection Settings"));
                topPanel_1.add(connectionPanel);

                
                subProPanel_1.add(ecuLable);
                subProPanel_1.add(setBaud_to);
                subProPanel_1.add(Box.createRigidArea(new Dimension(25, 0)));
                subProPanel_1.add(instructionText4);
                subProPanel_1.add(adapterName);
                subProPanel_2.add(programProgress);
                subProPanel_3.add(statusLabel);
                programProggressPanel.add(subProPanel_2);
                programProggressPanel.add(subProPanel_3);
                programProggressPanel.setBorder(BorderFactory.createTitledBorder("Program Progress"));
                programProggressPanel.setPreferredSize(new Dimension(450, 75));
          

                programmerPanel.add(subProPanel_1);
                programmerPanel.setBorder(BorderFactory.createTitledBorder("Adapter Settings"));
                programmerPanel.setPreferredSize(new Dimension(450, 75));

                topPanel_2.add(programmerPanel);
                topPanel_2.add(programProggressPanel);

                topPanel_3.add(startProg);
                topPanel_3.add(Box.createRigidArea(new Dimension(75, 0)));
                topPanel_3.add(currentBaudRate);
                topPanel_3.add(Box.createRigidArea(new Dimension(10, 0)));
                topPanel_3.add(emailSettings);
                
                topPanel_3.setBorder(BorderFactory.createEmptyBorder());
                topPanel.add(topPanel_1);
                topPanel.add(topPanel_2);
                topPanel.add(topPanel_3);
                topPanel_organizer.add(topPanel);
                topPanel_organizer.setBorder(BorderFactory.createTitledBorder(""));
                textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
                // Send shows what the user types to the port, and Receive collects everything
                // reported back by the connection.
                JScrollPane scrollPanel_out = new JScrollPane(outField);
                scrollPanel_out.setAutoscrolls(true);
                scrollPanel_out.setPreferredSize(new Dimension(560, 125));
                scrollPanel_out.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Send"),
                        BorderFactory.createEmptyBorder(1, 5, 5, 5)));
                JScrollPane scrollPanel_in = new JScrollPane(inField);
                scrollPanel_in.setAutoscrolls(true);
                scrollPanel_in.setPreferredSize(new Dimension(560, 125));
                scrollPanel_in.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Receive"),
                        BorderFactory.createEmptyBorder(1, 5, 5, 5)));
                textPanel.add(scrollPanel_out);
                textPanel.add(scrollPanel_in);

                bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

                openPort = new JButton("Open Port");
                openPort.setPreferredSize(new Dimension(100, 30));
                openPort.addActionListener(new openPortListener());
                closePort = new JButton("Close Port");
                closePort.setPreferredSize(new Dimension(100, 30));
                closePort.addActionListener(new closePortListener());
                JButton clear = new JButton("Clear Field");
                clear.setPreferredSize(new Dimension(100, 30));
                clear.addActionListener(new ClearListener());
                // Hidden until an "hf loop" command turns on continuous programming;
                // hiddenFeatures toggles its visibility.
                stop = new JButton("Stop");//Stops the loop
                stop.setVisible(false);
                stop.setPreferredSize(new Dimension(100, 30));
                stop.addActionListener(new StopListener());

                bottomPanel.add(clear);
                bottomPanel.add(Box.createRigidArea(new Dimension(15, 0)));
                bottomPanel.add(stop);
                bottomPanel.add(Box.createRigidArea(new Dimension(200, 0)));
                bottomPanel.add(Box.createHorizontalGlue());
                bottomPanel.add(openPort);
                bottomPanel.add(Box.createRigidArea(new Dimension(5, 0)));
                bottomPanel.add(closePort);
                bottomPanel.add(Box.createRigidArea(new Dimension(5, 0)));

                containerPanel.add(topPanel_organizer);
                containerPanel.add(textPanel);
                containerPanel.add(bottomPanel);
                containerPanel.add(Box.createHorizontalGlue());

                mainFrame.add(containerPanel);
                mainFrame.pack();
                // Runs after pack so the frame's real width and height are known when it is
                // centred.
                centerOnScreen(mainFrame, true);
                mainFrame.setVisible(true);
                // The hf command list is built only after the frame is visible, so Start can check
                // entries against it from then on.
                build_hf_CommandList();

            }

        });

        // Turns the Send area into a live terminal: each typed character is written to the port as
        // soon as it is typed.
        outField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                try {
                    String aChar = e.getKeyChar() + "";
                    // Enter is sent as a carriage return, which is what triggers the read-back
                    // below.
                    if (aChar.equals("\n")) {
                        aChar = "\r";
                    }
                    commConection.write(aChar);
                    if (aChar.equals("\r")) {

                        // After a carriage return, calls readString(1) three times and appends
                        // each result to Receive, keeping the caret at the end so it scrolls.
                        for (long time = 0; time < 3; time++) {
                            inField.append(commConection.readString(1));
                            inField.setCaretPosition(inField.getText().length());
                        }

                    }
                } catch (IOException ex) {
                    Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
    }// end showGui

    /**
     * Computes the top-left corner that centres c. With a 1920x1080 screen and a 575x625 frame, x
     * = 960 - 287 = 673 and y = 540 - 312 = 228. Passing absolute as false halves both, giving 336
     * and 114, which shifts the component toward the upper left.
     */
    public void centerOnScreen(Component c, boolean absolute) {
        int width = c.getWidth();
        int height = c.getHeight();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = screenSize.width / 2 - width / 2;
        int y = screenSize.height / 2 - height / 2;
        if (!absolute) {
            x /= 2;
            y /= 2;
        }
        c.setLocation(x, y);
    }

    /**
     * "Detect" is included so the default port entry passes StartListener's check even though it
     * has no "COM" in it.
     */
    private void build_hf_CommandList() {
        hfCommands.add("hf save");
        hfCommands.add("hf print log");
        hfCommands.add("hf auto index");
        hfCommands.add("hf all on");
        hfCommands.add("hf setup");
        hfCommands.add("hf off");
        hfCommands.add("hf loop");
        hfCommands.add("hf loop");
        hfCommands.add("Detect");
    }

    /**
     * Discovers which port and baud the adapter answers on, then shows the rate in the baud box.
     */
    class BaudListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clearing the bar's string lets it show the percentage again after an earlier
            // "Program Complete" label.
            programProgress.setString(null);
            // Closes any open port quietly so discovery starts from a closed state.
            getCommConection().disconnect(NO_REPORT);
            hideButtons();
            Thread t = new Thread() {
                @Override
                public void run() {
                    progressInput = 0;
                    try {

                        discoveredBaud = commConection.discoverPort();
                        // A result containing "00" means a baud was found. A value such as "115200
                        // MS2 / MS3" becomes "115200", so it matches an entry in the baud box.
                        if (discoveredBaud.contains("00")) {
                            discoveredBaud = discoveredBaud.replace(" MS2 / MS3", "");
                            c_baud.setSelectedItem(discoveredBaud);
                            notifyProgress(25, "25 Baud Rate Detected BaudListener class /Main_GUI");
                            // On success the combo boxes keep their selections so Start can reuse
                            // the detected port and rate. Failure or an exception resets both
                            // boxes to Detect and clears the progress bar.
                            resetVariables(false, false, false, false);

                        } else {
                            reportMessage("Bluetooth Adapter Not Found Please Check Power and Conections");
                            resetVariables(true, false, false, true);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                        resetVariables(true, false, false, true);
                    }
                }
            };
            t.start();
        }
    }

    /**
     * Disables the five action buttons while a worker thread runs so a second operation can't
     * start on the same connection; Clear and Stop stay usable.
     */
    void hideButtons() {
        currentBaudRate.setEnabled(false);
        startProg.setEnabled(false);
        emailSettings.setEnabled(false);
        openPort.setEnabled(false);
        closePort.setEnabled(false);
    }

    void showButtons() {
        currentBaudRate.setEnabled(true);
        startProg.setEnabled(true);
        emailSettings.setEnabled(true);
        openPort.setEnabled(true);
        closePort.setEnabled(true);
    }

    /**
     * Reads the adapter's current settings and writes them to a text file in the user's Documents
     * folder.
     */
    class GetSettingsListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            programProgress.setString(null);
            hideButtons();
            programProgress.setValue(0);
            statusLabel.setText("");
            progressInput = 0;
            // only Detect, 9600, 19200 and 115200 are accepted here
            if (c_baud.getSelectedIndex() == 0 || c_baud.getSelectedIndex() == 2 || c_baud.getSelectedIndex() == 4 || c_baud.getSelectedIndex() == 8) {
                // Only the three fixed rates set a baud here; with Detect, connectionChooser
                // discovers it.
                if (c_baud.getSelectedItem().equals("19200")) {
                    inField.append("Connection Baud Rate 19200 Factory\n");
                    getCommConection().setBaudRate(19200);
                }
                if (c_baud.getSelectedItem().equals("9600")) {
                    inField.append("Connection Baud Rate 9600 MS1\n");
                    getCommConection().setBaudRate(9600);
                }
                if (c_baud.getSelectedItem().equals("115200")) {
                    inField.append("Connection Baud Rate 115200 MS2 / MS3\n");
                    getCommConection().setBaudRate(115200);
                }
                try {
                    Thread settingsThread = new Thread() {
                        @Override
                        public void run() {
                            // The port is closed before connectionChooser, so each export starts
                            // from a closed connection.
                            commConection.disconnect(NO_REPORT);
                            connectionChooser();
                            currentBaud = commConection.getBaudRate();
                            // Adds 5% to the bar only when connectionChooser left one of the three
                            // supported rates on the connection.
                            if (currentBaud == 19200 || currentBaud == 115200 || currentBaud == 9600) {
                                notifyProgress(5, "5 valid baud /Main_GUI - M??");
                            }
                            if (portIsValid) {
                                if (discoveredBaud.contains("00")) {
                                    // While this flag is set, reportMessage copies any "ATX="
                                    // lines produced by getSettings into printText.
                                    emailSettings_Pressed = true;
                                    commConection.getSettings();
                                    // Builds the path from user.home plus "\\Documents";
                                    // FileWriter without an append flag replaces any earlier
                                    // BT-A_CurrentSettings.txt.
                                    String saveDir = System.getProperty("user.home");
                                    saveDir += "\\Documents";
                                    try {
                                        FileWriter fw = new FileWriter(saveDir + File.separator + "BT-A_CurrentSettings" + ".txt");
                                        BufferedWriter out = new BufferedWriter(fw);
                                        // From here on, the writer returned by addTimeStamp is
                                        // used, given the header text "Bluetooth Adapter Settings
                                        // as of: ".
                                        out = utilPackage.FileUtil.addTimeStamp(out, "Bluetooth Adapter Settings as of: ");
                                        // Writes the file body only when the collected text holds
                                        // both "ATS=" and "ATX="; since only lines containing
                                        // "ATX=" are collected, "ATS=" must arrive in one of those
                                        // same lines.
                                        if (printText.contains("ATS=") && printText.contains("ATX=")) {
                                            out.write(printText);
                                            out.newLine();
                                           
                                            try {
                                                Thread.sleep(1500);
                                            } catch (InterruptedException ex) {
                                                Logger.getLogger(Programer.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                            reportStatus("Write Complete", NORMAL_REPORT);
                                            notifyProgress(13, "13 writing File Complete /Simple_GUI");
                                            showButtons();
                                             out.close();
                                             
                                            // Resets both boxes to Detect and closes the port
                                            // outside loop mode, but keeps the progress bar at its
                                            // final value.
                                            resetVariables(true, false, true, false);
                                        } else {
                                            reportStatus("No Settings Found Please Try Again", NORMAL_REPORT);
                                            out.close();
                                            resetVariables(true, false, false, true);
                                        }
                                    } catch (IOException g) {
                                        g.printStackTrace();
                                        reportStatus("Error Writing Setting To File", NORMAL_REPORT);
                                        // A write error leaves the combo selections in place and
                                        // clears only the progress.
                                        resetVariables(false, false, false, true);
                                    }
                                } else {
                                    reportStatus("Bluetooth Adapter Not Found Please Check Power and Conections", NORMAL_REPORT);
                                    resetVariables(true, false, false, true);
                                }
                            } else {
                                reportStatus("COM port not valid please select valid port", NORMAL_REPORT);
                                resetVariables(false, false, false, true);
                            }
                        }
                    };
                    settingsThread.start();
                } catch (Exception ex) {
                    Logger.getLogger(Simple_GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Rates other than Detect, 9600, 19200 and 115200 end here with an explanation,
                // and the buttons are re-enabled at once.
                reportStatus("The program can only be started using a \n baud rate of 9600, 19200, 115200  \n\n Aditional baud rates can be used by clicking Open Port", NORMAL_REPORT);
                showButtons();
            }
        }
    }

    class ClearListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent arg) {
            inField.setText(" ");
        }
    }

    /**
     * Opens the chosen port at the chosen baud for manual terminal use; both boxes must hold real
     * values, not Detect.
     */
    class openPortListener implements ActionListener {

        /**
         * Per-listener state reused across clicks; isValidPort is overwritten by each check.
         */
        String baudRateHolder = null;
        boolean isValidPort = false;

        @Override
        public void actionPerformed(ActionEvent arg) {
            programProgress.setString(null);
            progressInput = 0;
            getCommConection().disconnect(NO_REPORT);
            baudRateHolder = (String) c_baud.getSelectedItem();
            // Detect is rejected before parseInt, so the value parsed is always one of the numeric
            // entries of the non-editable baud box.
            if (!c_baud.getSelectedItem().equals("Detect")) {
                getCommConection().setBaudRate(Integer.parseInt(baudRateHolder));
                if (!selectComm.getSelectedItem().equals("Detect")) {
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The port check runs on its own thread so the Swing thread isn't
                                // blocked while the port is opened.
                                isValidPort = commConection.checkPortOpenConection((String) selectComm.getSelectedItem(), 1);
                                programProgress.setValue(0);
                                if (isValidPort) {
                                    reportStatus("\n Port Open!", NORMAL_REPORT);
                                } else {
                                    reportMessage("COM port not valid please select valid port");
                                    // An invalid port resets both boxes to Detect, closes the
                                    // connection when not looping, and clears the progress bar.
                                    resetVariables(true, false, true, true);
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, "ERROR DESCOVERING BAUDRATE EMAIL SETTINGS", ex);
                            }
                        }
                    };
                    t.start();
                } else {
                    JOptionPane.showMessageDialog(new JFrame(), "Please Select a COM Port!", "Input Error", JOptionPane.ERROR_MESSAGE);
                    inField.setText("");
                }
            } else {
                JOptionPane.showMessageDialog(new JFrame(), "Please Select a Connection Baud Rate!", "Input Error", JOptionPane.ERROR_MESSAGE);
                inField.setText("");
            }
        }
    }

    /**
     * Closes the connection and lets it report the closure.
     */
    class closePortListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            commConection.disconnect(REPORT_MESSAGE);
        }
    }

    /**
     * Updates the remembered port and naming state on every Start, then applies the typed hf
     * command, if any. With auto index on, a counter at 7 becomes 8 and the name "08"; on the next
     * call, 8 is over 7, so it wraps to 0, increments to 1, and gives "01". With auto index off,
     * the name is whatever the adapter-name box shows.
     */
    public void hiddenFeatures(String hiddenFeature) {
        // Only remembers the settings when both boxes hold real values, so Detect never overwrites
        // a saved port or baud.
        if (!selectComm.getSelectedItem().equals("Detect") && !c_baud.getSelectedItem().equals("Detect")) {
            comHolder = (String) selectComm.getSelectedItem();
            baudHolder = (String) c_baud.getSelectedItem();
        }
        // Restores the last real port and baud, which lets Start reuse them after resetVariables
        // has put the boxes back to Detect.
        if (saveComSettings) {
            selectComm.setSelectedItem(comHolder);
            c_baud.setSelectedItem(baudHolder);
        }
        if (indexNameCount > 7) {
            indexNameCount = 0;
        }
        // The counter moves on before the switch, so the call that turns auto index on does not
        // itself consume a number.
        if (autoIndexOn) {
            indexNameCount++;
            nameCount = "0";
            nameCount += indexNameCount;
        } else if (!autoIndexOn) {
            nameCount = (String) adapterName.getSelectedItem();
        }
        // Unrecognised text, including a COM port name, matches no case and leaves every mode
        // unchanged.
        switch (hiddenFeature) {
            case "hf save":
                saveComSettings = true;
                inField.append("Save com settings ON \n\n Detect will show in the selection box but it will set the com and baud rate\n to the last used com and baud rate when you click the start button.");
                break;
            case "hf print log":
                logProgressD = true;
                reportStatus("Print Progress Log ON", NORMAL_REPORT);
                break;
            case "hf auto index":
                autoIndexOn = true;
                reportStatus("Auto Index Name Count ON", NORMAL_REPORT);
                break;
            case "hf all on":
                logProgressD = true;
                saveComSettings = true;
                autoIndexOn = true;
                reportStatus("Save com settings ON", NORMAL_REPORT);
                reportStatus("Print Progress Log ON", NORMAL_REPORT);
                reportStatus("Auto Index Name Count ON", NORMAL_REPORT);
                break;
            case "hf setup":
                saveComSettings = true;
                autoIndexOn = true;
                reportStatus("Save com settings ON", NORMAL_REPORT);
                reportStatus("Auto Index Name Count ON", NORMAL_REPORT);
                reportStatus("\n COM Port and Baud Rate most me selected \n manually when save com settings is ON", NORMAL_REPORT);
                break;
            // Turns off every mode and hides Stop; the loop flag is cleared here, so a running
            // programAdapter loop ends after its current pass.
            case "hf off":
                saveComSettings = false;
                logProgressD = false;
                autoIndexOn = false;
                programLoop = false;
                stop.setVisible(false);
                reportStatus("Save com settings OFF", NORMAL_REPORT);
                reportStatus("Print Progress Log OFF", NORMAL_REPORT);
                reportStatus("Auto Index Name Count OFF", NORMAL_REPORT);
                reportStatus("Program continus loop OFF", NORMAL_REPORT);
                break;
            // Enables the loop together with saved settings and auto naming, and shows Stop so the
            // loop can be interrupted.
            case "hf loop":
                saveComSettings = true;
                autoIndexOn = true;
                programLoop = true;
                stop.setVisible(true);
                reportStatus("Auto Index Name Count ON", NORMAL_REPORT);
                reportStatus("Program continus loop ON", NORMAL_REPORT);
                reportStatus("Save com settings ON", NORMAL_REPORT);
                break;
        }
    }

    /**
     * Blocks the worker thread while looping: it opens the port once, at the first indexed name,
     * if nothing is connected yet, then polls programLoopCheck every 4 seconds. Polling ends when
     * reportMessage flags a fresh adapter, when Stop clears programLoop, or when the connection
     * drops.
     */
    void programmingLoop() {
        if (indexNameCount == 1 && !commConection.connected) {
            try {
                commConection.openConection((String) selectComm.getSelectedItem(), REPORT_MESSAGE);
            } catch (Exception ex) {
                Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                reportMessage("COM port not valid please select valid port");
                resetVariables(false, false, false, true);
            }
        }
        // waits until a fresh adapter is reported or the loop is stopped
        while (programLoop && !autoStartProgram && commConection.connected) {
            // Each poll may lead the connection to report "Fresh adapter found", which sets
            // autoStartProgram and ends the wait after the current sleep.
            commConection.programLoopCheck();
            try {
                Thread.sleep(4000);
            } catch (InterruptedException ex) {
                Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Stops the continuous loop without closing the port. idleLatch makes the next Start re-enable
     * looping, and stopBypass makes the waiting programAdapter leave its loop.
     */
    private class StopListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (programLoop) {
                programLoop = false;
                autoIndexOn = false;
                reportStatus("Program continus loop OFF\n", NORMAL_REPORT);
                idleLatch = true;
                stopBypass = true;
            }
        }
    }

    /**
     * Accepts entries that are hf commands, "Detect", or contain "COM", and runs programAdapter on
     * a new thread because it may block for many seconds or loop indefinitely.
     */
    class StartListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!hfCommands.contains(selectComm.getSelectedItem().toString()) && !selectComm.getSelectedItem().toString().contains("COM")) {
                reportStatus("Invalid COM port entry. \n Please enter a valid COM port or hf command", NORMAL_REPORT);
            } else {
                Thread t = new Thread() {
                    public void run() {
                        programAdapter();
                    }
                };
                t.start();
            }
        }
    }

    /**
     * Runs one programming pass, or repeated passes while the loop flag is on. hf commands and a
     * missing ECU type return early. Otherwise it sets the connection rate and target, connects
     * directly or through programmingLoop, and then either reports an invalid port or missing
     * adapter or calls program() and shows the results.
     */
    private void programAdapter() {
        // A Start after Stop, or after the loop halted on a bad port, resumes continuous mode.
        if (idleLatch) {
            programLoop = true;
            idleLatch = false;
            reportStatus("\nProgram continus loop ON\n", NORMAL_REPORT);
        }
        // The condition is always true; the loop ends only through the return, break and
        // programLoop checks inside it.
        while (programLoop || !programLoop) { //true in this case doesn't mather
            programProgress.setString(null);
            // only Detect, 9600, 19200 and 115200 are accepted here
            if (c_baud.getSelectedIndex() == 0 || c_baud.getSelectedIndex() == 2 || c_baud.getSelectedIndex() == 4 || c_baud.getSelectedIndex() == 8) {
                selectedComHolder = (String) selectComm.getSelectedItem();
                // hf commands go through hiddenFeatures and stop here without touching the port;
                // they are only reached when the baud box holds an accepted index.
                if (selectedComHolder.contains("hf")) {
                    hiddenFeatures(selectedComHolder);
                    return;
                } else {
                    // Called for normal starts as well, so saved settings are restored and the
                    // adapter name or index is chosen before connecting.
                    hiddenFeatures(selectedComHolder);
                    if (setBaud_to.getSelectedItem().equals("None")) {
                        JOptionPane.showMessageDialog(new JFrame(), "Please Select your ECU type!", "Input Error", JOptionPane.ERROR_MESSAGE);
                        inField.setText("");
                        resetVariables(false, false, false, true);
                        return;
                    } else {
                        // Buttons stay disabled until resetVariables re-enables them at the end of
                        // the pass.
                        hideButtons();
                        progressInput = 0;
                        programProgress.setValue(0);
                        statusLabel.setText("");
                        // Sets both the connection baud and the currentBaud code passed to
                        // program(); with Detect none of the three branches match and
                        // connectionChooser discovers the rate.
                        if (c_baud.getSelectedItem().equals("19200")) {
                            inField.append("Connection Baud Rate 19200 Factory\n");
                            getCommConection().setBaudRate(19200);
                            currentBaud = FACTORY;
                        }
                        if (c_baud.getSelectedItem().equals("9600")) {
                            inField.append("Connection Baud Rate 9600 MS1\n");
                            getCommConection().setBaudRate(9600);
                            currentBaud = MS1;
                        }
                        if (c_baud.getSelectedItem().equals("115200")) {
                            inField.append("Connection Baud Rate 115200 MS2 / MS3\n");
                            getCommConection().setBaudRate(115200);
                            currentBaud = MS2_MS3;
                        }
                        // Translates the ECU selection into option and baudToBe; "None" was
                        // already rejected above, so one of the two branches always applies.
                        if (setBaud_to.getSelectedItem().equals("9600 MS1")) {
                            inField.append("Setting Baud Rate To 9600 For MS1\n");
                            setOption(MS1_TARGET);
                            baudToBe = MS1;
                        }
                        if (setBaud_to.getSelectedItem().equals("115200 MS2 / MS3")) {
                            inField.append("Setting Baud Rate To 115200 For MS2 / MS3\n");
                            setOption(MS2_MS3_TARGET);
                            baudToBe = MS2_MS3;
                        }
                        // Outside the loop, the port is closed and re-resolved each run. In the
                        // loop, the open connection is kept and programmingLoop waits for a new
                        // adapter.
                        if (!programLoop) {
                                commConection.disconnect(NO_REPORT);
                                connectionChooser();
                            } else {
                                baudToBe = RUN_IN_LOOP;
                                // Returns when a fresh adapter is flagged, the loop is stopped, or
                                // the connection drops.
                                programmingLoop();
                                // A fresh adapter is verified through connectionChooser, and auto
                                // naming is forced back on for it.
                                if (autoStartProgram) {
                                    connectionChooser();
                                    autoIndexOn = true;
                                }
                                // Stop was pressed during the wait: the pass is abandoned before
                                // program() runs, and the boxes and progress are kept so Start can
                                // resume.
                                if (stopBypass) {
                                    autoStartProgram = false;
                                    stopBypass = false;
                                    reportStatus("\nProgram stopped press start to resume continous\n loop or enter hf off to return to regular mode.", NORMAL_REPORT);
                                    resetVariables(false, false, false, false);
                                    break;
                                }
                                // Cleared so the next pass waits for another fresh adapter.
                                autoStartProgram = false;
                            }
                            try {
                            Thread.sleep(25);
                                       } catch (InterruptedException ex) {
                            Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                        }
                            // A bad port is reported when not looping or when the connection
                            // dropped. In the loop, the loop is halted and set up to resume on the
                            // next Start; the boxes then reset to Detect and the port closes.
                            if (!portIsValid && (!programLoop || !commConection.connected)) {
                                reportMessage("COM port not valid please select valid port");
                                if (programLoop) {
                                    programLoop = false;
                                    autoIndexOn = false;
                                    reportStatus("\n continuous loop STOPPED! please select a valid\n"
                                            + "COM port and click start to continue", NORMAL_REPORT);
                                    idleLatch = true;
                                    stopBypass = true;
                                }
                                resetVariables(true, false, true, true); 
                             } else if (!discoveredBaud.contains("00") && (!programLoop || !commConection.connected)) {
                                reportMessage("Bluetooth Adapter Not Found Please Check Power and Conections");
                                resetVariables(true, false, false, true);
                             } else {
                                // Reached with a valid port and a "00" baud, or while looping with
                                // the connection still up.
                                reportMessage("Programming Adapter. Connection Baud Rate: " + discoveredBaud);
                                // program() returns the adapter's new baud string, which is
                                // selected in the baud box so the next run connects at that rate.
                                newBaudRate = commConection.program(option, baudToBe, currentBaud, nameCount);
                                // The failed list is shown only when the accepted list contains
                                // neither complete sequence text.
                                if (!acceptedCommandList.contains("1,2,3,4,5") && !acceptedCommandList.contains("D,2,3,4,5")) {
                                    reportStatus("Accepted commands: " + acceptedCommandList + "\nFaild Commands: " + failCommandList, NORMAL_REPORT);
                                } else {
                                    reportStatus("Accepted commands: " + acceptedCommandList, NORMAL_REPORT);
                                }
                                c_baud.setSelectedItem(newBaudRate);
                                // Resets the boxes to Detect and clears both command lists, but
                                // keeps the port open and the bar at its value.
                                resetVariables(true, true, false, false);
                            }                                    
                    }
                } 
            } else {
                reportStatus("The program can only be started using a \n baud rate of 9600, 19200, 115200  \n\n Aditional baud rates can be used by clicking Open Port", NORMAL_REPORT);
                showButtons();
            }
            // Ends after a single pass unless continuous mode is on.
            if (!programLoop) {
                break;
            }
        }
    }

    /**
     * Ends every operation. resetDetect puts both boxes back to Detect, isProgramingFinished
     * clears the command lists, disconnect closes the port (only outside loop mode), and
     * resetProgress clears the bar.
     */
    private void resetVariables(boolean resetDetect, boolean isProgramingFinished, boolean disconnect, boolean resetProgress) {
        //bt_aVerified needs to be reset when switching baud rates
        //and when done with programing
        commConection.setFoundBaud(false);
        commConection.bt_aVerified = false;
        // Cleared so a stale fresh-adapter report can't start the next wait early.
        autoStartProgram = false;
        progressInput = 0;
        emailSettings_Pressed = false;
        printText = "";
        // While looping, the port stays open for the next adapter even if a disconnect was
        // requested.
        if (disconnect && !programLoop) {
            commConection.disconnect(REPORT_MESSAGE);
        }
        if (isProgramingFinished) {
            failCommandList = "";
            acceptedCommandList = "";
        }
        if (resetProgress) {
            programProgress.setValue(0);
            programProgress.setString(null);
        }
        // Discovery and target state survive between loop passes and are cleared only in normal
        // mode.
        if (!programLoop) {
            discoveredBaud = "";
            currentBaud = 0;
            option = 0;
            baudToBe = 0;
        }
        if (resetDetect) {
            selectComm.setSelectedItem("Detect");
            c_baud.setSelectedItem("Detect");
        }
        // Buttons are re-enabled on every exit path that goes through here, including the error
        // paths.
        showButtons();
        // The end marker is routed through notifyProgress so the log gets a separator and, with
        // logging on, is written to disk; it does not move the bar.
        notifyProgress(-77, "Program Finished");

    }
   
    /**
     * Opens or detects the connection depending on whether the COM port and
     * baud rate are set manually or left on Detect.
     */
    public void connectionChooser() {
        // Both port and baud chosen by hand: the named port is opened at the set baud, and the
        // adapter is verified only if that succeeds.
        if (!(selectComm.getSelectedItem().equals("Detect")) && !(c_baud.getSelectedItem().equals("Detect"))) {
            notifyProgress(0, " Option 4 " + selectComm.getSelectedItem() + " " + c_baud.getSelectedItem() + " /Main_GUI M??");
            try {
                portIsValid = commConection.checkPortOpenConection((String) selectComm.getSelectedItem(), 1);
            } catch (Exception ex) {
                Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                portIsValid = false;
            }
            notifyProgress(5, "5 COM Port set manually " + selectComm.getSelectedItem() + " portIsValid: " + portIsValid + " /Main_GUI M??");
                notifyProgress(10, "10 Baud set manually " + c_baud.getSelectedItem() + " /Main_GUI M??");
                // The baud re-check repeats the outer condition, so verification depends only on
                // portIsValid.
                if (portIsValid && !c_baud.getSelectedItem().equals("Detect")) {
                    getCommConection().varify_BT_Adapter();
            }
        }
        // Port on Detect with a fixed baud: ports are scanned at the connection's current rate,
        // and the adapter is verified on the one found.
        if (selectComm.getSelectedItem().equals("Detect") && !(c_baud.getSelectedItem().equals("Detect"))) {
            notifyProgress(0, " Option 3  " + selectComm.getSelectedItem() + " " + c_baud.getSelectedItem() + " /Main_GUI M??");
            notifyProgress(10, "10 Baud set manually " + c_baud.getSelectedItem() + " /Main_GUI M??");
            portIsValid = commConection.discoverPort(commConection.getBaudRate());
            if (portIsValid) {
                getCommConection().varify_BT_Adapter();
            }
        }
        // Successful verification in either manual-baud branch copies the chosen rate, for example
        // "19200", into discoveredBaud, which supplies the "00" that later checks require.
        if (getCommConection().bt_aVerified) {
            notifyProgress(42, "42 Manually Set Baud Rate Checked out /Main_GUI M??");
            notifyProgress(10, "10 BT Adapter Verified /Main_GUI M??");
            discoveredBaud = (String) c_baud.getSelectedItem();
        }
        // Port fixed and baud on Detect: the port is checked first, then the baud is discovered on
        // it and shown in the baud box.
        if (!(selectComm.getSelectedItem().equals("Detect")) && c_baud.getSelectedItem().equals("Detect")) {
            notifyProgress(0, " Option 2  " + selectComm.getSelectedItem() + " " + c_baud.getSelectedItem() + " /Main_GUI M??");
            try {
                portIsValid = commConection.isValid((String) selectComm.getSelectedItem());
                notifyProgress(5, "5 COM Port set manually " + selectComm.getSelectedItem() + " portIsValid: " + portIsValid + " /Main_GUI M??");
            } catch (InterruptedException ex) {
                Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (portIsValid) {
                try {
                    notifyProgress(10, "10 " + selectComm.getSelectedItem() + " Passed Test isValidPort: " + portIsValid + " /Main_GUI M??");
                    discoveredBaud = commConection.discoverBaud(STATUS_REPORT_ON, 1);
                } catch (Exception ex) {
                    Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Runs even if discoverBaud threw, in which case the previous discoveredBaud value
                // is selected.
                c_baud.setSelectedItem(discoveredBaud);
            }
        }
        // Both on Detect: one discoverPort call finds port and baud together, and only a "00"
        // result marks the port valid.
        if (selectComm.getSelectedItem().equals("Detect") && c_baud.getSelectedItem().equals("Detect")) {
            notifyProgress(0, " Option 1  " + selectComm.getSelectedItem() + " " + c_baud.getSelectedItem() + " /Main_GUI M??");
            reportMessage("Detecting ComPort");
            //a detected baud rate containing "00" means an adapter answered on the port
            discoveredBaud = commConection.discoverPort();
            if (discoveredBaud.contains("00")) {
                portIsValid = true;
            }
        }
    }

    /**
     * Current programming mode, as set from the ECU selection.
     */
    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    /**
     * Appends each connection message to Receive and scrolls to it. Lines with "ATX=" are
     * collected for the settings file during an export, and a "Fresh adapter found" message
     * releases the wait in programmingLoop.
     */
    @Override
    public void reportMessage(String message) {
        inField.append(message + "\n");
        inField.setCaretPosition(inField.getText().length());
        if (emailSettings_Pressed && message.contains("ATX=")) {
            printText = printText + message;
        }
        //autoStartProgram is used to interrupt the programs continuous loop and send commands imeadaitely to new attached Bt Adapters
        if (message.contains("Fresh adapter found")) {
            autoStartProgram = true;
        }
    }

    /**
     * Plain reports go straight to Receive. Accepted and failed commands are only accumulated,
     * each joined with ",  ", so from the initial "" the first entry "1" produces ",  1".
     */
    @Override
    public void reportStatus(String status, int reportType) {
        // Report types other than the three known ones are ignored.
        switch (reportType) {
            case NORMAL_REPORT:
                inField.append(status + "\n");
                inField.setCaretPosition(inField.getText().length());
                break;
            case REPORT_ACCEPTED_COMMAND:
                if (acceptedCommandList != null) {
                    acceptedCommandList += ",  " + status;
                } else {
                    acceptedCommandList = status;
                }
                break;
            case REPORT_FAILED_COMMAND:
                if (failCommandList != null) {
                    failCommandList += ",  " + status;
                } else {
                    failCommandList = status;
                }
                break;
        } // end switch
    }

    /**
     * Shows the port the connection reports, typically after discovery, in the port box.
     */
    @Override
    public void reportComPort(String comPort) {
        selectComm.setSelectedItem(comPort);
    }

    @Override
    public void reportBaudRate(String baudRate) {
    }

    /**
     * Adds each increment to the running total and logs both the message and the new total. -100
     * zeroes the bar before adding, and reaching 100 or more labels the bar as complete. The pair
     * -77 and "Program Finished" only closes the log section and leaves the bar alone.
     */
    @Override
    public void notifyProgress(int progress, String progressLog) {
        // The end marker only closes the log section and, when logging is on, flushes the whole
        // log to disk.
        if(progress == -77 && progressLog.equals("Program Finished")){
           progressLogStorage += "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^\n\n";
                    if(logProgressD){
           logProgressData(progressLogStorage);}
        }else{
        // Treated as a reset: the total and bar go to zero, and this call adds nothing.
        if (progress == -100) {
            progress = 0;
            progressInput = 0;
            programProgress.setValue(0);
        }
        // Example: the manual path adds 5, then 10, then 42 and 10 after verification, reaching 67
        // before program() reports further progress.
        progressInput += progress;
        programProgress.setValue(progressInput);
        progressLogStorage += progressLog + "\n";
        progressLogStorage += String.valueOf(progressInput) + "\n";
        // From here the bar shows the completion text instead of a percentage until a caller
        // clears its string.
        if (progressInput >= 100) {
            programProgress.setString("Program Complete 100%");
            progressLogStorage += "\n^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^\n\n";
        }
        }
    }

    /**
     * Replaces ProgressLog.txt in the user's Documents folder with the given text, then pauses 1.5
     * seconds on the calling thread.
     */
    public void logProgressData(String printProgress) {
        String saveDir = System.getProperty("user.home");
        saveDir += "\\Documents";
        try {
            FileWriter fw = new FileWriter(saveDir + File.separator + "ProgressLog" + ".txt");
            BufferedWriter out = new BufferedWriter(fw);
            reportStatus("Writing Current Setting To File", NORMAL_REPORT);
            out.write(printProgress);
            out.newLine();
            out.close();
                       try {
                Thread.sleep(1500);
            } catch (InterruptedException ex) {
                Logger.getLogger(Programer.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (IOException ex) {
            Logger.getLogger(Programer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the shared connection; it is null until setCommConection is called.
     */
    public CommConection getCommConection() {
        return commConection;
    }

    public void setCommConection(CommConection commConection) {
        this.commConection = commConection;
    }

    /**
     * Starts the application through UI_Option rather than constructing this window directly.
     */
    public static void main(String[] args) {
        new UI_Option("");
    }
} // End class definition
