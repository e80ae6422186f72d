/*
 * Stand-in for the battery management system: no such device is here, so this plays its part.
 * It holds a table of 16-bit registers and answers Modbus-RTU-like frames from it: function 4
 * gives its unit address, 3 reads registers, 6 writes one register and echoes the frame. Every
 * frame ends with the Modbus CRC-16, low byte first; a frame with a bad CRC, for another unit or
 * with an unknown function gets no answer. Own code, written from the app's callers.
 */
package bms;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class BmsDevice {
    /** The unit address that function 4 reports; reads and writes must name it (or 255). */
    public final int unitAddress;
    private final Map<Integer, Integer> registers = new HashMap<>();

    public BmsDevice(int unitAddress) {
        this.unitAddress = unitAddress;
    }

    public int get(int register) {
        return registers.getOrDefault(register, 0);
    }

    public void set(int register, int value) {
        registers.put(register, value & 0xffff);
    }

    /** The answer to one frame, or null when the device stays silent. */
    public byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 4) {
            return null;
        }
        int n = frame.length;
        int crc = crc16(frame, n - 2);
        if ((frame[n - 2] & 0xff) != (crc & 0xff) || (frame[n - 1] & 0xff) != (crc >> 8)) {
            return null;
        }
        int unit = frame[0] & 0xff;
        int function = frame[1] & 0xff;
        if (n != 8) {
            return null;
        }
        int first = word(frame, 2);
        int second = word(frame, 4);
        if (function == 4) {
            return withCrc(new byte[]{(byte) unit, 4, 2, (byte) (unitAddress >> 8), (byte) unitAddress});
        }
        if (unit != unitAddress && unit != 255) {
            return null;
        }
        if (function == 3) {
            if (second < 1 || second > 125) {
                return null;
            }
            byte[] body = new byte[3 + 2 * second];
            body[0] = (byte) unit;
            body[1] = 3;
            body[2] = (byte) (2 * second);
            for (int i = 0; i < second; i++) {
                int value = get(first + i);
                body[3 + 2 * i] = (byte) (value >> 8);
                body[4 + 2 * i] = (byte) value;
            }
            return withCrc(body);
        }
        if (function == 6) {
            set(first, second);
            return Arrays.copyOf(frame, n);
        }
        return null;
    }

    private static int word(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
    }

    /** Appends the CRC, low byte first. */
    public static byte[] withCrc(byte[] body) {
        byte[] frame = Arrays.copyOf(body, body.length + 2);
        int crc = crc16(body, body.length);
        frame[body.length] = (byte) crc;
        frame[body.length + 1] = (byte) (crc >> 8);
        return frame;
    }

    /** Modbus CRC-16: reflected polynomial 0xA001, initial value 0xFFFF. */
    public static int crc16(byte[] bytes, int length) {
        int crc = 0xffff;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xa001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }
}
