/*
 * Contract for a transform set up by init, then applied per block.
 */
package unnamed;

public interface BlockTransform
{
	void init(boolean forEncryption, byte[] key, byte[] iv);

	int blockSize();

	int process(byte[] in, int inOff, byte[] out, int outOff);

	void reset();
}
