package unnamed;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The padded (PKCS7) buffered block cipher of the protocol, keyed with a key and an IV.
 */
public class BufferedCipher extends PaddedBufferedBlockCipher {
    public BufferedCipher(CBCBlockCipher core) {
        super(core);
    }

    public void init(boolean encrypt, byte[] key, byte[] iv) {
        // The IV length must equal the block size of the wrapped cipher, or the CBC mode refuses
        // it.
        init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
    }

    // A bad padding is reported unchecked, like every other failure of a stage.
    public int doFinal(byte[] out, int outOff) {
        try {
            return super.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            // Only the message is kept; the original exception and its stack trace are dropped.
            throw new IllegalStateException(e.getMessage());
        }
    }
}
