package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * The 16-byte block engine of the protocol cipher (AES).
 */
public class BlockCipherEngine extends AESEngine {
}
