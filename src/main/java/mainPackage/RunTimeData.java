/*
 * Holds the shared state of a serial link to a Bluetooth adapter and answers single-letter
 * commands that arrive on it. connectToBluetooth and tsCommunicationsTest each start a worker
 * thread. That thread resets the CommConection, checks the port (and, for connectToBluetooth, the
 * adapter and baud through connectionChooser), then enters continousReadMethod.
 * continousReadMethod reads one string at a time and passes it to communication, which writes a
 * fixed reply for "Q", "S", "r" and "a". Fields such as portIsValid, discoveredBaud,
 * reportConnected and setOnce are written by the worker thread and can be read by callers.
 * Progress, status and message text go to registered listener lists. setCommConection must be
 * called before any method that uses getCommConection, and buildByteString fills the reply
 * buffers.
 */
package mainPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RunTimeData {
    //listeners
    List<MessageListener> messageListeners;
    /**
     * Both this list and baudListener hold ComPortListener; notifyComPortSet calls reportComPort
     * on this one and notifyBaudRateSet calls reportBaudRate on the other.
     */
    List<ComPortListener> comListener;
    List<ComPortListener> baudListener;
    List<ProgressListener> progressListener;
    List<StatusMessageListener> statusMessageListener;

    CommConection commConection;
    /**
     * Gates both the outer read loop and the inner "a" loop; it starts false, so no reading
     * happens until it is set true.
     */
    boolean continousRead = false;
    /**
     * True only while communication is inside its "a" loop; together with reportConnected it
     * decides whether continousReadMethod dispatches a read to communication.
     */
    private boolean streamingData = false;
    /**
     * Set true after the "S" reply and cleared when an F, S or Q breaks the "a" loop.
     */
    boolean reportConnected = false;
    // detect whether the bluetooth adapter is connected
    public boolean connected_ToBT_adapter = false;
    // trigger a response for last command
    public boolean firstTimeThrough = false;

    public String conectionFound = "";
    public String inString = null;
    public String inStringEvaluation = null; // initiate switch case for red character
    public String loopTrigger = ""; // determine start and stop of stream
    public String REPORT_CONNECTED = "";
    public boolean startLoop = false;
    //  receive baud rate/comPort selected on BT_Tester_UI
    public int baudRate = 0;
    public String comPort = null;
    public String stringList = null;
    //  instructs loop for correct response
    public int responseSelector = 0;
    // response to r read
    byte send_tpsData[] = new byte[5];
    /**
     * Reply to every "a"; buildByteString sets only index 0, so index 1 stays 0.
     */
    byte outputChannelResponse[] = new byte[2];

    //variables to send status and progress messages to UI listeners
    public static int ADD_8_PERC = 8;

    /**
     * reportType codes passed to reportStatus; the echoes of received strings use 0 instead.
     */
    private static int NORMAL_REPORT = 1;
    private static int REPORT_CONECTION = 2;


    public boolean portIsValid = false;

    //reportStatus Constants
    public static int STATUS_REPORT_OFF = 0;
    public static int STATUS_REPORT_ON = 1;

    // baud rate found while connecting the BT adapter
    public String discoveredBaud = "";

    private static int REPORT_MESSAGE = 1;
    private static int NO_REPORT = 2;

    /**
     * Counter used by communication: it goes 0 to 1 on entry (setting firstTimeThrough), the "a"
     * case sets it to 2 after the one-time connected report, and it is reset to 0 when the link
     * drops or reportConnected is false.
     */
    public int setOnce = 0;

    /**
     * commConection is left null here, so setCommConection has to run before any method that calls
     * getCommConection.
     */
    public RunTimeData(){
        messageListeners  = new ArrayList<>();
        comListener = new ArrayList<>();
        baudListener =  new ArrayList<>();
        progressListener = new ArrayList<>();
        statusMessageListener = new ArrayList<>();
    }

    /**
     * Picks a path from whether each argument equals "Detect": manual port and baud, port search
     * with a fixed baud, fixed port with baud search, or search for both. The bt_aVerified check
     * in the middle runs for every combination, so in the last two cases it reads whatever state
     * an earlier run left.
     */
    public void connectionChooser(String selectComm, String c_baud){
        if((!selectComm.equals("Detect")) && (!c_baud.equals("Detect"))){   //Manually MainGUI
            notifyProgress(0," Option 4 " + selectComm + " " + c_baud + " /Main_GUI M??");
            try {
                // Any exception from the port check counts as an invalid port rather than stopping
                // the chooser.
                portIsValid = getCommConection().checkPortOpenConection(selectComm,1);
            } catch (Exception ex) {
                Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                portIsValid = false;
            }
            notifyProgress(5,"5 COM Port set manually " + selectComm + " portIsValid: " + portIsValid + " /Main_GUI M??");
            notifyProgress(10,"10 Baud set manually " + c_baud +" /Main_GUI M??");

            //PortIsValid, verifyBtAdapter
            if(portIsValid && !c_baud.equals("Detect")){
                getCommConection().varify_BT_Adapter();
            }
        }
        if(selectComm.equals("Detect") && !c_baud.equals("Detect")){  //CommPort Detection started
            notifyProgress(0," Option 3  " + selectComm + " " + c_baud + " /Main_GUI M??");
            notifyProgress(10,"10 Baud set manually " + c_baud +" /Main_GUI M??");

            // Searches ports using the baud already stored in the CommConection, which
            // connectToBluetooth sets from baudRate just before calling here.
            portIsValid = getCommConection().discoverPort(getCommConection().getBaudRate());
            if(portIsValid) {  //Set if autodetect is valid
                getCommConection().varify_BT_Adapter();
            }
        }
        if(getCommConection().bt_aVerified){
            notifyProgress(42,"42 Manually Set Baud Rate Checked out /Main_GUI M??");
            notifyProgress(10,"10 BT Adapter Verified /Main_GUI M??");
            // The manually chosen baud text becomes discoveredBaud; connectToBluetooth later
            // requires it to contain "00", which "9600" and "115200" both do.
            discoveredBaud = c_baud;
        }
        if((!selectComm.equals("Detect")) && c_baud.equals("Detect")){    //ConectionDetectBaud
            notifyProgress(0," Option 2  " + selectComm + " " + c_baud + " /Main_GUI M??");
            try {
                portIsValid = getCommConection().isValid(selectComm);
                notifyProgress(5,"5 COM Port set manually " + selectComm + " portIsValid: " + portIsValid + " /Main_GUI M??");
            } catch (InterruptedException ex) {
                Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
            }

            if(portIsValid){
                try {
                    notifyProgress(10,"10 " + selectComm + " Passed Test isValidPort: " + portIsValid
                            +" /Main_GUI M??");
                    // The string returned by the baud search is stored as discoveredBaud. If the
                    // call throws, discoveredBaud keeps its previous value.
                    discoveredBaud = getCommConection().discoverBaud(STATUS_REPORT_ON,1);
                } catch (Exception ex) {
                    Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        if(selectComm.equals("Detect") && c_baud.equals("Detect")){  //ConnectionCommpathAutoDetect started
            notifyProgress(0," Option 1  " + selectComm + " " + c_baud + " /Main_GUI M??");
            reportMessage("Detecting ComPort");
            // The port counts as valid only when the returned text contains "00", the same test
            // connectToBluetooth applies to discoveredBaud.
            discoveredBaud  = getCommConection().discoverPort();
            if(discoveredBaud.contains("00") ){
                portIsValid = true;
            }
        }
    }

    /**
     * Closes the port, then sets the baud by substring: "115200" matches only the second test and
     * "9600" only the first. Any other text leaves the stored baud unchanged. Unlike
     * connectToBluetooth, it skips adapter verification.
     */
    public void tsCommunicationsTest( final String selectComm, final String c_baud, final boolean ecuSimulator){
        //close the port before setting the baud rate
        getCommConection().disconnect(REPORT_MESSAGE);
        if(c_baud.contains("9600")){
            getCommConection().setBaudRate(9600);
        }
        if(c_baud.contains("115200")){
            getCommConection().setBaudRate(115200);
        }
        try{
            // The port check and read loop run on a new thread, so the caller returns at once. The
            // surrounding catch only covers creating and starting the thread, not failures inside
            // run.
            Thread t = new Thread() {
                @Override
                @SuppressWarnings("empty-statement")
                public void run() {
                    try {
                        portIsValid = getCommConection().checkPortOpenConection(selectComm,1);
                    } catch (Exception ex) {
                        Logger.getLogger(RunTimeData.class.getName()).log(Level.SEVERE, null, ex);
                        portIsValid = false;
                    }
                    if(portIsValid){  //Set if manually selected is valid
                        notifyProgress(67,"67 " + selectComm + " Passed Test isValidPort: " + portIsValid
                                +" /RunTimeDate M??");
                        // Blocks this worker thread for as long as continousRead stays true.
                        continousReadMethod(ecuSimulator);
                    }else{
                        reportStatus("COM port not valid please select valid port", NORMAL_REPORT);
                        resetVariables(false);
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            Logger.getLogger(Simple_GUI.class.getName()).log(Level.SEVERE, null, ex);
            discoveredBaud ="";
            this.reportStatus("Start communications failed", NORMAL_REPORT);
        }
    }

    /**
     * vailPort only chooses the status text: false reports "Port_Faild" and true reports
     * "BTA_Faild". In both cases the found-baud flag, the port and adapter verification are reset.
     */
    private void resetVariables(boolean vailPort){
        notifyProgress(-100,"Clear Progress /RunTimeData");   //clear progress for next steps
        getCommConection().setFoundBaud(false);          //set baud rate to false
        getCommConection().disconnect(REPORT_MESSAGE);    //reset the port
        getCommConection().bt_aVerified = false;         //reset bt adapter is found

        if(!vailPort){   //if port is not valid don't show BTA_message
            reportStatus("Port_Faild", REPORT_CONECTION);
        }else{
            reportStatus("BTA_Faild", REPORT_CONECTION);
        }
        notifyProgress(-77,"Program Finished");  //Set progress for program finished
    }

     /**
      * Returns the current value of connected_ToBT_adapter immediately, without waiting for the
      * worker thread; the outcome reaches the UI through the status and progress listeners.
      */
     boolean connectToBluetooth(final String comDetectStatus, final String c_baud, final boolean ecuSimulator){
        try{
            Thread t = new Thread() {
                @Override
                @SuppressWarnings("empty-statement")
                public void run(){
                        getCommConection().disconnect(REPORT_MESSAGE);
                        // The UI-selected baudRate is applied before connectionChooser so that a
                        // port search reads it back through getBaudRate.
                        getCommConection().setBaudRate(baudRate);
                        connectionChooser(comDetectStatus, c_baud);
                        //start the serial port if the COM port is selected
                        if(portIsValid){
                            if(getCommConection().bt_aVerified){  // do this if the bluetooth adapter answers
                                //check if we can receive baudRate
                                if(discoveredBaud.contains("00")){  //Send continues Read data
                                    reportStatus("BTA_Conected", REPORT_CONECTION);
                                    continousReadMethod(ecuSimulator);
                                }else {  //Shows Error BTA_Faild
                                    reportStatus("Bluetooth Adapter Not Found Please Check Power and Conections", NORMAL_REPORT);
                                    resetVariables(true);
                                }
                            }else{  //bluetooth adapter was not verified
                                reportStatus("Bluetooth adapter could not be verified", NORMAL_REPORT);
                                resetVariables(true);
                            }
                        }else{
                            reportStatus("COM port not valid please select valid port", NORMAL_REPORT);
                            resetVariables(false);
                        }

                }
            };
            t.start();
        } catch (Exception ex) {
            Logger.getLogger(Simple_GUI.class.getName()).log(Level.SEVERE, null, ex);
            discoveredBaud = "";
        }
    return connected_ToBT_adapter;
 }

    // prepare to read the data stream
    private void continousReadMethod(boolean ecuSimulator){
        /*the boolean continousRead keeps the loop reading until it is turned off.
        The mode selected doesn't matter for this method      */
        while (continousRead){
            // read changing amount of characters from inputStream
            inString = getCommConection().readString(1,1);
            // set inStringEvaluation to inString for evaluation in switch statement
            inStringEvaluation = inString;
            // report changing strings
            reportStatus(inStringEvaluation, 0);
            // allow access to command string at tuner connect
            // allow switch case to send data if broken from eval on TS firmware signature
            if(!reportConnected || !streamingData){
                communication(ecuSimulator);
            }
        }
    }

// automatically responds to serial stream coming on and off
    public void communication(boolean ecuSimulator){

        // Runs until setOnce reaches 1; from 0 that is a single pass that marks this as the first
        // command after a reset.
        while(setOnce<1){firstTimeThrough = true; setOnce++;}

        switch (inStringEvaluation){

            case "Q":
                this.reportStatus("Start of Interagation"+inStringEvaluation + "\n", 0);
                notifyProgress(ADD_8_PERC,"8 Responding To Q /RunTimeData");
                try {
                    getCommConection().write("BT Tester");
                    try{
                     Thread.sleep(1);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(RunTimeData.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case "S":
                this.reportStatus("Sending Firmware Signature: Bluetooth Testing " + 
                        "\n", 0); 
                try{
                    getCommConection().write("Bluetooth Testing ");
                    notifyProgress(ADD_8_PERC,"8 Responding To S /RunTimeData");
                    //  stop signature evaluation string from reaching TS.  TS fails window errors. 
                    reportConnected = true;
                } catch (IOException ex) {
                    Logger.getLogger(RunTimeData.class.getName()).log(Level.SEVERE, null, ex);
                }
                try{Thread.sleep(1);}catch(InterruptedException e){e.printStackTrace();}
                break;

            case "r":
            // return the read test data
                notifyProgress(ADD_8_PERC,"8 Responding To r /RunTimeData");
                try {
                    getCommConection().writeBytes(send_tpsData);
                    try{
                    Thread.sleep(1);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(RunTimeData.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            case "a":
            // my info process and return data while stream is on
                if(firstTimeThrough && setOnce == 1){
                    notifyProgress(10,"10 Responding to last Command /RunTimeData");
                    if(ecuSimulator){ 
                        reportStatus("Connected to TunerStudio", 0);
                    }else{
                    reportStatus("Bluetooth Adapter Connected", 0);                          
                    }
                    notifyProgress(-77,"Program Finished");
                    setOnce = 2;
                }
                // only return data once after each a
                try {
                    // Answers the "a" that selected this case; the loop below answers each later
                    // one.
                    getCommConection().writeBytes(outputChannelResponse);
                } catch (IOException ex) {
                    Logger.getLogger(RunTimeData.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Reads the stream directly instead of returning to continousReadMethod. contains
                // is used, so a read such as "aa" still gets a single reply. The loop ends when an
                // F, S or Q appears or continousRead turns false.
                while (inStringEvaluation.equals("a") && continousRead){
                    // set stream running
                    this.setStreamingData(true);
                    // read through a
                    inString = getCommConection().readString(1,1);
                    if(inString.contains("a")){
                        // if a set last command position to a
                        inStringEvaluation = inString;
                        try {
                            getCommConection().writeBytes(outputChannelResponse);
                        } catch (IOException ex) {
                            Logger.getLogger(RunTimeData.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // A read such as "aS" first gets an "a" reply above and then ends streaming
                    // here. Clearing these flags lets the next handshake run from the start.
                    if(inString.contains("F") || inString.contains("S") || inString.contains("Q")){
                        //set the new stream command
                        inStringEvaluation = inString;
                        // broke the a loop at new command
                        //ready for another BT_Connection on TS
                        reportConnected = false;
                        setStreamingData(false);
                        firstTimeThrough = false;
                        break;
                    }
                }
                setStreamingData(false);
                break;
            default:
                break;
        }
        // The one-time counter is kept only while the link is up and reportConnected is true, so
        // after an "S" reply the connected report is not repeated.
        if(!this.getCommConection().connected || !reportConnected){
           setOnce = 0;
       }
    }

    /**
     * Fixed test values; call this before "r" or "a" replies, otherwise they send zeros.
     */
    public void buildByteString(){
        send_tpsData[0]                 = 0; //current time 16 bits
        send_tpsData[1]                 = 0; //current time 16 bits
        send_tpsData[2]                 = 5; //TPS 8 bits Example 3%
        send_tpsData[3]                 = 0; //PW 16 bits
        send_tpsData[4]                 = 1; //PW RPMs

        outputChannelResponse[0]        = (byte)'g';
    }

    public boolean isStreamingData() {
        return streamingData;
    }

    public void setStreamingData(boolean streamingData) {
        this.streamingData = streamingData;
    }

    public CommConection getCommConection() {
        return commConection;
    }

    public void setCommConection(CommConection commConection) {
        this.commConection = commConection;
    }

    //manage listeners
    public void addMessageListener(MessageListener ml){
        messageListeners.add(ml);
    }

    public void removeMessageListener(MessageListener ml){
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once.
        messageListeners.remove(ml);
    }

    /**
     * Listeners run in registration order on the calling thread, which may be one of the worker
     * threads above.
     */
    public void reportMessage(String er){
        //pass message to listeners
        for (MessageListener ml : messageListeners) {
            ml.reportMessage(er);
        }
    }

    public void addComPortListener(ComPortListener cl){
        comListener.add(cl);
    }
    public void removeComPortListener(ComPortListener cl){
        comListener.remove(cl);
    }
    public void addBaudRateListener(ComPortListener cl){
        baudListener.add(cl);
    }
    public void removeBaudRateListener(ComPortListener cl){
        baudListener.remove(cl);
    }

    private void notifyComPortSet(String comPort){
        //notify comListener
        for (ComPortListener cl : comListener) {
            cl.reportComPort(comPort);
        }
    }

    private void notifyBaudRateSet(String baudRate){
        //notify baudListener
        for (ComPortListener cl : baudListener) {
            cl.reportBaudRate(baudRate); }
    }

    public void addProgressListener(ProgressListener pl){
        progressListener.add(pl);
    }
    public void removeProgressListener(ProgressListener pl){
        progressListener.remove(pl);
    }

    /**
     * Negative values such as -100 and -77 are sent by resetVariables and the "a" case alongside
     * the "Clear Progress" and "Program Finished" texts.
     */
    public void notifyProgress(int returnProgress, String progressLog){
        //notify progressListener
        for (ProgressListener pl  : progressListener) {
            pl.notifyProgress(returnProgress,progressLog);
        }
    }

    public void addStatusMessageListener(StatusMessageListener sl){
        statusMessageListener.add(sl);
    }
    public void removeStatusMessageListener(StatusMessageListener sl){
        statusMessageListener.remove(sl);
    }

    /**
     * Adding or removing a status listener from inside a callback makes this ArrayList iteration
     * throw ConcurrentModificationException.
     */
    public void reportStatus(String status, int reportType){
        //notify statusMessageListener
        for (StatusMessageListener sl  : statusMessageListener) {
            sl.reportStatus(status,reportType);
        }
    }
}
