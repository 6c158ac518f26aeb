/*
 * Adapts a jssc SerialPort to OutputStream: every write ends in one writeBytes call, and jssc
 * failures surface as IOException carrying the original as cause.
 */
package com.solveVan.pc.comms.jssc;

import java.io.IOException;
import java.io.OutputStream;

import jssc.SerialPort;
import jssc.SerialPortException;

/*
 * Writes bytes to a jssc SerialPort
 */
public class JsscOutputStream extends OutputStream {

    private SerialPort serialPort;

    public JsscOutputStream(SerialPort serialPort) {
        this.serialPort = serialPort;
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps only the low eight bits of b, as OutputStream requires.
        write(new byte[]{(byte) b});
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        try {
            serialPort.writeBytes(bytes);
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
