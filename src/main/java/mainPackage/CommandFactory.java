package mainPackage;

import java.util.ArrayList;
import java.util.List;

/*
 * Builds the lists of commands sent to the BTM-222 Bluetooth adapter
 */
public class CommandFactory {

    //kinds of check, kept in Command.baudCheck
    private static int NONE = 0;
    public static int BAUD_CHECK = 1;
    public static int ADAPTER_CHECK = 2;
    public static int LOOP_CHECK = 3;
    //answers
    private static String OK = "OK";
    private static String ADAPTER_LISTING_END = "ATX=1"; //only the adapter's settings listing ends so
    private static String ADAPTER_NAME = "EFI Analytics";
    private static String PIN = "1234"; //the pair code of the setup guide

    /*
     * answered only when the port is at the adapter's baud rate
     */
    public static List<Command> discoverBaud() {
        List<Command> commands = new ArrayList<Command>();
        commands.add(newCommand("AT\r", OK, 300, BAUD_CHECK, ""));
        return commands;
    }

    /*
     * answered positively only by the adapter's settings listing
     */
    public static List<Command> varify_BT_Adapter() {
        List<Command> commands = new ArrayList<Command>();
        commands.add(newCommand("ATI1\r", ADAPTER_LISTING_END, 500, ADAPTER_CHECK, ""));
        return commands;
    }

    public static List<Command> getSettings() {
        List<Command> commands = new ArrayList<Command>();
        commands.add(newCommand("ATI1\r", OK, 1000, NONE, ""));
        return commands;
    }

    /*
     * a programmed adapter has moved to its new baud rate, so an answer means a fresh one
     */
    public static List<Command> programLoopCheck() {
        List<Command> commands = new ArrayList<Command>();
        commands.add(newCommand("AT\r", OK, 300, LOOP_CHECK, ""));
        return commands;
    }

    public static List<Command> getMS1Commands(String nameCount) {
        List<Command> commands = getSettingCommands(nameCount);
        commands.add(newCommand("ATL1\r", OK, 500, NONE, "5")); //9600
        return commands;
    }

    public static List<Command> getMS2MS3Commands(String nameCount) {
        List<Command> commands = getSettingCommands(nameCount);
        commands.add(newCommand("ATL5\r", OK, 500, NONE, "5")); //115200
        return commands;
    }

    /*
     * the name, the pin, no flow control and the slave role
     */
    private static List<Command> getSettingCommands(String nameCount) {
        List<Command> commands = new ArrayList<Command>();
        if (nameCount.equals("Default") || nameCount.equals("")) {
            commands.add(newCommand("ATN=" + ADAPTER_NAME + "\r", OK, 500, NONE, "D"));
        } else {
            commands.add(newCommand("ATN=" + ADAPTER_NAME + " " + nameCount + "\r", OK, 500, NONE, "1"));
        }
        commands.add(newCommand("ATP=" + PIN + "\r", OK, 500, NONE, "2"));
        commands.add(newCommand("ATC0\r", OK, 500, NONE, "3"));
        commands.add(newCommand("ATR1\r", OK, 500, NONE, "4"));
        return commands;
    }

    private static Command newCommand(String sendCommand, String positiveResponse, int delayAfterSend, int baudCheck, String commandReport) {
        Command command = new Command();
        command.setSendCommand(sendCommand);
        command.setPositiveResponse(positiveResponse);
        command.setDelayAfterSend(delayAfterSend);
        command.setBaudCheck(baudCheck);
        command.setCommandReport(commandReport);
        return command;
    }
}
