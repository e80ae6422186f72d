package protocol;

/**
 * The frame codec: hex text to bytes and back, the six-byte bodies of a register read and a
 * register write, and the Modbus CRC-16 that ends every frame (sent low byte first).
 */
public final class ByteValueDecoder {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteValueDecoder() {
    }

    /** Hex text such as "01030000" to its bytes; null when it is not whole hex byte pairs. */
    public static byte[] decode(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    /** As decode, but never null: text that is not hex gives no bytes. */
    public static byte[] toBytes(String hex) {
        byte[] bytes = decode(hex);
        return bytes == null ? new byte[0] : bytes;
    }

    /** Bytes to upper-case hex text, two digits a byte. */
    public static String decode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }

    /** The body of a read: unit, function, first register, register count. */
    public static byte[] buildRequest(int unit, int function, int start, int count) {
        return new byte[]{(byte) unit, (byte) function, (byte) (start >> 8), (byte) start,
                (byte) (count >> 8), (byte) count};
    }

    /** The body of a function-6 write of one register. */
    public static byte[] encodeWrite(int unit, int register, int value) {
        return buildRequest(unit, 6, register, value);
    }

    /** Appends the CRC to a body and gives the hex text that goes on the bus. */
    public static String encode(byte[] body) {
        int crc = checksum(body, body.length);
        byte[] frame = new byte[body.length + 2];
        System.arraycopy(body, 0, frame, 0, body.length);
        frame[body.length] = (byte) (crc >> 8);
        frame[body.length + 1] = (byte) crc;
        return decode(frame);
    }

    /**
     * Modbus CRC-16 (poly 0xA001, start 0xFFFF) of the first length bytes, with its two bytes
     * swapped: the high byte of the result is the CRC's low byte, the one sent first.
     */
    public static int checksum(byte[] bytes, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return (crc & 0xff) << 8 | crc >> 8;
    }
}
