/*
 * Converts typed values (raw bytes, 16-bit, 32-bit, float and double arrays, and text) to and from
 * a compact binary record stream. encodeAll asks each Argument to encode itself into a
 * length-prefixed record and joins the records. decodeAll walks a buffer record by record and lets
 * decodeOne rebuild each Argument from its header and payload. A header may carry an extra value,
 * marked by a leading type of zero. Failures inside these methods leave as the original throwable,
 * passed on unchecked through rethrow.
 */
package unnamed;

import java.util.Vector;

public class Argument {
  /**
   * Selects the payload field, as the encode and decode switches show: 0x01 bytes, 0x02 shorts,
   * 0x03 ints, 0x8 floats, 0x9 doubles, 0x40 text. Zero is the extra marker on the wire, and a
   * record whose final type is still zero is dropped on decoding.
   */
  public int type;

  /**
   * When true, encode writes a zero varint and then extra ahead of the type; decodeOne sets it on
   * reading that pair.
   */
  public boolean hasExtra = false;
  public int extra;

  /**
   * Encode reads only the array or string that matches type; the others stay null.
   */
  public byte[] bytes = null;
  public short[] shorts = null;
  public int[] ints = null;
  public float[] floats = null;
  public double[] doubles = null;
  public String text = null;

  /**
   * Used by decodeOne, which fills in the payload field after reading the header.
   */
  private Argument(int type) {
    this.type = type;
  }

  public Argument(byte[] bytes) {
    this.type = 0x01;
    this.bytes = bytes;
  }

  public Argument(int[] ints) {
    this.type = 0x03;
    this.ints = ints;
  }

  public Argument(String text) {
    this.type = 0x40;
    this.text = text;
  }

  /**
   * Both fields are set together; encode ignores extra while hasExtra is false.
   */
  public void setExtra(int extra) {
    this.hasExtra = true;
    this.extra = extra;
  }

  public static byte[] encodeAll(Vector args) {
    // A null vector gives an empty buffer; every element must be an Argument.
    if (args == null) return new byte[0];
    // Two passes: each argument is encoded once and kept, so the output can be sized exactly
    // before copying. Example: records of 5 and 3 bytes give an 8-byte buffer, the second starting
    // at offset 5.
    byte[][] encoded = new byte[args.size()][];
    int totalEncodedLength = 0;
    for (int i = 0; i < encoded.length; i++) {
      encoded[i] = ((Argument) args.elementAt(i)).encode();
      totalEncodedLength += encoded[i].length;
    }
    byte[] encodedAll = new byte[totalEncodedLength];
    int currentEncodedOffset = 0;
    for (int i = 0; i < encoded.length; i++) {
      System.arraycopy(encoded[i], 0, encodedAll, currentEncodedOffset, encoded[i].length);
      currentEncodedOffset += encoded[i].length;
    }
    return encodedAll;
  }

  // Layout: varint length, optional (0, extra) varints, varint type, payload
  private byte[] encode() {
    try {
      // The header is everything inside the record after the length prefix: the type varint, plus
      // the zero marker and extra when hasExtra is set. The outer length counts header and payload
      // but not its own bytes.
      int totalHeaderSize = ByteCodec.varintSize(type);
      if (hasExtra) {
        totalHeaderSize += ByteCodec.varintSize(0x00);
        totalHeaderSize += ByteCodec.varintSize(extra);
      }
      byte[] encodedBytes = null;
      switch (type) {
      case 0x01:
        encodedBytes = this.bytes;
        break;
      case 0x02:
        encodedBytes = new byte[this.shorts.length * 2];
        int currentEncodedOffset = 0;
        for (int i = 0; i < this.shorts.length; i++) {
          // Each short becomes two bytes, low byte first; decodeOne reads them back in the same
          // order.
          encodedBytes[currentEncodedOffset++] = (byte) ((this.shorts[i]) & 0xFF);
          encodedBytes[currentEncodedOffset++] = (byte) ((this.shorts[i] >> 8) & 0xFF);
        }
        break;
      case 0x03:
        encodedBytes = new byte[this.ints.length * 4];
        currentEncodedOffset = 0;
        for (int i = 0; i < this.ints.length; i++) {
          // Byte order within each int is whatever ByteCodec.writeInt uses; decodeOne reads with
          // the matching readInt.
          ByteCodec.writeInt(this.ints[i], encodedBytes, currentEncodedOffset);
          currentEncodedOffset += 4;
        }
        break;
      case 0x8:
        encodedBytes = new byte[this.floats.length * 4];
        currentEncodedOffset = 0;
        for (int i = 0; i < this.floats.length; i++) {
          ByteCodec.writeInt(Float.floatToIntBits(this.floats[i]), encodedBytes, currentEncodedOffset);
          currentEncodedOffset += 4;
        }
        break;
      case 0x9:
        encodedBytes = new byte[this.doubles.length * 8];
        currentEncodedOffset = 0;
        for (int i = 0; i < this.doubles.length; i++) {
          // A double is split into its low 32 bits, written first, and its high 32 bits, written
          // second.
          long bdouble = Double.doubleToLongBits(this.doubles[i]);
          ByteCodec.writeInt((int) bdouble, encodedBytes, currentEncodedOffset);
          currentEncodedOffset += 4;
          ByteCodec.writeInt((int) (bdouble >> 32), encodedBytes, currentEncodedOffset);
          currentEncodedOffset += 4;
        }
        break;
      case 0x40:
        encodedBytes = this.text.getBytes("UTF-8");
        break;
      default:
        // An unsupported type, including zero, aborts encoding; the exception reaches the caller
        // unchanged through rethrow.
        throw new Exception("");
      }
      // Size is the length prefix's own varint size plus header plus payload, all known before
      // anything is written.
      byte[] encoded = new byte[ByteCodec.varintSize(totalHeaderSize + encodedBytes.length) + totalHeaderSize + encodedBytes.length];
      int currentEncodedOffset = 0;
      // Writing starts at offset 0, so the returned value serves as the offset just past the
      // prefix.
      currentEncodedOffset = ByteCodec.writeVarint(totalHeaderSize + encodedBytes.length, encoded, currentEncodedOffset);
      if (hasExtra) {
        currentEncodedOffset += ByteCodec.writeVarint(0x00, encoded, currentEncodedOffset);
        currentEncodedOffset += ByteCodec.writeVarint(extra, encoded, currentEncodedOffset);
      }
      currentEncodedOffset += ByteCodec.writeVarint(type, encoded, currentEncodedOffset);
      System.arraycopy(encodedBytes, 0, encoded, currentEncodedOffset, encodedBytes.length);
      return encoded;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Reads from the start of rawData until it is used up; if any record is malformed the whole call
   * throws, so no partial Vector is returned.
   */
  public static Vector decodeAll(byte[] rawData) {
    try {
      Vector decoded = new Vector();
      // A null buffer throws rather than giving an empty result, unlike encodeAll with a null
      // vector.
      if (rawData == null) throw new Exception("");
      int[] tmp = new int[2];
      int currentDataOffset = 0;
      while (currentDataOffset < rawData.length) {
        // As used here, readVarint puts the value in tmp[0] and the count of bytes consumed in
        // tmp[1]; false means no valid varint at this offset.
        if (!ByteCodec.readVarint(rawData, currentDataOffset, tmp)) throw new Exception("");
        currentDataOffset += tmp[1];
        // Rejects a record whose stated length runs past the end of rawData.
        if (currentDataOffset + tmp[0] > rawData.length) throw new Exception("");
        Argument a = decodeOne(rawData, currentDataOffset, tmp[0]);
        currentDataOffset += tmp[0];
        // Records of unknown type come back as null and are skipped, so the Vector can hold fewer
        // entries than the buffer has records.
        if (a != null) decoded.addElement(a);
      }
      return decoded;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static Argument decodeOne(byte[] rawData, int currentDataOffset, int argLength) {
    try {
      int argStart = currentDataOffset;
      int[] tmp = new int[2];
      if (!ByteCodec.readVarint(rawData, currentDataOffset, tmp)) throw new Exception("");
      currentDataOffset += tmp[1];
      Argument a = new Argument(tmp[0]);
      // A leading zero is the extra marker: the next varint is extra and the one after it the real
      // type.
      if (a.type == 0x00) {
        if (!ByteCodec.readVarint(rawData, currentDataOffset, tmp)) throw new Exception("");
        currentDataOffset += tmp[1];
        a.hasExtra = true;
        a.extra = tmp[0];
        if (!ByteCodec.readVarint(rawData, currentDataOffset, tmp)) throw new Exception("");
        currentDataOffset += tmp[1];
        a.type = tmp[0];
      }
      // Payload length is what remains of the argument after its header
      argLength = argStart + argLength - currentDataOffset;
      // Negative when the header varints ran past the record's declared length.
      if (argLength < 0) throw new Exception("");
      switch (a.type) {
      case 0x01:
        a.bytes = new byte[argLength];
        System.arraycopy(rawData, currentDataOffset, a.bytes, 0, argLength);
        break;
      case 0x02:
        // Payload length must be a multiple of the element size: 2 here, 4 for ints and floats, 8
        // for doubles.
        if ((argLength & 1) > 0) throw new Exception("");
        a.shorts = new short[argLength >> 1];
        for (int i = 0; i < a.shorts.length; i++) {
          // The high byte is shifted without masking, so its sign carries into the short; bytes
          // 0x34, 0xFF give 0xFF34.
          a.shorts[i] = (short) ((rawData[currentDataOffset++] & 0xFF) + (rawData[currentDataOffset++] << 8));
        }
        break;
      case 0x03:
        if ((argLength & 3) > 0) throw new Exception("");
        a.ints = new int[argLength >> 2];
        for (int i = 0; i < a.ints.length; i++) {
          a.ints[i] = ByteCodec.readInt(rawData, currentDataOffset);
          currentDataOffset += 4;
        }
        break;
      case 0x8:
        if ((argLength & 3) > 0) throw new Exception("");
        a.floats = new float[argLength >> 2];
        for (int i = 0; i < a.floats.length; i++) {
          a.floats[i] = Float.intBitsToFloat(ByteCodec.readInt(rawData, currentDataOffset));
          currentDataOffset += 4;
        }
        break;
      case 0x9:
        if ((argLength & 7) > 0) throw new Exception("");
        a.doubles = new double[argLength >> 3];
        for (int i = 0; i < a.doubles.length; i++) {
          // Masking the low word keeps its sign bits from overwriting the high word when the two
          // are ORed.
          long bdouble = ByteCodec.readInt(rawData, currentDataOffset) & 0xFFFFFFFFL;
          currentDataOffset += 4;
          bdouble |= ((long) (ByteCodec.readInt(rawData, currentDataOffset))) << 32;
          currentDataOffset += 4;
          a.doubles[i] = Double.longBitsToDouble(bdouble);
        }
        break;
      case 0x40:
        a.text = new String(rawData, currentDataOffset, argLength, "UTF-8");
        break;
      default:
        // Unknown types yield null, which decodeAll drops instead of failing.
        return null;
      }
      return a;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows any throwable without declaring checked exceptions
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
    // RuntimeException return type only lets callers write throw rethrow(t) to end their control
    // flow.
    throw (T) thrown;
  }
}
