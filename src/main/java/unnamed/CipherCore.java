package unnamed;

import org.bouncycastle.crypto.modes.CBCBlockCipher;

/**
 * The chaining mode of the protocol cipher (CBC) over its block engine.
 */
public class CipherCore extends CBCBlockCipher {
    public CipherCore(BlockCipherEngine engine) {
        super(engine);
    }
}
