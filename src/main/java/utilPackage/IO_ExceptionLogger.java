package utilPackage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IO_ExceptionLogger {

    private static String LOG_FILE = "IO_ExceptionLog.txt";

    /*
     * Sends System.out and System.err to the log file in the working directory,
     * appending, so the trace of a crash is kept
     */
    public static void logSystemOut() {
        try {
            PrintStream log = new PrintStream(new FileOutputStream(LOG_FILE, true), true);
            System.setOut(log);
            System.setErr(log);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(IO_ExceptionLogger.class.getName()).log(Level.SEVERE, "ERROR OPENING " + LOG_FILE, ex);
        }
    }
}
