/*
 * Drives a Swing window that programs an adapter over a serial COM port and saves the adapter's
 * current settings to a text file. The constructor only schedules the widget build on the event
 * thread. Start and the settings button each disable both buttons and run a background thread that
 * picks a port (chosen, typed, or found by "Detect") and checks the discovered baud text for "00".
 * If that check passes, the thread calls program or getSettings on the CommConection. During those
 * calls the connection reports back through the listener methods, which move the progress bar, set
 * the status label and fill shared fields such as the accepted and failed command lists and
 * printText, which the threads read afterwards. setCommConection must be called before the user
 * touches the window, because the port combo listener and both threads use the connection
 * directly.
 */
package mainPackage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import utilPackage.FileUtil;

/**
 * Receives port, message, progress and status callbacks through the four listener interfaces and
 * turns them into changes to the combo box, progress bar, status label and the text fields the
 * worker threads read.
 */
public class Simple_GUI implements ComPortListener, MessageListener, ProgressListener, StatusMessageListener
{

    //objects
    private CommConection commConection;
    /**
     * Holds only the text of the latest reportMessage call, overwritten each time.
     */
    private JTextArea inField = new JTextArea("");
     /**
      * Static, so every Simple_GUI instance builds into and shows the same frame.
      */
     public static JFrame simpleFrame = new JFrame("Easy Programmer");
      /**
       * Replaced inside showSimpleGUI by a box holding the two ECU strings; StartProListener
       * compares its selected text against those exact literals.
       */
      public JComboBox p_baud = new JComboBox();
    //JComboBox for com port
    public static JComboBox selectComm = new JComboBox();
    /**
     * Its selected string ("Default" or a two-digit number) is passed unchanged to
     * commConection.program.
     */
    public static JComboBox adapterName = new JComboBox();


    
        //Panels
    public JPanel topPanel = new JPanel();
    public JPanel settingsPanel = new JPanel();
    public JPanel namePanel = new JPanel();
    public JPanel passCodePanel = new JPanel();
    public JPanel centerPanel = new JPanel();
    public JPanel comPanel = new JPanel();
    public JPanel bottomPanel = new JPanel();
    public JPanel backButtonPanel = new JPanel();
    public JPanel startButtonPanel = new JPanel();
    public JPanel statusLabelPanel = new JPanel();
    FlowLayout baseTopPanel = new FlowLayout();

    public JLabel instructionText = new JLabel();
    public JLabel instructionText2 = new JLabel();
    public JLabel instructionText3 = new JLabel();
    /**
     * reportStatus with type 1 overwrites this text; StartProListener and the settings button
     * clear it before a run.
     */
    public JLabel statusLabel = new JLabel("Please select your ECU and click start to Program your adapter.");

    //progress bar
    public JProgressBar programProgress = new JProgressBar();
    /**
     * Start and emailSettings are both disabled while a worker thread runs and re-enabled by the
     * branches that end the run, so two runs cannot overlap through the buttons.
     */
    public JButton startPro;
    public JButton emailSettings;

  

    public int testBaud = 0;
    /**
     * Set from the ECU box to MS1_TARGET or MS2_MS3_TARGET before a run and passed to program as
     * its first argument; reset to 0 when a run ends.
     */
    public int option = 0;
    /**
     * Baud code for program, set alongside option: MS1 (2) for the 9600 entry, MS2_MS3 (3) for the
     * 115200 entry.
     */
    public int baudToBe = 0;
    /**
     * Read from commConection.getBaudRate after the port has been chosen, then passed to program
     * as the baud currently in use.
     */
    public int currentBaud = 0;
    /**
     * Running total of all progress increments since the last reset; notifyProgress adds to it and
     * copies it into the progress bar.
     */
    public int progressInput = 0;
    /**
     * Comma-joined statuses reported with type 2 during program; the Start thread reads it
     * afterwards to decide which summary to show, then empties it. failCommandList does the same
     * for type 3.
     */
    private String acceptedCommandList = "";
    private String failCommandList = "";
    //types of programing & type of status report
    public static int MS1_TARGET = 1;
    public static int MS2_MS3_TARGET = 2;
    public static int MS1 = 2;
    public static int MS2_MS3 = 3;
    /**
     * STATUS_REPORT_ON is passed to discoverBaud and checkPortOpenConection; the meaning of the
     * flag lies with the connection.
     */
    public static int STATUS_REPORT_OFF = 0;
    public static int STATUS_REPORT_ON = 1;
    
    /**
     * NORMAL_REPORT is 1, the case in reportStatus that writes the status label.
     */
    private static int  NORMAL_REPORT = 1;
    private static int REPORT_FAILD_COMMAND = 2; 
    
    /**
     * While true, reportMessage appends every message containing "ATX=" to printText; it is set
     * only for the duration of the settings read.
     */
    public boolean emailSettings_Pressed = false;
    /**
     * Turned on by typing "print log" into the port box and pressing Start; afterwards each
     * "Program Finished" notice writes the whole progress log to a file.
     */
    public boolean logProgressD = false;
    public String printText = "";
    /**
     * Grows with every notifyProgress call and is never cleared here, so each write of the log
     * file holds all runs since startup.
     */
    public String progressLogStorage = "";
 
    
    /**
     * Arguments for commConection.disconnect: NO_REPORT before a fresh Start run, REPORT_MESSAGE
     * when a run ends.
     */
    private static int REPORT_MESSAGE =  1;
    private static int NO_REPORT = 2;

      /**
       * Written by connectionChooser and read by the Start thread right after it returns.
       */
      private boolean portIsValid = false;
    /**
     * Text returned by port or baud discovery; any value containing "00" counts as found, so
     * "9600" or "115200" both pass while an empty string fails.
     */
    private String discoveredBaud = "";

    float[] HSB = new float[3];
    

    //************* Constructor
    public Simple_GUI(String name)
    {
       // setName sets the component name, not the title bar, which keeps the "Easy Programmer"
       // text given when the frame was created.
       simpleFrame.setName(name);
        // The build is queued on the event thread, so the constructor returns before any widget
        // exists.
        showSimpleGUI();
    }





    //************* public methods


    public void showSimpleGUI()
    {
        // Runs the layout on the Event Dispatch Thread; p_baud, selectComm, adapterName and
        // programProgress are reassigned here, so references taken before this runs point to the
        // original empty components.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                //Set parameters
                simpleFrame.setPreferredSize(new Dimension(500, 425));
               // Closing the window ends the whole JVM, including a worker thread that is still
               // running.
               simpleFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                //*************Top panel
                topPanel.setBorder(BorderFactory.createTitledBorder("ECU Type"));
                topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
//Start button panel
                startButtonPanel.setLayout(new BoxLayout(startButtonPanel, BoxLayout.X_AXIS));
//Bottom panel main
                bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));

                //Add the information text message to the top left cell
                instructionText = new JLabel("Select your ECU Type.");
                // These two strings must match the literals tested in StartProListener exactly;
                // with any other text, neither branch there sets option or baudToBe.
                String p_baud_options[] =
                {
                    "9600 MS1", "115200 MS2 / MS3"
                };
                p_baud = new JComboBox(p_baud_options);

                //Add the main test and the p_baud to the top of the program
                topPanel.add(Box.createRigidArea(new Dimension(45, 0)));
                topPanel.add(instructionText);
                topPanel.add(Box.createRigidArea(new Dimension(75, 0)));
                topPanel.add(p_baud);
                topPanel.add(Box.createRigidArea(new Dimension(75, 0)));

//********************Settings Panel
                settingsPanel.setBorder(BorderFactory.createTitledBorder("Adapter Settings"));
                settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
                //name panel     
                JLabel instructionText4 = new JLabel("Adapter Name: EFI Analytics");
                String adapterNameOptions []=
                {"Default", "01", "02", "03", "04", "05", "06", "07", "08", "09",
                    "10", "11", "12", "13", "14", "15"};
                adapterName  = new JComboBox(adapterNameOptions);
                namePanel.add(instructionText4);
                namePanel.add(Box.createRigidArea(new Dimension(75, 0)));
                namePanel.add(adapterName );
                
                
//add to setting panel
                settingsPanel.add(namePanel);
              
//*************Center bottom panel
              centerPanel.setBorder(BorderFactory.createTitledBorder("COM Port"));
                centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
                
                //Com port selecter
                instructionText2 = new JLabel("Detect will automaticly find and select the correct COM port ");
                instructionText3 = new JLabel("    If you know what comport it can be manualy selected");
 
                // "Detect" comes first, so it is the default selection, and both worker threads
                // branch on that exact literal.
                String comOptions[] =
                {
                  "Detect", "COM1", "COM2", "COM3", "COM4", "COM5" , "COM6" , "COM7" , "COM8" , "COM9", 
                  "COM10", "COM11", "COM12", "COM13", "COM14", "COM15" , "COM16" , "COM17" , "COM18" , "COM19",
                  "COM20", "COM21"
                };
                selectComm = new JComboBox(comOptions);
                selectComm.setPreferredSize(new Dimension(125,25));
                
                //ActionListner to get com port from user drop down selection
                selectComm.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                         String comPort = (String) selectComm.getSelectedItem();
                         commConection.setComPort(comPort);
                    }
                });

                //add'l options
                selectComm.setEditable(true);

 //add the jbox to the comport panel center then all to the centerPanel               
                comPanel.add(selectComm);
                centerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                centerPanel.add(instructionText2);
                centerPanel.add(Box.createRigidArea(new Dimension(0, 7)));
                centerPanel.add(instructionText3);
                centerPanel.add(Box.createRigidArea(new Dimension(0, 10)));
                centerPanel.add(comPanel);
                centerPanel.add(Box.createVerticalGlue());
                
                
                //Button to start program MAIN START BUTTON
                startPro = new JButton("Start");
                startPro.setPreferredSize(new Dimension(85,25)) ;
               //add listener as inner class
                startPro.addActionListener(new StartProListener());
                 
                //set up the program progress bar
                programProgress = new JProgressBar(0, 100);
                programProgress.setValue(0);
                programProgress.setBackground(Color.white);
                programProgress.setForeground(Color.BLUE);
                programProgress.setStringPainted(true);
                programProgress.setPreferredSize(new Dimension(550, 30));

                
                //set up the back button
                JButton back = new JButton("Back");
                back.setPreferredSize(new Dimension(75,25)) ;
                //add listener as inner class
                back.addActionListener(new BackListener());

                //set up the email button
                emailSettings = new JButton("Email Current Settings");
                emailSettings.setPreferredSize(new Dimension(175,25));
                emailSettings.addActionListener(new SettingDocListener());
 
 //back panel
                backButtonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
                backButtonPanel.add(emailSettings);
                backButtonPanel.add(Box.createHorizontalGlue());

 //*******Start Button Panel GROUP
                //status panel
                statusLabelPanel.add(statusLabel);
                statusLabelPanel.setPreferredSize(new Dimension(377,0));
                statusLabelPanel.setBorder(BorderFactory.createTitledBorder(""));
 
                //add all to start button panel
                startButtonPanel.add(Box.createRigidArea(new Dimension(7, 0)));
                startButtonPanel.add(startPro);
                startButtonPanel.add(Box.createRigidArea(new Dimension(7, 0)));
                startButtonPanel.add(statusLabelPanel);
                startButtonPanel.add(Box.createRigidArea(new Dimension(7, 0)));
                startButtonPanel.add(Box.createHorizontalGlue());
                
//*************Add Bottom panel together
                bottomPanel.add(settingsPanel);
                bottomPanel.add(Box.createRigidArea(new Dimension(0, 10)));
                bottomPanel.add(centerPanel);
                bottomPanel.add(Box.createRigidArea(new Dimension(0, 10)));
                bottomPanel.add(startButtonPanel);
                bottomPanel.add(Box.createRigidArea(new Dimension(0, 10)));
                bottomPanel.add(programProgress);
                bottomPanel.add(Box.createRigidArea(new Dimension(0, 10)));
                bottomPanel.add(backButtonPanel);
                bottomPanel.add(Box.createRigidArea(new Dimension(0, 5)));
                bottomPanel.add(Box.createHorizontalGlue());
                
                
//Run the Simple GUI
                simpleFrame.add(topPanel, BorderLayout.NORTH);
                simpleFrame.add(bottomPanel, BorderLayout.SOUTH);

                 

                // pack must come before centerOnScreen, because centering reads the frame's
                // current width and height, which are zero before packing.
                simpleFrame.pack();

                //to center simple frame on the screen
                centerOnScreen(simpleFrame, true);

                simpleFrame.setVisible(true);
            }

        });

    }

        /**
         * Places c so that its centre meets the screen centre. For example, a 1920x1080 screen and
         * a 500x425 frame give x = 960 - 250 = 710 and y = 540 - 212 = 328. With absolute false,
         * both are halved to 355 and 164, moving the frame toward the top-left.
         */
        public void centerOnScreen(Component c, boolean absolute)
    {
        int width = c.getWidth();
        int height = c.getHeight();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (screenSize.width / 2) - (width / 2);
        int y = (screenSize.height / 2) - (height / 2);
        if (!absolute)
        {
            x /= 2;
            y /= 2;
        }
        c.setLocation(x, y);
    }
        
    
     //==================================================================
 //Get the connection based on user and if its valid using either of the methods
//used to connect to adapter after start is pressed
    
   public void connectionChooser()
    {
             
             // Manual path: any selection other than "Detect". The two ifs are independent, and
             // exactly one of them matches for a given selection.
             if (!selectComm.getSelectedItem().equals("Detect"))
        {
            // A progress of 0 only adds the text to the progress log without moving the bar.
            notifyProgress(0,  " Option 2  " + selectComm.getSelectedItem()+ " "+  " /Simple_GUI M??");
            try{
            // If isValid is interrupted, the exception is logged and portIsValid keeps the value
            // it had before.
            portIsValid = commConection.isValid((String)selectComm.getSelectedItem());
            notifyProgress(5, "5 " + "COM Port set manually " +  selectComm.getSelectedItem() +
                    " portIsValid: " + portIsValid + " /Simple_GUI M??" );
   
            } catch (InterruptedException ex) {Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);}
        //if user selected the port then a valid port was already found use it

            if (portIsValid)
            {
               try {
                 notifyProgress(10, "10 " + selectComm.getSelectedItem() + " Passed Test isValidPort: " 
                              + portIsValid + " /Simple_GUI M??"); 
                 // Only runs for a port that passed isValid; an exception here is logged and
                 // leaves discoveredBaud unchanged.
                 discoveredBaud = commConection.discoverBaud(STATUS_REPORT_ON, 1);

                 
               } catch (Exception ex)
                {Logger.getLogger(Main_GUI.class.getName()).log(Level.SEVERE, null, ex);}
                
            }
        }
        // or look for port
        if (selectComm.getSelectedItem().equals("Detect"))
        {
            notifyProgress(0,  " Option 1  " + selectComm.getSelectedItem()+ " "+ " /Simple_GUI M??");
           // With "Detect", discoverPort both finds the port and returns the baud text, so
           // validity is inferred from that text alone.
           reportMessage("Detecting ComPort");

           discoveredBaud = commConection.discoverPort();
           
           // "00" is the same found-baud test the Start thread applies afterwards.
           if (discoveredBaud.contains("00"))
           { portIsValid = true; }

        } 
    }
    

    //========================================================================================
    //class to implement action listiner for start button as inner class least number of objects.
    //first it checks if port is specified by the user snd will skip detect port method if selected.
    class StartProListener implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
             // Typing "print log" into the port box turns on progress-log writing instead of
             // starting a run, then returns the box to "Detect".
             if (selectComm.getSelectedItem().equals("print log"))
             {
                 logProgressD = true;
                 reportStatus("Print Progress Log ON", NORMAL_REPORT);
                 selectComm.setSelectedItem("Detect");
             }
             else 
             {
           

               // Both buttons stay disabled until the worker thread below reaches one of its
               // ending branches.
               startPro.setEnabled(false);
               emailSettings.setEnabled(false);
              
                // setString(null) puts the bar back to its default percentage text after a
                // "Program Complete" label from an earlier run.
                progressInput = 0;
                programProgress.setValue(0);
                programProgress.setString(null);
                statusLabel.setText("");


            // "9600 MS1" gives option 1 and baud code 2; "115200 MS2 / MS3" gives option 2 and
            // baud code 3.
            if (p_baud.getSelectedItem().equals("9600 MS1"))
            {
                option = MS1_TARGET;
                baudToBe = MS1;
            }
            if (p_baud.getSelectedItem().equals("115200 MS2 / MS3"))
            {
                option = MS2_MS3_TARGET;
                baudToBe = MS2_MS3;
            }




//--------------------------------------------------------------------------
          //find the port and baudrate then program the adapter
               Thread t = new Thread() 
               {
                        public void run()
                        {
                           
                        
                            try
                            {  
                               
                                // Drops any connection left from an earlier run before choosing a
                                // port, without reporting a message.
                                commConection.disconnect(NO_REPORT);
                                connectionChooser();
                
                                currentBaud = commConection.getBaudRate();
                          if (portIsValid)
                           {  
                               if ( discoveredBaud.contains("00") )
                               {
                               
                                reportStatus("Programming Adapter at: " + discoveredBaud, NORMAL_REPORT); 
                                // Blocks while programming; during the call, reportStatus types 2
                                // and 3 fill acceptedCommandList and failCommandList.
                                commConection.program(option, baudToBe, currentBaud, (String)adapterName.getSelectedItem());
                                
                                 // reportStatus joins entries with a comma and two spaces, so
                                 // statuses "1" through "5" reported in order produce "1,  2,  3,
                                 // 4,  5" and match here; any other result shows the failed list
                                 // as well.
                                 if (acceptedCommandList.contains("1,  2,  3,  4,  5") || 
                                         acceptedCommandList.contains("D,  2,  3,  4,  5"))
                                    {
                                       reportStatus("Accepted commands: " + acceptedCommandList, NORMAL_REPORT); 
                                    }
                                    else
                                    {
                                     reportStatus("Accepted commands: " + acceptedCommandList + "\n" + " Faild Commands: " + 
                                         failCommandList, NORMAL_REPORT);
                                    }
                                    // Clears connection flags and shared fields so the next run
                                    // starts from "Detect" with empty command lists and zeroed
                                    // settings.
                                    commConection.setFoundBaud(false);
                                    commConection.bt_aVerified = false;
                                 commConection.disconnect(REPORT_MESSAGE);
                                 startPro.setEnabled(true);
                                 emailSettings.setEnabled(true);
                                 acceptedCommandList = "";
                                 failCommandList = "";
                                 progressInput = 0;
                                 selectComm.setSelectedItem("Detect");
                                 discoveredBaud = "";
                                 currentBaud = 0;
                                 option = 0;
                                 baudToBe = 0;
                                //********************************************
                               notifyProgress(-77, "Program Finished" );
                               }
                               else
                               {
                               // The port checked out, but discovery returned text without "00".
                               reportStatus("Bluetooth Adapter Not Found Please Check Power and Conections",NORMAL_REPORT);
                               programProgress.setValue(0);
                               commConection.setFoundBaud(false);
                               commConection.bt_aVerified = false;
                                commConection.disconnect(REPORT_MESSAGE);
                                 startPro.setEnabled(true);
                                 emailSettings.setEnabled(true);
                                 programProgress.setString(null);
                                 acceptedCommandList = "";
                                 failCommandList = "";
                                 progressInput = 0;
                                 selectComm.setSelectedItem("Detect");
                                 discoveredBaud = "";
                                 currentBaud = 0;
                                 option = 0;
                                 baudToBe = 0;
                                notifyProgress(-77, "Program Finished" );
                               }
                           }
                               else
                               {
                               // Reached when connectionChooser left portIsValid false.
                               reportStatus("COM port not valid please select valid port",NORMAL_REPORT);
                               programProgress.setValue(0);
                               commConection.setFoundBaud(false);
                               commConection.bt_aVerified = false;
                                commConection.disconnect(REPORT_MESSAGE);
                                 startPro.setEnabled(true);
                                 emailSettings.setEnabled(true);
                                 programProgress.setString(null);
                                 acceptedCommandList = "";
                                 failCommandList = "";
                                 progressInput = 0;
                                 selectComm.setSelectedItem("Detect");
                                 discoveredBaud = "";
                                 currentBaud = 0;
                                 option = 0;
                                 baudToBe = 0;
                                notifyProgress(-77, "Program Finished" );
                               }

                           
                 }
                   catch (Exception ex) 
                   {Logger.getLogger(Simple_GUI.class.getName()).log(Level.SEVERE, null, ex);
                 // The exception path logs, clears discoveredBaud, re-enables the buttons and
                 // disconnects; it sends no "Program Finished" notice.
                 discoveredBaud = "";
                 startPro.setEnabled(true);
                 emailSettings.setEnabled(true);
                 commConection.disconnect(REPORT_MESSAGE);
                 }
                      
              }
             };
               t.start();
             

          }
             }
        
    }

    class BackListener implements ActionListener
    {

        /**
         * Has an empty body, so pressing Back has no effect.
         */
        public void actionPerformed(ActionEvent e)
        {

        }
    } // End of BackListener inner class

    class SettingDocListener implements ActionListener
    {
        /**
         * This field shadows the outer discoveredBaud, so a settings read never changes the value
         * the Start path uses.
         */
        String discoveredBaud =  null;
        public void actionPerformed(ActionEvent e)
        {
            //setup GUI
            startPro.setEnabled(false);
            emailSettings.setEnabled(false);
            programProgress.setValue(0);
            programProgress.setString(null);
            statusLabel.setText("");     
            
       try{
           
             //user selects option open thread and log settings
         Thread settingsThread = new Thread()
           {
            public void run()
             {
                 // This local shadows the outer portIsValid field for the same reason.
                 boolean portIsValid = false;
                       
                  //Option 1 Detect the adapter
                      if (selectComm.getSelectedItem().equals("Detect"))
                      {
                      reportStatus("Detecting ComPort", NORMAL_REPORT);
                      discoveredBaud = commConection.discoverPort();
                      // In the Detect path the port is marked valid without a check; the "00" test
                      // below decides whether the adapter was found.
                      portIsValid = true;
                      } 
                      
                       //Option 2 User selected port number 
                        else
                      {
                     try {
                    // On an exception, portIsValid stays false and the thread falls through to the
                    // "not valid" branch.
                    portIsValid = commConection.checkPortOpenConection((String) selectComm.getSelectedItem(), STATUS_REPORT_ON);      
                      }catch ( Exception ex) 
                         {Logger.getLogger(Simple_GUI.class.getName()).log
                                 (Level.SEVERE, "ERROR OPENING CONECTION EMAIL SETTINGS" , ex);}

                        
                       if (portIsValid)
                          {  
                         try {
                              discoveredBaud = commConection.discoverBaud(STATUS_REPORT_ON, 1);
                                       
                           }catch ( Exception ex) 
                               {Logger.getLogger(Simple_GUI.class.getName()).log
                                 (Level.SEVERE, "ERROR DESCOVERING BAUDRATE EMAIL SETTINGS" , ex);
                                 // An empty string makes the "00" test below fail, which reports
                                 // that the adapter was not found.
                                 discoveredBaud = "";}
                        }
                      }
                     currentBaud = commConection.getBaudRate();

            if (portIsValid)
            {
                // Each path that reaches this test has assigned discoveredBaud during this run, so
                // the null left by an earlier run is never read here.
                if ( discoveredBaud.contains("00") )
                {
                 
                 // Must be set before getSettings so that reportMessage collects the "ATX="
                 // messages into printText during that call.
                 emailSettings_Pressed = true;
                 commConection.getSettings();
                 String saveDir = System.getProperty("user.home");
                 // Builds the folder as the home directory plus a backslash and "Documents", a
                 // Windows-style path; the FileWriter replaces any existing
                 // BT-A_CurrentSettings.txt there.
                 saveDir = saveDir+"\\Documents";
                    FileWriter fw = null;
                    try {
                        fw = new FileWriter(saveDir+File.separator
                                +"BT-A_CurrentSettings"+".txt");
                       
                        BufferedWriter out = new BufferedWriter(fw);
                        //Time stamp code
                         out = FileUtil.addTimeStamp(out, 
                            "Bluetooth Adapter Settings as of: ");

                        //writes the adapter settings

                         if (  printText.contains("ATS=") && printText.contains("ATX=") )
                         {
                        out.write(printText);
                        out.newLine();
                            try {

                                // Waits 1.5 seconds on this worker thread before reporting the
                                // write as complete.
                                sleep(1500);
                               
                            } catch (java.lang.InterruptedException ex){
                                Logger.getLogger(Programer.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            reportStatus("Write Complete",NORMAL_REPORT);
                            // Adds 13 to the running progress total.
                            notifyProgress(13, "13 writing File Complete /Simple_GUI" );
                            //setup GUI
                            emailSettings.setEnabled(true);
                            startPro.setEnabled(true);
                            commConection.disconnect(REPORT_MESSAGE);
                            commConection.setFoundBaud(false);
                            commConection.bt_aVerified = false;
                            selectComm.setSelectedItem("Detect");
                            discoveredBaud = null;
                            progressInput = 0;
                            printText = "";
                            emailSettings_Pressed = false;
                            notifyProgress(-77,  "Program Finished" );
                            
                        // Closing flushes the buffered text to disk; until this point the settings
                        // may still be held in the buffer.
                        out.close();
                         }
                         else
                         {
                          reportStatus("No Settings Found Please Try Again" ,NORMAL_REPORT);
                          emailSettings.setEnabled(true);
                          startPro.setEnabled(true);
                            commConection.disconnect(REPORT_MESSAGE);
                            commConection.setFoundBaud(false);
                            commConection.bt_aVerified = false;
                            programProgress.setString(null);
                            selectComm.setSelectedItem("Detect");
                            discoveredBaud = null;
                            progressInput = 0;
                            printText = "";
                            emailSettings_Pressed = false;
                            notifyProgress(-77,  "Program Finished" );
                            
                          
                        // The file is still created and closed when no settings were found, so it
                        // holds only what addTimeStamp wrote.
                        out.close();
                         }
                        
                         
                    } catch (IOException g) {
                            // On a write error the buttons are re-enabled and shared state is
                            // cleared, but the port selection is left as it was.
                            g.printStackTrace();
                            reportStatus("Error Writing Setting To File",NORMAL_REPORT);
                            //setup GUI
                            emailSettings.setEnabled(true);
                            startPro.setEnabled(true);
                            commConection.disconnect(REPORT_MESSAGE);
                             commConection.bt_aVerified = false;
                             programProgress.setString(null);
                            commConection.setFoundBaud(false);
                            discoveredBaud = "";
                            progressInput = 0;
                            printText = "";
                            emailSettings_Pressed = false;
                            notifyProgress(-77,  "Program Finished" );
                    }
                }
                else
                {
                    // Port valid but no "00" in the discovery text: disconnect and reset for
                    // another try.
                    reportStatus("Bluetooth Adapter Not Found Please Check Power and Conections",NORMAL_REPORT);
                    programProgress.setValue(0);
                    commConection.setFoundBaud(false);
                    commConection.bt_aVerified = false;
                    commConection.disconnect(REPORT_MESSAGE);
                    programProgress.setString(null);
                    startPro.setEnabled(true);
                    emailSettings.setEnabled(true);
                    progressInput = 0;
                    selectComm.setSelectedItem("Detect");
                    discoveredBaud = "";
                    notifyProgress(-77, "Program Finished" );
                }
            }
            else
            {
                // Invalid manual port: the buttons and flags are reset, with no disconnect on this
                // branch.
                reportStatus("COM port not valid please select valid port",NORMAL_REPORT);
                
                startPro.setEnabled(true);
                emailSettings.setEnabled(true);
                commConection.setFoundBaud(false);
                commConection.bt_aVerified = false;
                progressInput = 0;
                programProgress.setValue(0);
                programProgress.setString(null);
                notifyProgress(-77, "Program Finished" );
            }
            

             //end of thread run.
             }
               
             
          
           };
          
           // The surrounding try only covers creating and starting the thread; errors inside run
           // are handled there.
           settingsThread.start();
           
           }catch (Exception ex) {Logger.getLogger(Simple_GUI.class.getName()).log(Level.SEVERE, null, ex);}
            
        
        }
    } // End of SettingDocListener inner class

 
    //All Notification methods: Listeners---------------------------------------- 
    
     @Override
     public void notifyProgress(int progress, String progressLog)
    {
        // The sentinel closes the log block and, with logging on, writes the file; it leaves the
        // bar untouched. Other calls add progress to the total, so the manual path's 0, 5 and 10
        // bring the bar to 15.
        if (progress == -77 &&  progressLog.equals("Program Finished"))
        {   //code to log progress data
            progressLogStorage += "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + "\n\n";
            if (logProgressD)
            {logProgressData(progressLogStorage);}
        }
        else
        {

         // -100 is a reset request: the total and bar go back to 0, and the call then adds 0.
         if (progress == -100)
        {
            progress = 0;
            progressInput = 0;
            programProgress.setValue(0);
        }
         progressInput = progressInput + progress;
         programProgress.setValue(progressInput);
        // Each call appends its message and then the new running total on separate lines.
        progressLogStorage = progressLogStorage + progressLog + "\n";
        //print progres below
        progressLogStorage = progressLogStorage + String.valueOf(progressInput) + "\n";
        // Once the total reaches 100, the bar text switches to the completion label, and a marker
        // line ends the log block.
        if (progressInput >= 100)
        {
            programProgress.setString("Program Complete 100%");
            progressLogStorage = progressLogStorage +  "\n^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + "\n\n";
        	
            
        }
        }
        
    }
    
    /**
     * Rewrites Documents\ProgressLog.txt under the home directory with the whole accumulated log,
     * then sleeps 1.5 seconds on the calling thread; I/O errors are only logged.
     */
    public void logProgressData(String printProgress)
    {
        //Set up to log text file
        String saveDir = System.getProperty("user.home");
        saveDir = saveDir+"\\Documents";

            FileWriter fw = null;
            BufferedWriter out = null;

        //print 
            try{
             fw = new FileWriter(saveDir+File.separator
                +"ProgressLog"+".txt"); 
             out = new BufferedWriter(fw);
             out.write(printProgress);
             out.newLine();
             out.close();

            try {

                Thread.sleep(1500);

            } catch (java.lang.InterruptedException ex){
                Logger.getLogger(Programer.class.getName()).log(Level.SEVERE, null, ex);
            }
        
            }catch (IOException ex) {
                        Logger.getLogger(Programer.class.getName()).log(Level.SEVERE, null, ex);
                    }
    }
    
    

    @Override
    public void reportMessage(String message)
    {
    // Each message replaces the previous one in inField.
    inField.setText(message);
    //get the settings incase need to print them
    if (emailSettings_Pressed)
      {
         if (message.contains("ATX="))
         {
             // Messages are appended with no separator, so printText is one run-together string of
             // every "ATX=" message received.
             printText += message;
         }
      }
   }

    @Override
    public void reportStatus(String status, int reportType) {
      // Type 1 sets the status label, 2 adds to the accepted list, 3 adds to the failed list, and
      // any other type is ignored.
      switch (reportType)
      {
          case 1: statusLabel.setText(status + "\n");
              break;
          // The first entry is stored bare and later ones get a comma and two spaces, so "1" then
          // "2" yields "1,  2".
          case 2: if (acceptedCommandList != "")
                  {
                       acceptedCommandList += ",  " + status;
                  }
                  else
                  {
                   acceptedCommandList = status ;
                  }
                  
              break;
           case 3: if (failCommandList != "")
                  {
                  failCommandList += ",  " + status;
                  }
                  else
                  {
                 failCommandList =  status ;
                  }
            break;
           default: break;
      }
    }

    @Override
    public void reportComPort(String comPort)
    {
        // Selecting the reported port also fires the box's action listener, which passes the same
        // name back to setComPort.
        selectComm.setSelectedItem(comPort); 
    }
    
    @Override
    public void reportBaudRate(String baudRate)
    {
        
    }
    

    public CommConection getCommConection()
    {
        return commConection;
    }

    /**
     * Must be called before the user interacts with the window; both worker threads and the port
     * combo listener use this reference.
     */
    public void setCommConection(CommConection commConection)
    {
        this.commConection = commConection;
    }

   
    
}
