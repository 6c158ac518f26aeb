/*
 * Sends a list of commands through the shared connection one at a time and passes each outcome to
 * three listener lists. For each command, process writes it, waits its delay, reads once, hands
 * any raw answer to the message listeners, then judges the answer line by line. A command with a
 * report tag goes to the status and progress listeners. A command without one can set the
 * found-baud or adapter-verified state on the CommConection, or announce a fresh adapter.
 * Listeners run on the caller's thread in the order they were added.
 */
package mainPackage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Sends a list of commands to the Bluetooth adapter on the open port and
 * reports how each one was answered
 */
public class Programer {

    private CommConection commConection;
    /**
     * Report types handed to status listeners: 2 for an accepted tagged command and 3 for a failed
     * one.
     */
    private static int REPORT_ACCEPTED_COMMAND = 2;
    private static int REPORT_FAILED_COMMAND = 3;

    /**
     * Plain lists: adding a listener twice makes it hear each event twice, and remove takes out
     * only the first copy.
     */
    List<MessageListener> messageListeners = new ArrayList<MessageListener>();
    List<ProgressListener> progressListener = new ArrayList<ProgressListener>();
    List<StatusMessageListener> statusMessageListener = new ArrayList<StatusMessageListener>();

    public Programer(CommConection commConection) {
        this.commConection = commConection;
    }

    /*
     * Writes each command, waits its delay, reads the answer and judges it
     */
    public void process(List<Command> commands) {
        for (Command command : commands) {
            String answer = "";
            try {
                commConection.write(command.getSendCommand());
                // The wait lets the adapter's reply arrive before the single read that follows it.
                Thread.sleep(command.getDelayAfterSend());
                answer = commConection.readString(1);
            } catch (IOException | InterruptedException ex) {
                // A failed send or read is only logged; answer stays empty and the loop goes on to
                // the next command.
                Logger.getLogger(Programer.class.getName()).log(Level.SEVERE, "ERROR SENDING " + command, ex);
            }
            if (!answer.isEmpty()) {
                reportMessage(answer);
            }
            boolean accepted = false;
            // An answer such as "ATI1\r\nATX=1\r\n" splits into "ATI1" and "ATX=1", and the
            // command counts as accepted if any one line is positive; an empty answer still gives
            // one empty line to check.
            for (String line : answer.split("\r\n")) {
                accepted = accepted || command.isPositiveResponse(line);
            }
            // A tagged command only reports, so its check kind is never looked at;
            // CommandFactory's setting commands carry tags "D" or "1" to "5", and its check
            // commands carry none.
            if (!command.getCommandReport().isEmpty()) {
                reportStatus(command.getCommandReport(), accepted ? REPORT_ACCEPTED_COMMAND : REPORT_FAILED_COMMAND);
                notifyProgress(5, "5 Command " + command.getCommandReport() + " accepted: " + accepted + " /Programer");
            } else if (accepted && command.getBaudCheck() == CommandFactory.BAUD_CHECK) {
                commConection.setFoundBaud(true);
            } else if (accepted && command.getBaudCheck() == CommandFactory.ADAPTER_CHECK) {
                commConection.bt_aVerified = true;
            } else if (accepted && command.getBaudCheck() == CommandFactory.LOOP_CHECK) {
                reportMessage("Fresh adapter found");
            }
        }
    }

    //---- MESSAGE LISTNER ---AND ---REPORT MESSAGE
    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void reportMessage(String message) {
        for (MessageListener listener : messageListeners) {
            listener.reportMessage(message);
        }
    }

    //----PROGRESS LISNER
    public void addProgressListener(ProgressListener listener) {
        progressListener.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListener.remove(listener);
    }

    public void notifyProgress(int progress, String progressLog) {
        for (ProgressListener listener : progressListener) {
            listener.notifyProgress(progress, progressLog);
        }
    }

    //----STATUS Lisner
    public void addStatusMessageListener(StatusMessageListener listener) {
        statusMessageListener.add(listener);
    }

    public void removeStatusMessageListener(StatusMessageListener listener) {
        statusMessageListener.remove(listener);
    }

    public void reportStatus(String status, int reportType) {
        for (StatusMessageListener listener : statusMessageListener) {
            listener.reportStatus(status, reportType);
        }
    }
}
