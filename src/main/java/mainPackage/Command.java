/*
 * Holds one command for a Programer run: the text to send, the reply that counts as success, a
 * delay after sending, a baud-check value, a report string and three flags. Only
 * isPositiveResponse and toString do more than get or set a field.
 */
package mainPackage;

/*
 * Represents a command sent to the CE or ZC/WC
 */
public class Command {

    private int baudCheck = 0;
    private String commandReport = "";
    private boolean startPro_press = false;
    private boolean closePrt_press = false; //true means closePrt_press has been pressed
    private boolean getSettings_press = false;
    /**
     * Null until set; toString then prints "null".
     */
    private String sendCommand = null;
    private String positiveResponse = null;
    private int delayAfterSend = 0;
    
   /*
    * Compares the specified response in relation to the expected positive response
    */
    public boolean isPositiveResponse(String expResponse){
        // Exact, case-sensitive match; a null expResponse throws NullPointerException, and a null
        // positiveResponse makes every non-null reply return false.
        return expResponse.equals(positiveResponse);        
    }
    
    @Override
    public String toString(){
        return "sendCommand=" + sendCommand
                + ", positiveResponse= " + positiveResponse
                + ", delay: " + delayAfterSend;
    }
    
    public String getSendCommand() {
        return sendCommand;
    }

    public void setSendCommand(String sendCommand) {
        this.sendCommand = sendCommand;
    }

    public String getPositiveResponse() {
        return positiveResponse;
    }

    public void setPositiveResponse(String positiveResponse) {
        this.positiveResponse = positiveResponse;
    }
    
    public int getDelayAfterSend(){
        return delayAfterSend;
    }
    
    public void setDelayAfterSend(int delayAfterSend){
        this.delayAfterSend = delayAfterSend;
    }

    public boolean isClosePrt_press() {
        return closePrt_press;
    }

    public void setClosePrt_press(boolean closePrt_press) {
        this.closePrt_press = closePrt_press;
    }

    public String getCommandReport() {
        return commandReport;
    }

    public void setCommandReport(String commandReport) {
        this.commandReport = commandReport;
    }

    public boolean isGetSettings_press() {
        return getSettings_press;
    }

    public void setGetSettings_press(boolean getSettings_press) {
        this.getSettings_press = getSettings_press;
    }

    public int getBaudCheck() {
        return baudCheck;
    }

    public void setBaudCheck(int baudCheck) {
        this.baudCheck = baudCheck;
    }
    
}
