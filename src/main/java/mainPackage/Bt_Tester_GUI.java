/*
 * Runs a Swing window that walks the user through testing a Bluetooth serial adapter. The window
 * holds a card deck of an intro and six instruction pages stepped with Back and Next, plus COM
 * port and baud boxes, Start and Stop buttons, a progress bar and a status line. Reaching the
 * fifth instruction page unzips a bundled project beside the project named by lastProjectPath in
 * the home-folder tsUser.properties, points that file at it, and launches TunerStudio; closing the
 * window writes the earlier path back and exits. setCommConection must be called before the port
 * box or Stop is used. The callbacks reportComPort, reportBaudRate, notifyProgress and
 * reportStatus feed connection results into the controls, while page_count, progressInput and
 * lastProjectNameStorage carry state between handlers.
 */
package mainPackage;

import com.solveVan.util.ZipUtil;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;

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

public class Bt_Tester_GUI extends RunTimeData implements ComPortListener, ProgressListener, StatusMessageListener {

    /**
     * Only reached through getRunTimeData and setRunTimeData; nothing else in this class reads it.
     */
    private RunTimeData runTimeData;
    /**
     * Supplied through setCommConection; the port box listener and both Stop branches call into
     * it, so it must be set before either is used.
     */
    private CommConection commConection;

    /**
     * Turned on and off by the "hf PrintProgressLog" and "hf off" entries; when true, the "Program
     * Finished" report in notifyProgress writes the accumulated log to disk.
     */
    public boolean logProgressD = false;
    
    /**
     * Static, so every instance shares one frame; the constructor renames it and showBT_GUI fills
     * and shows it.
     */
    public static JFrame btFrame = new JFrame("Testing Bluetooth Communication");
    //MAIN PANELS
    public JPanel mainPanel = new JPanel();
    public JPanel topPanel = new JPanel();
    public JPanel buttonPanel = new JPanel();
    public JPanel instructionPanel = new JPanel();
    /**
     * Left null by the field initializers and built with a CardLayout inside the task queued by
     * showBT_GUI, so postGuideText only works once that task has run.
     */
    public JPanel instructionPanel_1 ;
    public JPanel instructionPanel_1Border = new JPanel();
    public JPanel instructionPanel_2 = new JPanel();
    public JPanel connectionStatus = new JPanel();
    public JPanel bottomPanel = new JPanel();
    public JPanel bottomPanel_1 = new JPanel();
    public JPanel bottomPanel_2 = new JPanel();
    public JPanel bottomPanel_3 = new JPanel();
    //SUB PANELS
    public JPanel conectionPanel = new JPanel();
    public JPanel selectComPanel = new JPanel();
    public JPanel selectBaudPanel = new JPanel();
    public JPanel dataStream_B_Panel = new JPanel();
    
    //PROGRESS JPANELS
    public JPanel conectionStatusP = new JPanel();
    JLabel statusUpdate = new JLabel();
    //INSTRUCTION PANELS
    public JPanel setupGuide = new JPanel();

    public JPanel setupGuide_1 = new JPanel();
    public JPanel setupGuide_2 = new JPanel();
    public JPanel setupGuide_3 = new JPanel();
    public JPanel setupGuide_4 = new JPanel();
    public JPanel setupGuide_5 = new JPanel();
    public JPanel setupGuide_6 = new JPanel();
    public JPanel setupGuide_7 = new JPanel();
    //PROGRAM PAGES FOR SETUP GUIDE
    static final String SETUP_GUIDE_P1 = "P1";
    static final String SETUP_GUIDE_P2 = "P2";
    static final String SETUP_GUIDE_P3 = "P3";
    static final String SETUP_GUIDE_P4 = "P4";
    static final String SETUP_GUIDE_P5 = "P5";
    static final String SETUP_GUIDE_P6 = "P6";
    static final String SETUP_GUIDE_P7 = "P7";
    //PAGE NUM HOLDERS AND PROGRESS BAR INTEGER
    String page_holder = SETUP_GUIDE_P1;
    int page_count = 0;
    /**
     * Running sum of the increments passed to notifyProgress, mirrored into the 0 to 100 progress
     * bar; Start, Stop and failure reports zero it.
     */
    int progressInput = 0;
    //INSTRUCTION FIELDS
    public JLabel statusLabel = new JLabel();
    public String statusLabel_V = null;
    public JComboBox setBaud_to = null;

    public JLabel instructionText = new JLabel();
    public JLabel instructionText1 = new JLabel();
    public JLabel setupInstructions = new JLabel();
//USER INPUT , OUTPUT FIELDS
    public JComboBox selectComm = new JComboBox();
    public JProgressBar programProgress = new JProgressBar();
    public JTextArea inField = new JTextArea();

    public JScrollPane scrollPanel_in = new JScrollPane();
//BUTTONS
    public JButton startDataStream;
    public JButton stopDataStream;

    public int option =0;//Default Setting
    public int baudToBe = 0;//Default Setting
    public static int MS1_TARGET  = 1 ;
    public static int MS2_MS3_TARGET = 2 ;
    public static int MS1  = 2 ;
    public static int MS2_MS3 = 3;
    //PROCESS HANDLER MESSAGES
    public static int NORMAL_REPORT = 0;
    //LAST PROJECT NAME
    public int conectionMade = 0;
    /**
     * Holds the lastProjectPath value that setLastProject replaced, so the close handler can write
     * it back; while empty, restoreLastProject does nothing.
     */
    public String lastProjectNameStorage = "";

    /**
     * Log text built by notifyProgress, one message line and one running-total line per report;
     * nothing in this class resets it, so it grows across runs.
     */
    public String progressLogStorage = "";

    /**
     * Handle of the TunerStudio process started by openTunerStudio; stays null when no executable
     * was found or the launch failed.
     */
    public Process process = null;
    
//PROJECT LAYOUT

    JButton back = new JButton("Back");
    JButton next = new JButton("Next");
    /**
     * Passed to commConection.disconnect by Stop. NO_REPORT marks a reportStatus call whose text
     * is an event key rather than a message.
     */
    private static int REPORT_CLOSED = 1;
    private static int NO_REPORT = 2;
    /**
     * Switched by the hidden "hf ecu sim" and "hf off" entries; it makes Start run
     * tsCommunicationsTest, makes Stop keep the box selections, and skips the project restore on
     * close.
     */
    private boolean ecuSimulator = false;
    private int stopPressCount = 0;
    
    /**
     * Names the shared frame, then queues the window build; the constructor returns before any
     * component exists.
     */
    public Bt_Tester_GUI(String name){
        this.btFrame.setName(name);
        this.showBT_GUI();
              
    }
    
    public void showBT_GUI(){
    
         // All component creation and wiring happens in this task on the Swing event thread, so
         // none of the panels, boxes or buttons set up here are usable until it runs.
         EventQueue.invokeLater(new Runnable() {

            public void run() {
                btFrame.addWindowListener(new MyWindowListener());//add listener
                btFrame.setPreferredSize(new Dimension(600, 450));
                mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
                topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.Y_AXIS));
                buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
                bottomPanel_1.setLayout(new BoxLayout(bottomPanel_1,BoxLayout.Y_AXIS));
                instructionPanel.setLayout(new BoxLayout(instructionPanel,BoxLayout.Y_AXIS));
                instructionPanel_1Border.setLayout(new BoxLayout(instructionPanel_1Border,BoxLayout.Y_AXIS));
                connectionStatus.setLayout(new BoxLayout(connectionStatus,BoxLayout.Y_AXIS));
                buttonPanel.add(Box.createRigidArea(new Dimension(0,10)));
                buttonPanel.add(Box.createRigidArea(new Dimension(125,0)));
                buttonPanel.add(Box.createHorizontalGlue());
                JLabel baudLable = new JLabel("Baud Rate: ");
                String[] setBaud_option = { "Detect", "9600 MS1", "115200 MS2 / MS3"};
                setBaud_to = new JComboBox(setBaud_option);
                // Only the two fixed rates change the inherited baudRate; choosing "Detect" leaves
                // whatever value was set before.
                setBaud_to.addActionListener ( new ActionListener () {
                public void actionPerformed( ActionEvent e ) {
                if (setBaud_to.getSelectedItem().equals("9600 MS1"))
                    baudRate = 9600;
                if (setBaud_to.getSelectedItem().equals("115200 MS2 / MS3"))
                    baudRate = 115200;

                }

                } );
                JLabel comLable = new JLabel("Com Port: ");
                String[] comOptions = { "Detect","COM1", "COM2"
                                      , "COM3", "COM4"
                                      , "COM5" ,
                                      "COM6","COM7","COM8","COM9","COM10",
                                      "COM11","COM12","COM13","COM14","COM15","COM16",
                                      "COM17","COM18","COM19","COM20","COM21"};
                selectComm = new JComboBox(comOptions);
                selectComm.setPreferredSize( new Dimension( 125, 25 ) );
                // Setting the selection from code, as reportComPort and Stop do, also fires this
                // listener, so the connection's port follows every change of the box, "Detect"
                // included.
                selectComm.addActionListener ( new ActionListener () {
                    public void actionPerformed( ActionEvent e ) {
                        String comPort = (String)selectComm.getSelectedItem();
                        commConection.setComPort(comPort);
                    }

                } );
                // Editable, so any port name can be typed in; the same typed text also carries the
                // hidden "hf" commands read by hiddenFeatrues.
                selectComm.setEditable( true );
                back.setPreferredSize( new Dimension( 100, 25 ) );
                back.addActionListener( new BackButtonListener() );
                // Back starts disabled on the intro card; Next enables it once page 2 is reached.
                back.setEnabled(false);
                next.setPreferredSize( new Dimension( 100, 25 ) );
                next.addActionListener( new NextButtonListener() );
                ////////////////////////////////////////////////////////////////
                //INSTRUCTIONS INCLUDE BUTTONS AS STARTING POINT
                ////////////////////////////////////////////////////////////////
                JLabel intro = new JLabel("Please read and follow the instructions in this setup up guide to test your Bluetooth adapter.");
                JLabel setupG_text_A1 = new JLabel("1. Now that your adapter has been programmed and is ready to communicate with your ECU");
                JLabel setupG_text_A2 = new JLabel("you need to pair your adapter with a Bluetooth enabled laptop to complete this test.");
                JLabel setupG_text_B1 = new JLabel("2. Please locate and open the dialog used to add / pair additional Bluetooth devices to your PC.");
                JLabel setupG_text_B2 = new JLabel("   Next make sure the Bluetooth adapter is powered on and connected to your USB to serial");
                JLabel setupG_text_B3 = new JLabel("   adapter and follow the pairing instruction for your PC using the pair code 1234.");
                JLabel setupG_text_C1 = new JLabel("3. After the pairing process is complete you will need to find the two virtual COM ports that");
                JLabel setupG_text_C2 = new JLabel("      your PC should have created and assigned to Your SolveVan Bluetooth adapter.");
                JLabel setupG_text_C3 = new JLabel(" There will be an incoming port and an outgoing port. You need the outgoing COM");
                JLabel setupG_text_C4 = new JLabel("Port number. To find the assigned ports you will need to navigate to your PC,s");
                JLabel setupG_text_C5 = new JLabel("Bluetooth adapter settings and look for a tab where the COM ports may be listed.");
                JLabel setupG_text_D1 = new JLabel("4. Make sure that the gray switch on the Bluetooth adapter is in the position closest to the");
                JLabel setupG_text_D2 = new JLabel(" DB9 connector then click the START button below. Now that the outgoing COM port has");
                JLabel setupG_text_D3 = new JLabel("been identified it will need set in TunerStudio. Click next to start TunerStudio");
                JLabel setupG_text_D4 = new JLabel("and set the COM port and baud rate in the communication settings dialog.");
                JLabel setupG_text_E1 = new JLabel("5.Once TunerStudio has loaded click on open last project, it should be named");
                JLabel setupG_text_E2 = new JLabel("Bluetooth_Adapter_Project. Once the project loads go to the “Communications”");
                JLabel setupG_text_E3 = new JLabel("drop down menu and click on “Settings” now select the ougoing COM port ");
                JLabel setupG_text_E4 = new JLabel("and baud rate for your ECU and click accept.");
                JLabel setupG_text_F1 = new JLabel("6. If everything is set correctly TunerStudio will go online and");
                JLabel setupG_text_F2 = new JLabel("you will see a reading on the Run Time Data Rate gauge");
                JLabel setupG_text_F3 = new JLabel("");
                
                // Tall spacer pushing the single intro line down toward the middle of the first
                // card.
                setupGuide.add(Box.createRigidArea(new Dimension(0,125)));
                setupGuide.add(intro);
                ////////////////////////////////////////////////////////////////
                //PAGE 1
                ////////////////////////////////////////////////////////////////
                setupGuide_1.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_1.add(setupG_text_A1);
                setupGuide_1.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_1.add(setupG_text_A2);
                ////////////////////////////////////////////////////////////////
                //PAGE 2
                ////////////////////////////////////////////////////////////////
                setupGuide_2.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_2.add(setupG_text_B1);
                setupGuide_2.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_2.add(setupG_text_B2);
                setupGuide_2.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_2.add(setupG_text_B3);
                ////////////////////////////////////////////////////////////////
                //PAGE 3
                ////////////////////////////////////////////////////////////////
                setupGuide_3.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_3.add(setupG_text_C1); 
                setupGuide_3.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_3.add(setupG_text_C2);
                setupGuide_3.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_3.add(setupG_text_C3);
                setupGuide_3.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_3.add(setupG_text_C4);
                setupGuide_3.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_3.add(setupG_text_C5);
                ////////////////////////////////////////////////////////////////
                //PAGE 4
                ////////////////////////////////////////////////////////////////
                setupGuide_4.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_4.add(setupG_text_D1); 
                setupGuide_4.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_4.add(setupG_text_D2);
                setupGuide_4.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_4.add(setupG_text_D3);
                setupGuide_4.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_4.add(setupG_text_D4);
                ////////////////////////////////////////////////////////////////
                //PAGE 5
                ////////////////////////////////////////////////////////////////
                setupGuide_5.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_5.add(setupG_text_E1); 
                setupGuide_5.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_5.add(setupG_text_E2);
                setupGuide_5.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_5.add(setupG_text_E3);
                setupGuide_5.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_5.add(setupG_text_E4);
                ////////////////////////////////////////////////////////////////
                //PAGE 6
                ////////////////////////////////////////////////////////////////
                setupGuide_6.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_6.add(setupG_text_F1); 
                setupGuide_6.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_6.add(setupG_text_F2);
                setupGuide_6.add(Box.createRigidArea(new Dimension(0,20)));
                setupGuide_6.add(setupG_text_F3);

                //ADD INSTRUCTION PAGES TO INSTRUCTION PANEL
                instructionPanel_1 = new JPanel(new CardLayout());
                instructionPanel_1.add(setupGuide,SETUP_GUIDE_P1);
                instructionPanel_1.add(setupGuide_1,SETUP_GUIDE_P2);
                instructionPanel_1.add(setupGuide_2,SETUP_GUIDE_P3);
                instructionPanel_1.add(setupGuide_3,SETUP_GUIDE_P4);
                instructionPanel_1.add(setupGuide_4,SETUP_GUIDE_P5);
                instructionPanel_1.add(setupGuide_5,SETUP_GUIDE_P6);
                instructionPanel_1.add(setupGuide_6,SETUP_GUIDE_P7);
                //SET BORDER FOR PAGES AND BUTTON PANEL AND ADD THEM TO INSTRUCTION PANEL
                instructionPanel_1Border.setBorder(BorderFactory.createTitledBorder("Setup Guide 1-6"));
                instructionPanel_1Border.add(instructionPanel_1);
                instructionPanel_1Border.add(instructionPanel_2);
                instructionPanel_1Border.setSize(500, 250);
                
                //PAGE NAVIGATION BUTTONS
                instructionPanel_2.add(back);
                instructionPanel_2.add(Box.createRigidArea(new Dimension(20,0)));
                instructionPanel_2.add(next);
                //ADD PAGES AND BUTTON PANEL TOGEATHER
                instructionPanel.add(instructionPanel_1Border);
                instructionPanel.add(Box.createHorizontalGlue());
                ////////////////////////////////////////////////////////////////
                //DATA COMMUNICATION AND CONNECTION STATUS FIELDS
                ////////////////////////////////////////////////////////////////
                startDataStream = new JButton("Start");
                startDataStream.setPreferredSize( new Dimension( 100, 25 ) );
                startDataStream.addActionListener( new startDataStreamListener() );
                //Disconnect button
                stopDataStream = new JButton("Stop");
                stopDataStream.setPreferredSize( new Dimension( 100, 25 ) );
                stopDataStream.addActionListener( new stopDataStreamListener() );

                // The 0 to 100 range matches the progressInput >= 100 test in notifyProgress that
                // closes a log block.
                programProgress = new JProgressBar(0, 100);
                programProgress.setValue(0);
                programProgress.setStringPainted(true);
                programProgress.setSize(350, 20);

                ////////////////////////////////////////////////////////////////
                //PUTTING PANELS TOGEATHER AND ADD TO THE BOARD
                ////////////////////////////////////////////////////////////////
                //SUB PANELS
                
                //COM PORTS
                selectComPanel.add(comLable);
                selectComPanel.add(selectComm);
                //BAUD RATE
                selectBaudPanel.add(baudLable);
                selectBaudPanel.add(setBaud_to);
                //CONNECTION PANEL
                conectionPanel.add(selectComPanel);
                conectionPanel.add(Box.createRigidArea(new Dimension(50,0)));
                conectionPanel.add(selectBaudPanel);
                conectionPanel.setBorder(BorderFactory.createTitledBorder("Conection Settings"));
                //DATA STREAM PANEL
                scrollPanel_in = new JScrollPane(inField);
                scrollPanel_in.setAutoscrolls(true);
                scrollPanel_in.setPreferredSize(new Dimension(560, 175));
                scrollPanel_in.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Recieve"),
                BorderFactory.createEmptyBorder(1, 5, 5, 5)));
                //BUTTONS
                dataStream_B_Panel.add(startDataStream);
                dataStream_B_Panel.add(Box.createRigidArea(new Dimension(75,0)));
                dataStream_B_Panel.add(stopDataStream);
                //PUTTING COMPONENTS TOGEATHER
                bottomPanel_1.add(conectionPanel);
                bottomPanel_1.add(dataStream_B_Panel);
                //PROGRESS
                connectionStatus.setBorder(BorderFactory.createTitledBorder("Connection Status"));
                connectionStatus.setPreferredSize(new Dimension(500,75));
                connectionStatus.add(Box.createRigidArea(new Dimension(0,5)));
                connectionStatus.add(programProgress);
                connectionStatus.add(statusUpdate);
                bottomPanel_2.add(connectionStatus);
                //ADD ALL PANELS TO BOTTOM PANEL
                bottomPanel.add(bottomPanel_1);
                bottomPanel.add(bottomPanel_2);
                //ADD MAIN PANEL TO JFRAME
                mainPanel.add(instructionPanel);
                mainPanel.add(Box.createRigidArea(new Dimension(0,5)));
                mainPanel.add(bottomPanel);
                // A Swing component has only one parent, so adding bottomPanel_2 here takes it out
                // of bottomPanel and places the connection status directly below the other bottom
                // panels.
                mainPanel.add(bottomPanel_2);
                btFrame.add(mainPanel);
                
                // pack must come first: centerOnScreen reads the frame's width and height, which
                // are still zero before packing.
                btFrame.pack();
                centerOnScreen(btFrame,true);
                btFrame.setVisible(true);

            }
        });
    
    }
    /**
     * Places the component's centre on the screen centre, or halves both offsets when absolute is
     * false. Example: a 600x450 frame on a 1920x1080 screen gets x = 960 - 300 = 660 and y = 540 -
     * 225 = 315, or 330 and 157 when not absolute.
     */
    public void centerOnScreen(Component c, boolean absolute) {
        int width = c.getWidth();
        int height = c.getHeight();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screenSize.width / 2) - (width / 2);
        int y = (screenSize.height / 2) - (height / 2);
        if (!absolute) {
            x /= 2;
            y /= 2;
        }
        c.setLocation(x, y);
    }
    //UNZIP BT PROJECT FOLDER INTO THE USER PROJECTS DIRECTORY
    public void copyBT_Project() throws IOException{
        File unZipFile = new File("Bluetooth_Adapter_Project.zip");
        File targetDir = new File(getUserProjectsDir());
        try {
            ZipUtil.expandZipFile(unZipFile,targetDir);
        } catch (ZipException ex) {
            Logger.getLogger(Bt_Tester_GUI.class.getName()).log(Level.SEVERE,"ERROR UNZIPPING BLUETOOTH ADAPTER PROJECT", ex);
        }
        setLastProject();
    }
    /**
     * Reads tsUser.properties from the user's home folder; a missing or unreadable file is
     * swallowed and yields an empty Properties, so callers must cope with absent keys.
     */
    private Properties getTsUserProperties(){
        
        File tsUser = new File(System.getProperty("user.home") + File.separator, "tsUser.properties");
        Properties userProps = new Properties();
        try (FileInputStream fis = new FileInputStream(tsUser)) {
            userProps.load(fis);
        } catch (IOException ex) {
            // ignore; the properties stay empty if the file is not found
        }
        
        return userProps;
        
    }
    /**
     * Returns the parent folder of lastProjectPath, for example C:\Projects\TunerStudioProjects
     * for C:\Projects\TunerStudioProjects\MyCar. With no lastProjectPath key, getProperty returns
     * null and new File(null) throws a NullPointerException.
     */
    private String getUserProjectsDir(){
        Properties userProps  = getTsUserProperties();
        return (new File(userProps.getProperty("lastProjectPath"))).getParent();
        
        
    }
    /**
     * Points lastProjectPath and recentlyOpenedProject_0 at the unzipped Bluetooth_Adapter_Project
     * and rewrites the whole properties file with Properties.store. Only a FileNotFoundException
     * is caught here; other write errors reach the caller.
     */
    private void setLastProject() throws IOException{
        
        Properties userProps = getTsUserProperties();
        File targetDir = new File(getUserProjectsDir(), "Bluetooth_Adapter_Project");
        File tsUser = new File(System.getProperty("user.home") + File.separator, "tsUser.properties");
        // Next runs this again each time page 5 is reached, and by then the file already names the
        // Bluetooth project; the test keeps that second run from overwriting the saved original
        // path with the Bluetooth one.
        if (!targetDir.getAbsolutePath().equals(userProps.getProperty("lastProjectPath"))) { //not when step 5 is run again
            lastProjectNameStorage = userProps.getProperty("lastProjectPath");
        }
        userProps.setProperty("lastProjectPath", targetDir.getAbsolutePath());
        userProps.setProperty("recentlyOpenedProject_0", targetDir.getAbsolutePath());
        
        FileOutputStream fos;     // output stream
        try {
            fos = new FileOutputStream(tsUser);
            userProps.store(fos,"Edited By Bluetooth Util");
            fos.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Bt_Tester_GUI.class.getName()).log(Level.SEVERE,"ERROR EDTITING lastProjectPath IN " +
                                       "tsUser.properties FILE", ex);
        }
        
    }
    /**
     * Writes the saved original path back into both keys, but only when it contains
     * "TunerStudioProjects"; an empty or unrelated saved value leaves the file as the Bluetooth
     * project set it.
     */
    private void restoreLastProject() throws IOException{
        
      if(lastProjectNameStorage.contains("TunerStudioProjects")){
          Properties userProps = getTsUserProperties();
          File tsUser = new File(System.getProperty("user.home") + File.separator, "tsUser.properties");
          userProps.setProperty("lastProjectPath", lastProjectNameStorage);
          userProps.setProperty("recentlyOpenedProject_0", lastProjectNameStorage);
          FileOutputStream fos;     // output stream
            try {
                fos = new FileOutputStream(tsUser);
                userProps.store(fos,"Edited By Bluetooth Util");
                fos.close();
            } catch (FileNotFoundException ex) {
                Logger.getLogger(Bt_Tester_GUI.class.getName()).log(Level.SEVERE,"ERROR EDTITING lastProjectPath IN " +
                                           "tsUser.properties FILE", ex);
            }
      
        
      }
       
    }
    /**
     * Probes four install paths in this order: ProgramFiles with the release folder, ProgramFiles
     * with the beta folder, ProgramFiles(X86) with the beta folder, and ProgramFiles(X86) with the
     * release folder. The first hit is launched, otherwise the user is asked to open TunerStudio
     * by hand. If an environment variable is unset, getenv returns null and the probe path begins
     * with the text "null", which does not exist.
     */
    private void openTunerStudio() throws IOException{
        int locatingTS_exe = 1;
        boolean doesExists = false;
        String foundTS_path = null;
        String tsDirPart = System.getenv("ProgramFiles");
        String tsDirPart2 = System.getenv("ProgramFiles(X86)");
        String tsDir1 ="\\EFIAnalytics\\TunerStudioMS\\TunerStudio.exe";
        String tsDir2 ="\\EFIAnalytics\\TunerStudioMS_beta\\TunerStudio.exe";
        
        // A hit sets the counter to 5 to leave the loop, so doesExists keeps the result of the
        // last probe and is true only when a path was found.
        while(locatingTS_exe < 5){
            
            switch(locatingTS_exe){
                
                case 1: 
                        File file1 = new File(tsDirPart+tsDir1);
                        doesExists = file1.exists();
                             if(doesExists){
                                 locatingTS_exe = 5;
                                 // The stored path is wrapped in quotes before being handed to
                                 // Runtime.exec.
                                 foundTS_path = "\""+tsDirPart+tsDir1+"\"";
                             }
                             else{
                                 locatingTS_exe++;
                             }
                   break;
                case 2: 
                        File file2 = new File(tsDirPart+tsDir2);
                        doesExists = file2.exists();
                             if(doesExists){
                                 locatingTS_exe = 5;
                                 foundTS_path = "\""+tsDirPart+tsDir2+"\"";
                             }
                             else{
                                 locatingTS_exe++;
                             }
                   break;
                case 3: 
                        File file3 = new File(tsDirPart2+tsDir2);
                        doesExists = file3.exists();
                             if(doesExists){
                                 locatingTS_exe = 5;
                                 foundTS_path = "\""+tsDirPart2+tsDir2+"\"";
                             }
                             else{
                                 locatingTS_exe++;
                             }
                   break;
                case 4: 
                        File file4 = new File(tsDirPart2+tsDir1);
                        doesExists = file4.exists();
                             if(doesExists){
                                 locatingTS_exe = 5;
                                 foundTS_path = "\""+tsDirPart2+tsDir1+"\"";
                             }
                             else{
                                 locatingTS_exe++;
                             }
                   break;
            
            }
        }
        if(doesExists){
        
            try {

                process = Runtime.getRuntime().exec(foundTS_path);

            } catch (IOException ex) {
                Logger.getLogger(Bt_Tester_GUI.class.getName()).log(Level.SEVERE,"ERROR OPENING TUNERSTUDIO", ex);
                JOptionPane.showMessageDialog(new JFrame(),
                "TunerStudio.exe not fond \r\n \r\n              Please Open TunerStudio Now" ,"File Not Found" ,
                            JOptionPane.PLAIN_MESSAGE);
            }
        
        }
        else{
            
            // Same dialog as the launch-failure branch above: the user has to start TunerStudio
            // manually.
            JOptionPane.showMessageDialog(new JFrame(),
            "TunerStudio.exe not fond \r\n \r\n              Please Open TunerStudio Now" ,"File Not Found" ,
                        JOptionPane.PLAIN_MESSAGE);
        
        }
            
    }

    public RunTimeData getRunTimeData() {
        return runTimeData;
    }

    public void setRunTimeData(RunTimeData runTimeData) {
        this.runTimeData = runTimeData;
    }


    ////////////////////////////////////////////////////////////////
    //ACTION LISTEN BUTTONS
    ///////////////////////////////////////////////////////////////
    class BackButtonListener implements ActionListener{

        /**
         * Steps one page back. From 7, the marker for the last card, it first drops to 6 so the
         * decrement lands on 5 and shows P6, the card just before. Reaching page 1 disables Back,
         * so this handler never returns to the intro card; there is no case 0 and page_holder
         * would stay unchanged.
         */
        public void actionPerformed(ActionEvent arg){
            if (page_count == 7){
                page_count = 6;
            }
            if(page_count != 0){
                page_count--;
            }
            switch(page_count){
             case 1:
                   page_holder = SETUP_GUIDE_P2;
                   back.setEnabled(false);
                   break;
             case 2:
                   page_holder = SETUP_GUIDE_P3;
                   break;
             case 3:
                   page_holder = SETUP_GUIDE_P4;
                   break;
             case 4:
                 page_holder = SETUP_GUIDE_P5;
                 break;
             case 5:
                 page_holder = SETUP_GUIDE_P6;
                 // Leaving the last card re-enables Next, which case 6 of the Next handler
                 // disabled.
                 next.setEnabled(true);
                 break;
             case 6:
                 page_holder = SETUP_GUIDE_P7;
                 break;
          }
            postGuideText();
        }


    }
    /**
     * Steps one page forward, capped at 6. Each arrival at page 5 unzips the Bluetooth project,
     * rewrites tsUser.properties and launches TunerStudio again; errors are only logged so the
     * page still changes. Page 6 shows P7, disables Next and stores 7 so Back can tell it came
     * from the last card.
     */
    class NextButtonListener implements ActionListener{

        public void actionPerformed(ActionEvent arg){
                if(page_count < 6){
                    page_count++;
                }
                switch(page_count){
                 case 1:
                       page_holder = SETUP_GUIDE_P2;
                       break;
                 case 2:
                       page_holder = SETUP_GUIDE_P3;
                       back.setEnabled(true);
                       break;
                 case 3:
                       page_holder = SETUP_GUIDE_P4;
                       break;
                 case 4:
                     page_holder = SETUP_GUIDE_P5;
                     break;
                 case 5:
                     page_holder = SETUP_GUIDE_P6;
                     try {
                         copyBT_Project();

                     } catch (Exception ex) {
                         Logger.getLogger(Bt_Tester_GUI.class.getName()).log(Level.SEVERE,"ERROR AT START OF UNZIPPING BT PROJECT FOLDER", ex);
                     }
                     try {
                         openTunerStudio();
                     } catch (IOException ex) {
                         Logger.getLogger(Bt_Tester_GUI.class.getName()).log(Level.SEVERE,"ERROR OPENING TUNERSTUDIO", ex);
                     }
                     break;
                 case 6:
                     page_holder = SETUP_GUIDE_P7;
                     next.setEnabled(false);
                     // 7 is a marker for "last card shown via Next"; the Back handler turns it
                     // into 6 before stepping back.
                     page_count = 7;
                     break;
              }
               postGuideText();
            }

        }
    //////////////////////////////////////////////////////////////////////
    //POST PAGE TEXT
    //////////////////////////////////////////////////////////////////////
    public void postGuideText(){
        // Shows the card named by page_holder; it depends on instructionPanel_1 having been built
        // by showBT_GUI.
        CardLayout setupGuide_deck = (CardLayout)instructionPanel_1.getLayout();
        setupGuide_deck.show(instructionPanel_1, page_holder);
        
    }
    
    /**
     * Reads the port box text as a command when it exactly matches one of three "hf" strings,
     * toggling the log and simulator flags; any other text does nothing. For "hf off" both
     * messages go to the status line and the second overwrites the first, so only "ECU simulator
     * OFF" stays visible.
     */
    private void hiddenFeatrues(){
        switch(selectComm.getSelectedItem().toString()){
            case "hf PrintProgressLog":
                    logProgressD = true;
                    reportStatus("Print Progress Log ON",NORMAL_REPORT);
                   break;
            case "hf ecu sim":
                    ecuSimulator = true;
                   reportStatus("ECU simulator ON",NORMAL_REPORT);
                   break;
            case "hf off":
                    logProgressD = false;
                    ecuSimulator= false;
                   reportStatus("Print Progress Log OFF",NORMAL_REPORT);
                   reportStatus("ECU simulator OFF",NORMAL_REPORT);
                   break;
                           

        }
    
    }
    class startDataStreamListener implements ActionListener{

        /**
         * Runs hiddenFeatrues first so a just-typed command takes effect; any entry containing
         * "hf" then starts nothing. Otherwise it zeroes progress, sets continousRead and passes
         * the box texts, not baudRate, to the connect or simulator test.
         */
        public void actionPerformed(ActionEvent arg){
            hiddenFeatrues();
            if(!ecuSimulator){
                if( !selectComm.getSelectedItem().toString().contains("hf") ){
                    // Both buttons stay disabled until reportStatus re-enables them:
                    // "BTA_Conected" enables Stop, and a failure report enables both.
                    startDataStream.setEnabled(false);
                    stopDataStream.setEnabled(false);
                    progressInput = 0;
                    programProgress.setValue(0);
                    statusLabel.setText("");
                    continousRead = true;
                    buildByteString();
                    connectToBluetooth((String) selectComm.getSelectedItem(),
                            (String) setBaud_to.getSelectedItem(),ecuSimulator);
                }
            }
            else{
                if( !selectComm.getSelectedItem().toString().contains("hf") ){
                    // In simulator mode only Start is disabled, so Stop stays available during the
                    // test.
                    startDataStream.setEnabled(false);

                    progressInput = 0;
                    programProgress.setValue(0);
                    statusLabel.setText("");
                    continousRead = true;
                    buildByteString();
                    tsCommunicationsTest((String) selectComm.getSelectedItem(),
                            (String) setBaud_to.getSelectedItem(),ecuSimulator);
                }
            
            
            }
            
        }


    }


    class stopDataStreamListener implements ActionListener{

        /**
         * Both modes stop reading, disconnect with REPORT_CLOSED, clear progress and re-enable
         * Start. Outside simulator mode it also resets both boxes to "Detect" and clears the
         * found-baud and verified flags so the next Start detects again; the reset fires the box
         * listeners, which send "Detect" to the connection and leave baudRate unchanged.
         */
        public void actionPerformed(ActionEvent arg){
            if(ecuSimulator){
                continousRead = false;
                commConection.disconnect(REPORT_CLOSED);
                programProgress.setValue(0);
                progressInput = 0;
                statusUpdate.setText("");
                reportConnected = false;
                startDataStream.setEnabled(true);
            }
            else{
                continousRead = false;
                commConection.disconnect(REPORT_CLOSED);
                programProgress.setValue(0);
                progressInput = 0;
                selectComm.setSelectedItem("Detect");
                setBaud_to.setSelectedItem("Detect");
                statusUpdate.setText("");
                reportConnected = false;
                startDataStream.setEnabled(true);
                commConection.setFoundBaud(false);
                commConection.bt_aVerified = false;
            
            }


        }


    }

    /**
     * The port box is editable, so a reported name that is not in the list is still shown; the box
     * listener then passes it to the connection.
     */
    public void reportComPort(String comPort) {

        selectComm.setSelectedItem(comPort);
    }

    /**
     * The text must equal one of the box's three options to be selected; a match fires the baud
     * listener, which updates baudRate.
     */
    @Override
    public void reportBaudRate(String baudRate) {
        setBaud_to.setSelectedItem(baudRate);
    }

    /**
     * Progress reports carry increments, not totals. For example, reports of 25, 25 and 50 give
     * totals of 25, 50 and 100, and the 100 closes the log block with a separator line. A -100
     * zeroes the bar and logs a total of 0, and -77 with "Program Finished" ends the run. A -77
     * with any other text falls into the else branch and is added like a normal increment.
     */
    public void notifyProgress(int progress, String progressLog) {//this will run when progress is made
        if (progress == -77 && progressLog.equals("Program Finished") ) {
            progressLogStorage = progressLogStorage + "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^\n\n";
            if(logProgressD){
                logProgressData(progressLogStorage);
            }
            }
            else{

                 if(progress == -100){//reset progress
                    progress = 0;
                    progressInput = 0;
                    programProgress.setValue(0);
                }
                progressInput = progressInput + progress;
                programProgress.setValue(progressInput);
                progressLogStorage = progressLogStorage +progressLog+"\n";
                progressLogStorage = progressLogStorage +String.valueOf(progressInput)+"\n" ;
                if (progressInput>= 100)
                  progressLogStorage = progressLogStorage +"\n^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^\n\n" ;
               }
    }

    /**
     * Overwrites ProgressLog.txt in the Documents folder under the user's home, since FileWriter
     * is opened without append. It then pauses the calling thread for 1.5 seconds. Write errors
     * are logged and not rethrown.
     */
    public void logProgressData(String printProgress) {
      String saveDir = System.getProperty("user.home");
      saveDir = saveDir + "\\Documents";
         try {

              FileWriter fw = new FileWriter(saveDir + File.separator + "ProgressLog" + ".txt");
              BufferedWriter out = new BufferedWriter(fw);
              reportStatus("Writing Current Setting To File",NORMAL_REPORT);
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
     * With NO_REPORT the text is an event key: "BTA_Conected" posts a connected message and
     * enables Stop, "BTA_Faild" resets both boxes and progress, and "Port_Faild" resets only the
     * port box. Any other key is ignored. Every other report type shows the text as is.
     */
    @Override
    public void reportStatus(String status,int reportType) {
        /*Update the status field*/
        if(reportType == NO_REPORT){
            switch(status){
            
                case "BTA_Conected":
                                    statusUpdate.setText("Bluetooth Adapter Conected");
                                    stopDataStream.setEnabled(true);
                                    break;
                case "BTA_Faild":   
                                    startDataStream.setEnabled(true);
                                    stopDataStream.setEnabled(true);
                                    // Both failure keys re-enable both buttons and clear
                                    // continousRead and reportConnected so Start can try again.
                                    programProgress.setValue(0);
                                    progressInput = 0;
                                    selectComm.setSelectedItem("Detect");
                                    setBaud_to.setSelectedItem("Detect");
                                    reportConnected = false;
                                    continousRead = false;
                                    break;
                case "Port_Faild":  
                                    startDataStream.setEnabled(true);
                                    stopDataStream.setEnabled(true);
                                    programProgress.setValue(0);
                                    progressInput = 0;
                                    selectComm.setSelectedItem("Detect");
                                    reportConnected = false;
                                    continousRead = false;
                                    break;
                                
            
            
            }   
        
        }
        else{
         statusUpdate.setText(status);
        }
    }

    @Override
    public CommConection getCommConection() {
        return commConection;
    }

    /**
     * Sets the CommConection used by this listener.
     *
     * @param commConection
     */
    @Override
    public void setCommConection(CommConection commConection) {
        this.commConection = commConection;
    }

    /**
     * On closing with the window's X: outside simulator mode, a modal dialog asks the user to
     * close TunerStudio and blocks until OK, then the original project path is written back. In
     * both modes the JVM then exits.
     */
    class MyWindowListener extends WindowAdapter {
        //handle when the Frame gets closed by red X button

        public void windowClosing(WindowEvent e) {
            if(!ecuSimulator){
                JOptionPane.showMessageDialog(new JFrame(),
                        "Please close TunerStudio before clicking \"OK\" \n\r" +
                        "              to restore your last project", "Close Program",
                                JOptionPane.ERROR_MESSAGE);

                try {
                    restoreLastProject();
                  } catch (IOException ex) {
                       Logger.getLogger(Bt_Tester_GUI.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Ends the whole program, not just this window.
            System.exit(0);
        }
    }
}
