/*
 * Callback contract through which a serial port name and baud rate are reported, both as strings.
 */
package mainPackage;

public interface ComPortListener {

	void reportComPort(String port);
	void reportBaudRate(String baudRate);
}
