/*
 * Manages one serial-port connection through jssc. It lists the system's ports, probes each one,
 * opens the chosen port at a baud rate and wraps it in input and output streams that Programer-run
 * command lists use for reading and writing. The connection state lives in shared fields
 * (currentPort, in, out, baudRate, comPort, connected), so baudRate must be set before a port is
 * opened, because connect reads it, and a port must be open before write, writeBytes or readString
 * are used. Discovery runs testPort on each port, then discoverBaud tries 115200, 9600 and 19200
 * in that order, and finally varify_BT_Adapter checks for the adapter. Events go out through five
 * listener lists, and the class also listens to every Programer it creates and passes that
 * Programer's messages, progress and status on to its own listeners.
 */
package mainPackage;

import com.solveVan.pc.comms.jssc.JsscInputStream;
import com.solveVan.pc.comms.jssc.JsscOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

import utilPackage.TimeWatch;

/*
 * Provides methods for basic communication with the CE or ZC/WC
 */
public class CommConection implements MessageListener, ProgressListener, StatusMessageListener  {

    /**
     * discoverBaud reads this after each testCommunication run to decide whether the current rate
     * answered, and sets it back to false when it finishes; setFoundBaud is the only setter in
     * this class.
     */
    private boolean foundBaud = false;
    /**
     * Volatile, so changes made by openConection and disconnect on testPort's worker thread are
     * visible to other threads that read the flag.
     */
    public volatile boolean connected = false;
    String comPort = null;
    String name = null;
    private Main_GUI main_GUI;
    private SerialPort currentPort;
    /**
     * Rate that connect passes to setParams the next time a port is opened; zero until a setter
     * runs.
     */
    private int baudRate = 0;
    private JsscInputStream in = null;
    private JsscOutputStream out = null;
    /**
     * Holds the target passed to program and is set back to NONE_SELECTED after each command-list
     * run.
     */
    private int option = 0;
    /**
     * Running total of the progress steps that discoverBaud has sent, used to work out the
     * remainder up to 40 once a rate answers; it returns to zero only after the adapter is
     * verified.
     */
    public int progressTotal = 0;
    /**
     * A baudToBe with this value makes baudChange leave the connection unchanged and return null.
     */
    private static int RUN_IN_LOOP = 7;
    /**
     * Progress step for each baud attempt, recomputed on every discoverBaud call.
     */
    int progressIncrease = 0;
    /**
     * Handshake between testPort and its worker thread: it reads "Working" while the probe runs,
     * becomes "NOT LOST" once the worker has finished its port access (by success or exception),
     * and is set back to "Working" before testPort returns.
     */
    public String lostInTwilightZone = "Working";

    //------ CONSTANT NUMBERS
    public static int NONE_SELECTED = 0;
    /**
     * Only MS1_TARGET and MS2_MS3_TARGET choose a command list in program; any other value runs
     * nothing.
     */
    public static int MS1_TARGET = 1;
    public static int MS2_MS3_TARGET = 2;
    public static int GET_SETTINGS = 3;
    public static int SEND_AT = 4;
    //----REPORT CONSTANTS
    public static String FOUND_BAUD_MESSAGE = "Setting Connection Baud Rate to: ";
    public static String MS1_string = "9600";
    public static String MS2_MS3_string = "115200";
    public static String FACTORY_string = "19200";
    public static String StatusReport_1 = "Conecting to: ";
    public static String StatusReport_2 = " at baud rate of: ";
    /**
     * Used as baudToBe and currentBaud values in baudChange; only MS1 and MS2_MS3 have branches
     * there.
     */
    public static int FACTORY = 1;
    public static int MS1 = 2;
    public static int MS2_MS3 = 3;
    /**
     * Values for discoverBaud's statusMessage argument; only StatusReport_ON turns on its per-rate
     * status lines.
     */
    public static int StatusReport_OFF = 0;
    public static int StatusReport_ON = 1;
    //
    private static int NORMAL_REPORT = 1;
    private static int REPORT_FAILD_COMMAND = 2;
    //------
    private static int TIMEOUT_ON = 1;
    private static int TIMEOUT_OFF = 2;
    /**
     * Passing YES to checkPortOpenConection runs the isValid check; any other value leaves the
     * port marked invalid.
     */
    private static int YES = 1;
    private static int No = 2;
    //----
    private static int REPORT_MESSAGE = 1;
    private static int NO_REPORT = 2;
    /**
     * Starts false and is only read in this class, after varify_BT_Adapter's command list has run.
     */
    boolean bt_aVerified = false;
    /**
     * Worker thread of the latest testPort call.
     */
    Thread TestP;
    List<String> faildPortsList = new ArrayList<String>();

    //---REPORTS NOTIFYS
    /*
     * A listener for notifying other classes of communication related events
     */
    List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    /**
     * comListener receives port names through reportComPort, while baudListener holds the same
     * listener type but is only told of verified baud rates through reportBaudRate.
     */
    List<ComPortListener> comListener = new ArrayList<ComPortListener>();
    List<ComPortListener> baudListener = new ArrayList<ComPortListener>();
    List<ProgressListener> progressListener = new ArrayList<ProgressListener>();
    List<StatusMessageListener> statusMessageListener = new ArrayList<StatusMessageListener>();

    /*
     * Specifies the COM port used for the connection Used as part of information
     * shared in ComPortListener
     */
    public void setComPort(String comPort) {
        // Listeners are told of every port that is set, so during discovery they see each port
        // being tried and not only the one that works.
        this.comPort = comPort;
        notifyComPortSet(comPort);
    }

    /*
     * Test the connection to the specified serial port
     *
     * return true if a connection can be established, otherwise false
     *
     * exceptions are NOT thrown if a connection can not be established
     */
    public boolean isValid(String selectedPort) throws InterruptedException {
        //Check to see if the port exists in the system
        boolean portPassed = false;
        boolean validPort = false;
        // Only names that jssc reports as present are tested, so a name that is not listed returns
        // false without opening anything.
        String[] portList = SerialPortList.getPortNames();
        for (String checkingPort : portList) {
            //Attempt to connect
            if (checkingPort.equals(selectedPort)) {
                //Check if the port is valid before openning Port.
                portPassed = testPort(checkingPort);
                if (portPassed) {
                    validPort = true;
                    checkingPort = "";
                }
            }
        }
        return validPort;
    }

    /**
     * Returns a new list of the current port names; when it is empty, both discoverPort loops do
     * nothing and report failure.
     */
    public List availablePorts() {
        List<String> list = new ArrayList<String>();
        String[] portList = SerialPortList.getPortNames(); //find all com ports connected
        reportStatus("Discovering avalable ports", NORMAL_REPORT);
        for (String ports : portList) {
            list.add(ports);//add each avalable port to list
        }
        return list; //return list of com ports.
    }

    /**
     * Runs the open, write and close probe on a separate thread so that a port access which hangs
     * cannot block the caller forever; the caller waits a fixed 2 s and then polls for up to about
     * 9 more seconds for lostInTwilightZone to become "NOT LOST", and returns true only if it
     * does.
     */
    public boolean testPort(final String port) throws InterruptedException {
        this.reportStatus("Testing: " + port, NORMAL_REPORT);
        boolean portPassed = false;
        TestP = new Thread(){
        @Override
        public void run(){
          // Saves the caller's rate so the probe at 115200 does not change the rate used
          // afterwards; it is restored at the end of run on every path.
          int baudRateHolder = 0;
           try {
               baudRateHolder = getBaudRate();
               setBaudRate(115200);
               openConection(port, NO_REPORT);
               write("Testing Port");
               // Set only after write returns, so a write that blocks leaves the flag at "Working"
               // and the test times out.
               lostInTwilightZone ="NOT LOST";
               disconnect(NO_REPORT);
           } catch (IOException ex) {
               Logger.getLogger(CommConection.class.getName()).log(Level.SEVERE, "Opening Port / Writing to port 1st", ex);
               lostInTwilightZone ="NOT LOST";
               disconnect(REPORT_MESSAGE);
           } catch (Exception ex) {
               lostInTwilightZone ="NOT LOST";
               disconnect(REPORT_MESSAGE);
               Logger.getLogger(CommConection.class.getName()).log(Level.SEVERE, "Opening Port / Writing to port 2nd", ex);
           }
           setBaudRate(baudRateHolder);
          }

      };

      TestP.start();
      Thread.sleep(2000);

      long passedTimeInSeconds = 0;

      // wait up to 8 seconds for the test thread to get past the port access
      TimeWatch timer = TimeWatch.start();
      // Busy loop on whole elapsed seconds that exits once the flag changes or passedTimeInSeconds
      // reaches 9, so together with the sleep a call lasts from about 2 to about 11 seconds.
      do
      {
          passedTimeInSeconds = timer.time(TimeUnit.SECONDS);
      }while (passedTimeInSeconds <=8 &&  !lostInTwilightZone.equals("NOT LOST"));

      System.out.print(port + " " + lostInTwilightZone + " "+ String.valueOf(passedTimeInSeconds) + " \n\n");

    if (lostInTwilightZone.equals("NOT LOST") )
    {
        portPassed = true;
        lostInTwilightZone = "Working";
        passedTimeInSeconds =0;
        System.out.print(port + " Passed Port Test \n\n");
    }else
    {
        timer.reset();
        passedTimeInSeconds =0;
        this.reportStatus(port + " Faild Port Test ", CommConection.NORMAL_REPORT);
        System.out.print(port + " Faild Port Test \n\n");

    }
        timer.reset();
        // Reset so the next testPort call starts at "Working" whatever the outcome was.
        lostInTwilightZone = "Working";

        return portPassed;
    }

    /*
     * Public method that automatically discovers the COM port and baud rate of
     * the selected option and returns the baud rate also unlocking progress
     * butttons due to if baud rate is found all connection have been established
     */
    public String discoverPort() {
        // Tries ports in list order: each port that passes testPort goes through discoverBaud, and
        // the first non-empty result ends the loop; for example, if the first port fails testPort
        // and the second answers at 9600 with the adapter verified, the method returns "9600".
        String conectionFound = ""; //temp variable of baudRate
        boolean passed = false;
        List<String> list = availablePorts();
        notifyProgress(5, "5 Found Available Ports List: " + list + " /CommConection M1 - discoverPort()");
        for (String portOption : list) {

            this.reportMessage(portOption);
            // Listeners see each candidate port here, and the successful one is announced again
            // before the break, so the last notification names the winning port when there is one.
            this.setComPort(portOption);
            try {
                passed = testPort(portOption);
                if (passed) {
                    this.reportStatus("Checking: " + portOption + " for Bluetooth adapter.", NORMAL_REPORT);
                    // Passing the port count makes each baud attempt's progress step smaller as
                    // more ports are found.
                    conectionFound = discoverBaud(StatusReport_ON, list.size()); // method also checks for bt_a
                    // Every rate discoverBaud can return ("115200", "9600", "19200") contains
                    // "00", and its failure value "" does not.
                    if (conectionFound.contains("00")){ //if the main() found baud rate than else check next com port if available
                        this.reportStatus("Bluetooth adapter found on: " + portOption + StatusReport_2 + conectionFound,NORMAL_REPORT);
                        notifyComPortSet(portOption); //save this port as the sucessful port
                        portOption = "";
                        break;
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(CommConection.class.getName()).log(Level.SEVERE, "ERROR IN DISCOVERPORT AT DISCOVER BAUDRATE ERROR ON COM PORT: " + portOption, ex);
                portOption = "";
            }
        }
        // Sends 10 progress whether or not a port was found.
        notifyProgress(10, "10 Discovered Baud Rate and Port /CommConection M2- discoverPort() Finished");
        list.clear();
        return conectionFound;
    }

    //this method discovers the correct port by opening each available port at
    //selectedBaud and using varify_BT_Adapter();
    public boolean discoverPort(int selectedBaud) {
        // Opens each port that passes testPort at the given rate and runs only the adapter-check
        // commands, stopping at the first port for which bt_aVerified is true.
        boolean passed = false;
        List<String> list = availablePorts();
        notifyProgress(5, "5 Found Available Ports List: " + list + " /CommConection M3- discoverPort(selectedBaud)");
        for (String portOption : list) {
            this.reportMessage(portOption);
            this.setComPort(portOption);
            try {
                passed = testPort(portOption);
                if (passed) {
                    this.reportStatus("Checking: " + portOption + " for Bluetooth adapter.", NORMAL_REPORT);
                    this.setBaudRate(selectedBaud);
                    // openConection first closes any port that an earlier iteration left open, and
                    // the successful port stays open for later commands.
                    this.openConection(portOption, REPORT_MESSAGE);
                    varify_BT_Adapter(); //KEEP IN MIND declares bt_aVerified  DEFAULT is false
                    if (bt_aVerified == true) {
                        this.reportStatus("Bluetooth adapter found on: " + portOption, NORMAL_REPORT);
                        notifyComPortSet(portOption); //save this port as the sucessful port
                        portOption = "";
                        break;
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(CommConection.class.getName()).log(Level.SEVERE, "ERROR IN DISCOVERPORT AT DISCOVER BAUDRATE ERROR ON COM PORT: " + portOption, ex);
                portOption = "";
            }
        }
        notifyProgress(10, "10 Discovered Port With verifying BT Adapter Methode /CommConection M4- discoverPort(selectedBaud) Finished");
        list.clear();
        // bt_aVerified is not cleared at the start, so the result is whatever the field holds
        // after the last check.
        return bt_aVerified;
    }

    /**
     * Notifies com-port listeners before the port is opened, and then builds a new SerialPort
     * object on every call.
     */
    void connect(String portName) throws Exception {

        this.setComPort(portName);
        currentPort = new SerialPort(portName);
        boolean serialPortState = currentPort.isOpened();
        if (serialPortState == true) {
            this.reportMessage("Error: Port is currently in use");
        } else {

            // A jssc SerialPortException, for example for a port in use, passes up to the caller
            // and leaves connected false.
            currentPort.openPort();

            if (currentPort instanceof SerialPort) {
                // Opens with 8 data bits, 1 stop bit and no parity at the current baudRate, so
                // setBaudRate must come first.
                currentPort.setParams(this.getBaudRate(),8,1,0);
                in = new JsscInputStream(currentPort);
                out = new JsscOutputStream(currentPort);
                // Set only after both streams exist, so disconnect never closes streams that were
                // not created.
                connected = true;
            }

        }
    }

    void disconnect(int reportmessgae) {
        // Does nothing when no port is open, so repeated calls have no effect.
        if (connected) {
            try {
                // Errors while closing the streams are ignored so that closing the port is still
                // tried.
                out.close();
                in.close();
            } catch (IOException ex) {
            }
            try {
                currentPort.closePort();
            } catch (SerialPortException ex) {
                Logger.getLogger(CommConection.class.getName()).log(Level.SEVERE, "ERROR CLOSING PORT: " + currentPort, ex);
                reportMessage("Port could not be closed\n ");
            }
            // Cleared even when closePort fails, so the next openConection will not try to close
            // this port again.
            connected = false;
            if (reportmessgae == REPORT_MESSAGE) {
                reportMessage("Port Closed\n ");
            }
        }
    }
    /*
     * Attempts to connect and discover the specific baud rate used by the
     * CE
     *
     * The com port used must be selected prior to calling this method
     *
     * return the baud rate of the CE, or an empty string if no connection could
     * be established
     */

    String discoverBaud(int statusMessage, int progressDivider) throws Exception {
        // Needs comPort set beforehand. The loop body runs once and tries 115200, 9600 and 19200
        // in turn; testBaud moves forward only when a rate fails, so the first rate that sets
        // foundBaud stops the later attempts, and the port stays open at that rate for the adapter
        // check.
        String discoveredBaudRate = "";
        int testBaud = 0;
        int numOfRetries = 1;
        // Integer division: with 3 ports, (42 / 3) / 3 = 4 per attempt, and with more than 42
        // ports the step is 0; a progressDivider of 0 throws ArithmeticException.
        progressIncrease = (42 / progressDivider) / 3; // divide total progress by number of ports and by the 3 baud rates tried

        for (int retry = 0; retry <= 0; retry++) {
            testBaud = 1;
            if (testBaud == 1) {
                setBaudRate(115200);
                if (statusMessage == StatusReport_ON) {
                    this.reportStatus(StatusReport_1 + comPort + " for connection", NORMAL_REPORT);
                }
                openConection(comPort, REPORT_MESSAGE);
                // The discoverBaud command list runs here; whether this rate answered is read from
                // foundBaud straight after.
                testCommunication();
                notifyProgress(progressIncrease, String.valueOf(progressIncrease) + " Tested " + comPort + " 115200 For Conection /CommConection M5");
                progressTotal += progressIncrease;
            }
            if (testBaud == 1 && foundBaud == true) {
                this.reportMessage(FOUND_BAUD_MESSAGE + MS2_MS3_string + "\n");
                discoveredBaudRate = "115200";
                // Sends whatever is left to reach 40; for example, with 3 ports and progressTotal
                // at 4 after the first attempt, it sends 36.
                notifyProgress((40 - progressTotal), String.valueOf(40 - progressTotal) + " Baud Rate 115200 Found on " + comPort + " /CommConection M6");
                retry = numOfRetries;
            }
            // A rate that did not answer closes the port and moves testBaud to the next rate.
            if (testBaud == 1 && foundBaud == false) {
                disconnect(REPORT_MESSAGE);
                testBaud = testBaud + 1;
            }
            if (testBaud == 2) {
                setBaudRate(9600);
                if (statusMessage == StatusReport_ON) {
                    this.reportStatus("Checking BaudRate: " + baudRate + " for connection", NORMAL_REPORT);
                }
                openConection(comPort, REPORT_MESSAGE);
                testCommunication();
                notifyProgress(progressIncrease, String.valueOf(progressIncrease) + " Tested " + comPort + " 9600 for Comunication /CommConection M7");
                progressTotal += progressIncrease;
            }
            if (testBaud == 2 && foundBaud == true) {
                this.reportMessage(FOUND_BAUD_MESSAGE + MS1_string + "\n");
                discoveredBaudRate = "9600";
                notifyProgress((40 - progressTotal), String.valueOf(40 - progressTotal) + " Baud Rate 9600 Found on " + comPort + " /CommConection M8");
                retry = numOfRetries;
            }
            if (testBaud == 2 && foundBaud == false) {
                disconnect(REPORT_MESSAGE);
                testBaud = testBaud + 1;
            }
            if (testBaud == 3) {
                setBaudRate(19200);
                if (statusMessage == StatusReport_ON) {
                    this.reportStatus("Checking BaudRate: " + baudRate + " for connection", NORMAL_REPORT);
                }
                openConection(comPort, REPORT_MESSAGE);
                testCommunication();
                notifyProgress(progressIncrease, String.valueOf(progressIncrease) + " Tested " + comPort + " 19200 For Conection /CommConection M9");
                progressTotal += progressIncrease;
            }
            if (testBaud == 3 && foundBaud == true) {
                this.reportMessage(FOUND_BAUD_MESSAGE + FACTORY_string + "\n");
                discoveredBaudRate = "19200";
                notifyProgress((40 - progressTotal), String.valueOf(40 - progressTotal) + " Baud Rate 19200 Found on " + comPort + " /CommConection M10");
                retry = numOfRetries;
            }
            if (testBaud == 3 && foundBaud == false) {
                disconnect(REPORT_MESSAGE);
                // All three rates failed, so testBaud returns to 0, the loop ends, and
                // discoveredBaudRate stays "".
                testBaud = 0;
            }

        }
        // Cleared so the next call starts without an earlier success.
        foundBaud = false;
        testBaud = 0;
        //CHECK FOR BT ADAPTER
        if (discoveredBaudRate.contains("00")) {
            notifyProgress(10, "10 Baud Rate Discovered In discoverBaud methode /CommConection M11");
            // Runs over the connection still open at the rate that was found.
            varify_BT_Adapter();
            if (bt_aVerified) {
                // Baud-rate listeners are told only once the adapter is verified, not when the
                // rate alone answers.
                notifyBaudRateSet(discoveredBaudRate);
                notifyProgress(10, "10 BT Adapter Verified /CommConection M12"); //reset the progress for the next reading
                progressTotal = 0;
                progressIncrease = 0;
                progressDivider = 1;

            } else {
                // Returning "" makes discoverPort() go on to the next port; the port opened here
                // is not closed.
                discoveredBaudRate = "";
                this.reportStatus("Bluetooth adapter coulld not be varified", NORMAL_REPORT);
                notifyProgress(0, "0 BT Adapter Verified Failed /CommConection M13");
            }
        }
        return discoveredBaudRate;
    }

    /**
     * Any open port is closed, with a message, before connect opens the new one, so only one port
     * is ever held.
     */
    void openConection(String comPort, int reportMessage) throws Exception {
        if (connected == true) {
            disconnect(REPORT_MESSAGE);
        }
        connect(comPort);
        if (reportMessage == REPORT_MESSAGE) {
            reportMessage(comPort + " Opened" + " At Baud Rate: " + baudRate + "\n");
        }
    }

    /**
     * When checkPort is YES, the port must pass isValid (which includes the probe of at least two
     * seconds) before it is opened; otherwise, or when validation fails, a modal dialog is shown,
     * nothing is opened, and any earlier connection has already been closed.
     */
    public boolean checkPortOpenConection(String comPort, int checkPort) throws Exception {
        boolean isSelectedPortValid = false;
        if (connected == true) {
            disconnect(REPORT_MESSAGE);
        }
        if (checkPort == YES) {
            isSelectedPortValid = isValid(comPort);
        }
        if (isSelectedPortValid == true) {
            connect(comPort);
            reportMessage(comPort + " Opened" + " At Baud Rate: " + baudRate + "\n");
            notifyProgress(10, "10 OpenConection(String, int) return isValid /CommConection M14");
        } else {
            JOptionPane.showMessageDialog(new JFrame(), "                       " + comPort + " is not valid \r\n"
                    + "             Please select a valid COM port", "Port Not Found",
                    JOptionPane.PLAIN_MESSAGE);
        }
        return isSelectedPortValid;
    }


    /*
     * Writes a String of bytes to the output stream of the port
     */
    public void write(String s) throws IOException {
        // getBytes uses the platform's default charset, and a port must be open because out is
        // null until connect succeeds.
        byte[] bytes = s.getBytes();
        out.write(bytes);
    }


    /*
     * Writes and array of bytes to the output stream of the port.  Does not
     * make any assumptions about byte content, and only sends the bytes as
     * raw data.
     */
    public void writeBytes(byte[] t) throws IOException{
        out.write(t);
    }

    /*
     * Attempt to read the currently available bytes and return them as a String
     */
    public String readString(int timeOut_Status) {
        // A count of -1 selects the read-until-empty branch.
        return readString(timeOut_Status, -1);
    }

    /*
     * Attempt to read bytes and return them as a String.
     * If numBytes is 1, a single byte is read; otherwise read until no more
     * data is available. This ensures data is not left in the buffer for the
     * next command to see.
     */
    public String readString(int timeOut_Status, int numBytes) {
        // Each value other than -1 is cast straight to char, so bytes become characters 0 to 255
        // without charset decoding; any numBytes other than 1 takes the loop branch.
        int value;


            StringBuilder sb = new StringBuilder();
            if (numBytes == 1) {
                try {
                    value = getIn().read();
                    if (value != -1) {
                        sb.append((char) value);
                    }
                } catch (IOException ex) {
                    Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // Reads until the first -1; after that -1 the loop sleeps 2 ms once and then
                    // exits, because its condition is checked after the sleep.
                    do {
                         value = getIn().read();
                        if (value != -1) {
                            sb.append((char) value);
                        } else {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (value != -1);

                } catch (IOException ex) {
                    // A read error is logged, and the characters collected so far are still
                    // returned.
                    Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            return sb.toString();

    }
    /*
     * Runs the command list of the selected target (MS1 or MS2/MS3) and then
     * changes the connection baud rate if requested
     */

    String program(int option, int baudToBe, int currentBaud, String nameCount) {
        // Returns null unless baudChange actually switches the rate after the command list has
        // run.
        String newBaudRate = null;

        // The Programer gets this instance as its connection and as the listener for its messages,
        // progress and status, which are passed on to this class's own listeners.
        Programer programmer = new Programer(this);
        programmer.addMessageListener(this);
        programmer.addProgressListener(this);
        programmer.addStatusMessageListener(this);
        this.option = option;
        if (option == MS1_TARGET) {
            List<Command> commands = CommandFactory.getMS1Commands(nameCount);
            programmer.process(commands);
            try {
                // Runs after the commands, so they are sent at the old rate and the port is
                // reopened at the new rate afterwards.
                newBaudRate = baudChange(baudToBe, currentBaud); //set when and if selection is avaliable
            } catch (Exception ex) {
                Logger.getLogger(CommConection.class.getName()).log(Level.SEVERE, null, ex);
            }
            option = NONE_SELECTED;
        }
        if (option == MS2_MS3_TARGET) {
            List<Command> commands = CommandFactory.getMS2MS3Commands(nameCount);
            programmer.process(commands);
            try {
                newBaudRate = baudChange(baudToBe, currentBaud); //set when and if selection is avaliable
            } catch (Exception ex) {
                Logger.getLogger(CommConection.class.getName()).log(Level.SEVERE, null, ex);
            }
            option = NONE_SELECTED;
        }
        // Detaches this instance once processing has finished, so the Programer's later events no
        // longer reach it.
        programmer.removeMessageListener(this);
        programmer.removeProgressListener(this);
        programmer.removeStatusMessageListener(this);
        return newBaudRate;
    }

    void programLoopCheck() {
        Programer programmer = new Programer(this);
        programmer.addMessageListener(this);
        programmer.addProgressListener(this);
        programmer.addStatusMessageListener(this);
        List<Command> commands = CommandFactory.programLoopCheck();
        programmer.process(commands);
        option = NONE_SELECTED;
        programmer.removeMessageListener(this);
        programmer.removeProgressListener(this);
        programmer.removeStatusMessageListener(this);
    }

    /**
     * Sends the discoverBaud command list; discoverBaud reads the result through foundBaud.
     */
    void testCommunication() {
        Programer programmer = new Programer(this);
        programmer.addMessageListener(this);
        programmer.addProgressListener(this);
        programmer.addStatusMessageListener(this);
        List<Command> commands = CommandFactory.discoverBaud();
        programmer.process(commands);
        option = NONE_SELECTED;
        programmer.removeMessageListener(this);
        programmer.removeProgressListener(this);
        programmer.removeStatusMessageListener(this);
    }

    /**
     * Sends the adapter-check command list; callers then read bt_aVerified.
     */
    void varify_BT_Adapter() {
        Programer programmer = new Programer(this);
        programmer.addMessageListener(this);
        programmer.addProgressListener(this);
        programmer.addStatusMessageListener(this);
        List<Command> commands = CommandFactory.varify_BT_Adapter();
        programmer.process(commands);
        option = NONE_SELECTED;
        programmer.removeMessageListener(this);
        programmer.removeProgressListener(this);
        programmer.removeStatusMessageListener(this);
    }

    /*
     * Attempt to read the settings from the connected board
     */
    void getSettings() {
        Programer programmer = new Programer(this);
        programmer.addMessageListener(this);
        programmer.addProgressListener(this);
        programmer.addStatusMessageListener(this);
        List<Command> commands = CommandFactory.getSettings();
        programmer.process(commands);
        option = NONE_SELECTED;
        programmer.removeMessageListener(this);
        programmer.removeProgressListener(this);
        programmer.removeStatusMessageListener(this);
    }

    /*
     * Attempt to change the baud rates of the ZC or MS1 to the baud specified
     */
    String baudChange(int baudToBe, int currentBaud) throws Exception {
        // For example, baudToBe MS1 with currentBaud MS2_MS3 closes the port, reopens comPort at
        // 9600 and returns "9600 MS1"; when the current and target values match, or baudToBe is
        // RUN_IN_LOOP or has no branch, nothing changes and null is returned.
        String newBaudRate = null;
        if (baudToBe != RUN_IN_LOOP) {
            if (baudToBe == MS1) {

                if (currentBaud != MS1) {
                    disconnect(REPORT_MESSAGE);
                    setBaudRate(9600);
                    newBaudRate = "9600 MS1";
                    openConection(comPort, REPORT_MESSAGE);
                    baudToBe = NONE_SELECTED;

                }
            }
            if (baudToBe == MS2_MS3) {
                if (currentBaud != MS2_MS3) {
                    disconnect(REPORT_MESSAGE);
                    setBaudRate(115200);
                    newBaudRate = "115200 MS2 / MS3";
                    openConection(comPort, REPORT_MESSAGE);
                    baudToBe = NONE_SELECTED;
                }
        }
        }
        return newBaudRate;
    }

    public String getComPort() {
        return comPort;
    }

    public JsscInputStream getIn() {
        return in;
    }

    public JsscOutputStream getOut() {
        return out;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public boolean isFoundBaud() {
        return foundBaud;
    }

    public void setFoundBaud(boolean foundBaud) {
        this.foundBaud = foundBaud;
    }

    //---- MESSAGE LISTNER ---AND ---REPORT MESSAGE
    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    @Override
    public void reportMessage(String er) {
        // Listeners are called in the order they were added, and one added twice is called twice.
        for (MessageListener listener : messageListeners) {
            listener.reportMessage(er);
        }
    }

    //---COM/BAUD PORT LISTNER
    public void addComPortListener(ComPortListener listener) {
        comListener.add(listener);
    }

    public void removeComPortListener(ComPortListener listener) {
        comListener.remove(listener);
    }

    private void notifyComPortSet(String comPort) {
        for (ComPortListener listener : comListener) {
            listener.reportComPort(comPort);
        }
    }

    public void addBaudRateListener(ComPortListener listener) {
        baudListener.add(listener);
    }

    public void removeBaudRateListener(ComPortListener listener) {
        baudListener.remove(listener);
    }

    private void notifyBaudRateSet(String baudRate) {
        for (ComPortListener listener : baudListener) {
            listener.reportBaudRate(baudRate);
        }
    }
        //----PROGRESS LISNER

    public void addProgressListener(ProgressListener listener) {
        progressListener.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListener.remove(listener);
    }

    /**
     * Handles progress coming from Programer and also sends this class's own progress to its
     * listeners.
     */
    @Override
    public void notifyProgress(int returnProgress, String progressLog) {
        for (ProgressListener listener : progressListener) {
            listener.notifyProgress(returnProgress, progressLog);
        }
    }

      //----STATUS Lisner
    public void addStatusMessageListener(StatusMessageListener listener) {
        statusMessageListener.add(listener);
    }

    public void removeStatusMessageListener(StatusMessageListener listener) {
        statusMessageListener.remove(listener);
    }

    @Override
    public void reportStatus(String status, int reportType) {
        for (StatusMessageListener listener : statusMessageListener) {
            listener.reportStatus(status, reportType);
        }
    }

}
