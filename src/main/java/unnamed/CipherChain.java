package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * The protocol cipher of one direction: a chain of the stages that AlertPlayer.create builds.
 *
 * Key layout (the client's key and the server's MTData or key record; at least 90 bytes): stages
 * back to back up to the end of the key, each one
 *   1 mode byte, of which the low two bits count: 0 block cipher, 1 add, 2 xor, 3 shuffle;
 *   then the bytes AlertPlayer.create reads for that mode:
 *     mode 0: a 16-byte IV;
 *     modes 1-3: a byte b giving (b >> 1 & 3) + 1 generators, then 4 bytes per generator.
 * A stage cut short by the end of the key is an error. Encoding runs the stages in key order,
 * decoding in reverse order; the stream stages keep their state from one message to the next,
 * so both ends must pass the same messages through their chains.
 */
public class CipherChain {
    private AlertPlayer[] stages;
    private boolean encrypt;

    private CipherChain(AlertPlayer[] stages, boolean encrypt) {
        this.stages = stages;
        this.encrypt = encrypt;
    }

    public static CipherChain fromBytes(byte[] key, boolean encrypt, Random random) {
        Vector list = new Vector();
        // A one-element array, so create can move the read position past each stage's bytes.
        int[] offset = new int[1];
        while (offset[0] < key.length) {
            byte mode = (byte) (key[offset[0]++] & 3);
            list.addElement(AlertPlayer.create(key, offset, mode, encrypt, random));
        }
        AlertPlayer[] stages = new AlertPlayer[list.size()];
        list.copyInto(stages);
        return new CipherChain(stages, encrypt);
    }

    public byte[] process(byte[] data) {
        for (int i = 0; i < stages.length; i++) {
            // Decoding walks the stages from last to first, undoing the encoding in reverse.
            data = stages[encrypt ? i : stages.length - 1 - i].process(data);
        }
        return data;
    }

    // Random stages until the key holds at least 90 bytes; one stage takes at most 18.
    public static byte[] generateKey(Random random) {
        byte[] buffer = new byte[90 + 18];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) random.nextInt(256);
        }
        int length = 0;
        // Each stage starts below 90 and takes at most 18 bytes, so it ends by 107, inside the
        // 108-byte buffer.
        while (length < 90) {
            // The mode byte is 0 to 3; the random bytes after it serve as that stage's IV or
            // generator data.
            buffer[length] = (byte) random.nextInt(4);
            // Mode 0 takes 1 + 16 = 17 bytes; other modes take 6 + 4k, where k = (b >> 1 & 3), so
            // k = 2 gives 3 generators and 14 bytes.
            length += buffer[length] == 0 ? 17 : 6 + 4 * (buffer[length + 1] >> 1 & 3);
        }
        // The key is cut to whole stages, between 90 and 107 bytes long.
        byte[] key = new byte[length];
        System.arraycopy(buffer, 0, key, 0, length);
        return key;
    }
}
