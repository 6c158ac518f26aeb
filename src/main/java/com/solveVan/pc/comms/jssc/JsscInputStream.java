package com.solveVan.pc.comms.jssc;

import java.io.IOException;
import java.io.InputStream;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

/*
 * Reads the bytes that arrive on a jssc SerialPort
 */
public class JsscInputStream extends InputStream {

    //how long read() waits for a byte, in milliseconds
    private static int READ_WAIT = 100;
    private SerialPort serialPort;

    public JsscInputStream(SerialPort serialPort) {
        this.serialPort = serialPort;
    }

    /*
     * returns the next byte, or -1 when none arrives within READ_WAIT
     */
    @Override
    public int read() throws IOException {
        try {
            return serialPort.readBytes(1, READ_WAIT)[0] & 0xFF;
        } catch (SerialPortTimeoutException ex) {
            return -1;
        } catch (SerialPortException ex) {
            throw new IOException(ex);
        }
    }

    /*
     * the port is closed by CommConection.disconnect
     */
    @Override
    public void close() throws IOException {
    }
}
