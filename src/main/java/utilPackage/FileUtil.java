package utilPackage;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Date;

public class FileUtil {

    /*
     * Writes the label and the current date and time on a line
     */
    public static BufferedWriter addTimeStamp(BufferedWriter out, String label) throws IOException {
        out.write(label + new Date());
        out.newLine();
        return out;
    }
}
