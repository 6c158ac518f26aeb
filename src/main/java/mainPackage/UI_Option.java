/*
 * Builds a window where the user picks Simple, Advanced or Bluetooth Communication mode, then
 * opens the matching screen wired to one shared CommConection. The constructor creates that
 * connection, queues the window build on the Swing event thread and then calls
 * IO_ExceptionLogger.logSystemOut. showUI_Option stacks three titled description panels above a
 * combo box and an OK button, packs the frame and centers it with centerOnScreen. OptionPicked
 * reads the combo box, constructs the chosen screen, hands it the connection, registers it as a
 * listener and hides this window.
 */
package mainPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import utilPackage.IO_ExceptionLogger;

public class UI_Option {

    /**
     * Static, so every UI_Option instance adds its panels to, and hides, this same window.
     */
    public static JFrame optionFrame = new JFrame("User Options");
    

    public JPanel topPanel = new JPanel();
    public JPanel CenterPanel = new JPanel();
    public JPanel bottomPanel = new JPanel();

    public JPanel simplePanel = new JPanel();
    public JPanel advancedPanel = new JPanel();
    public JPanel bluetoothPanel = new JPanel();

    public JPanel levelPanel = new JPanel();
    public JPanel groupTopPanel = new JPanel();

    /**
     * Assigned in the same event-thread task that creates the OK button, so it is set before any
     * click can reach OptionPicked.
     */
    public static JComboBox userLevel = null;

    public JButton nextDialog = new JButton();


    private JLabel defaultLabel = new JLabel();
    private JLabel defaultLabel2 = new JLabel();

    private JLabel advanced = new JLabel();
    private JLabel testConection = new JLabel();

    /**
     * Created once per UI_Option; every screen opened from OK shares this single instance.
     */
    CommConection commConection;  // passes Comm. and serial data listener to all screens

    public UI_Option(String name) {

        optionFrame.setName(name);

        // Built before the UI is queued, so the connection already exists when the OK listener
        // first uses it.
        this.commConection = new CommConection();

        this.showUI_Option();
        IO_ExceptionLogger.logSystemOut();        //test passing out crash

    }

     public void showUI_Option() {

        // The build runs later on the event dispatch thread, so the constructor returns, and
        // logSystemOut runs, before the window is built or shown.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

        optionFrame.setPreferredSize(new Dimension(425, 350));
        // Closing this window ends the JVM; OptionPicked only hides it with setVisible(false),
        // which keeps the process running for the opened screen.
        optionFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        //upper portion of Panel
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

        simplePanel.setLayout(new BoxLayout(simplePanel, BoxLayout.Y_AXIS));
        groupTopPanel.setLayout(new BoxLayout(groupTopPanel, BoxLayout.Y_AXIS));
        //center portion of Panel
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
        
                defaultLabel = new JLabel("       Use simple mode for programming your bluetooth");
                defaultLabel2 = new JLabel("       adapter or just changing the connection baudrate.");

                advanced = new JLabel("Advanced mode is for trouble shooting with a terminal");
                testConection = new JLabel("Test that TunerStudio is communicating through the BT adapter");


        simplePanel.setBorder(BorderFactory.createTitledBorder("Simple Mode"));
        // In a Y_AXIS box this 67 by 0 area adds no height but sets a minimum width for the
        // column.
        simplePanel.add(Box.createRigidArea(new Dimension(67, 0)));
        simplePanel.add(Box.createRigidArea(new Dimension(0, 5)));
        simplePanel.add(defaultLabel);
        simplePanel.add(defaultLabel2);
        simplePanel.add(Box.createRigidArea(new Dimension(0, 10)));
        simplePanel.add(Box.createHorizontalGlue());


        advancedPanel.setBorder(BorderFactory.createTitledBorder("Advanced Mode"));
        advancedPanel.add(advanced);

        bluetoothPanel.setBorder(BorderFactory.createTitledBorder("Bluetooth communication"));
        bluetoothPanel.add(testConection);
        
        groupTopPanel.add(simplePanel);
        groupTopPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        groupTopPanel.add(advancedPanel);
        groupTopPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        groupTopPanel.add(bluetoothPanel);

        topPanel.add(Box.createRigidArea(new Dimension(0, 15)));
        topPanel.add(groupTopPanel);
        topPanel.add(Box.createRigidArea(new Dimension(0, 15)));

        //********************************************************************************************************
                String[] userLevel_options  = {"Simple","Advanced","Bluetooth Communication"};
                // The strings here must match the literals OptionPicked compares against, or no
                // branch fires.
                userLevel =  new JComboBox(userLevel_options);
                userLevel.setPreferredSize(new Dimension(150,25));
                levelPanel.add( userLevel);          
        //**************************************************************************************************************
                bottomPanel.add(Box.createRigidArea(new Dimension(0, 15)));
                bottomPanel.add(levelPanel);
                bottomPanel.add(Box.createRigidArea(new Dimension(0, 15)));

                JButton nextDialog = new JButton("OK");
                nextDialog.setPreferredSize(new Dimension(150,25));
                nextDialog.addActionListener(new OptionPicked());

                bottomPanel.add(nextDialog);


        // The center region stays empty; pack then sizes the frame to the 425 by 350 preferred
        // size set above.
        optionFrame.add(topPanel,BorderLayout.NORTH);        
        optionFrame.add(bottomPanel,BorderLayout.SOUTH);
        optionFrame.pack();

        // Center the frame on the screen     -------------------------------------------------------------------

        centerOnScreen(optionFrame,true);

        // pack must come before centerOnScreen, which reads the frame's current width and height;
        // before pack those are 0 and the frame's corner would land on screen center.
        optionFrame.setVisible(true);

            }
        });
     }

       /**
        * Places c so its middle sits at the screen's middle, using the default screen size only;
        * when absolute is false both offsets are halved, moving it toward the top-left.
        */
       public void centerOnScreen(Component c, boolean absolute) {

        int width = c.getWidth();
        int height = c.getHeight();

        // Assume a single screen view
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Integer division: on a 1920 by 1080 screen a 425 by 350 frame gets x = 960 - 212 = 748
        // and y = 540 - 175 = 365, or 374 and 182 when halved.
        int x = (screenSize.width / 2) - (width / 2);
        int y = (screenSize.height / 2) - (height / 2);

        if (!absolute) {
            x /= 2;
            y /= 2;
        }
        c.setLocation(x, y);
    }

    private class OptionPicked implements ActionListener{


        @Override
           public void actionPerformed(ActionEvent e) {

               // Three separate ifs; the labels are distinct, so only one branch runs per click.
               if(userLevel.getSelectedItem().equals("Simple")) {
            
                // Each OK press builds a new screen and adds it as a listener; this code never
                // removes earlier ones.
                Simple_GUI sg = new Simple_GUI("Simple Programmer");
                                //  pass out the reference to descendants             
                    sg.setCommConection(commConection);    //   pass out initialized serial port
                    // Simple and Advanced register message, port, progress and status listeners;
                    // the Bluetooth branch takes baud-rate events instead of message events.
                    commConection.addMessageListener(sg);
                    commConection.addComPortListener(sg);
                    commConection.addProgressListener(sg);                    
                    commConection.addStatusMessageListener(sg);

                    optionFrame.setVisible(false);
               }

               if(userLevel.getSelectedItem().equals("Advanced")) {

                   Main_GUI mg = new Main_GUI("Advanced Programmer");
                                //  pass out the reference to descendants
                    mg.setCommConection(commConection);    //   pass out initialized serial port
                    commConection.addMessageListener(mg);
                    commConection.addComPortListener(mg);
                    commConection.addProgressListener(mg);
                    commConection.addStatusMessageListener(mg);

                 optionFrame.setVisible(false);
               }
               if(userLevel.getSelectedItem().equals("Bluetooth Communication")) {
            
                   // This screen receives an empty title string.
                   Bt_Tester_GUI bt_connect = new Bt_Tester_GUI("");
                    bt_connect.setCommConection(commConection);    //  pass out initiated serial port
                    commConection.addComPortListener(bt_connect);
                    commConection.addProgressListener(bt_connect);
                    commConection.addStatusMessageListener(bt_connect);
                    commConection.addBaudRateListener(bt_connect);
                    
                 optionFrame.setVisible(false);
               }
        }
    }
}
