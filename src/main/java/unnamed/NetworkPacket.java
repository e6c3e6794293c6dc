/*
 * Base class for the XML packets exchanged with the server, plus the framing and text helpers they
 * share. Outgoing packets build a "D" root through createRequest, and encodePacket turns it into
 * bytes, either plain or framed with length-prefixed XML and argument sections. Incoming bytes go
 * through parse, which unframes them, decodes the arguments and picks a subclass from the numeric
 * "T" element. That subclass's apply then fills its fields, after which parse reads the limits
 * into it.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.XMLElement;

public abstract class NetworkPacket {
  
  // Строка в байты UTF-8.
  protected static byte[] toUtf8Bytes(String s) throws UnsupportedEncodingException {
    return s.getBytes("utf-8");
  }

  private int protocolId;
  protected Limits limits;
  
  /**
   * The "T" child carries the type number that parse reads back on the receiving side, and the
   * current limits are written next to it.
   */
  protected XMLElement createRequest(int dmlType) {
    XMLElement dmlRequest = new XMLElement(new Hashtable(), false, false);
    dmlRequest.setName("D");
    addChildWithValue(dmlRequest, "T"
      , Integer.toString(dmlType));
    limits.writeLimits(dmlRequest);
    return dmlRequest;
  }
  
  protected NetworkPacket(int protocolId) {
    this.protocolId = protocolId;
    this.limits = new Limits();
  }

  // Новый ключ, полученный в аргументе со слотом 0 (крипторежим).
  public byte[] newKey = null;

  // Разбирает полученный пакет. В крипторежиме буфер начинается с 0x10,
  // за ним идут секция XML и секция аргументов.
  public static NetworkPacket parse( byte[] packetData
                                   , CipherChain cipher, boolean preambula) {
    // Without preambula the whole buffer is XML and args stays empty. With it, only the second
    // section passes through the cipher. An argument with hasExtra and extra 0 is taken as a new
    // key, which must be of type 1 and at least 90 bytes; a later key overrides an earlier one.
    try {
      byte[] xmlData = packetData;
      byte[] key = null;
      Argument[] args = new Argument[0];
      if (preambula) {
        if (packetData.length < 2) { throw new Exception("NetworkPacketClass.parse: крипторежим, буфер данных < 2 байта."); }
        if (packetData[0] != (byte) 0x10) { throw new Exception("NetworkPacketClass.parse: крипторежим, преамбула не 0x10."); }
        Vector sections = splitSections(packetData, 1);
        if (sections == null || sections.size() < 2) { throw new Exception("NetworkPacketClass.parse: крипторежим, не удалось разобрать пакет на секции."); }
        xmlData = (byte[]) sections.elementAt(0);
        byte[] argsData = (byte[]) sections.elementAt(1);
        if (argsData.length > 0) {
          argsData = cipher.process(argsData);
          Vector argsVector = Argument.decodeAll(argsData);
          args = new Argument[argsVector.size()];
          for (int ii = 0; ii < args.length; ii++) {
            args[ii] = (Argument) argsVector.elementAt(ii);
            if (args[ii].hasExtra) {
              if (args[ii].extra == 0) {
                if (args[ii].type != 1) { throw new Exception("NetworkPacketClass.parse: крипторежим, получение нового ключа: неверный формат ключа."); }
                if (args[ii].bytes.length < 90) { throw new Exception("NetworkPacketClass.parse: крипторежим, получение нового ключа: размер ключа < 90 байт."); }
                key = args[ii].bytes;
              }
            }
          }
        }
      }
      XMLElement dmlResponse = new XMLElement(new Hashtable(), false, false);
      dmlResponse.parseString(new String(xmlData, "UTF-8"));
      XMLElement typeNode = findChild(dmlResponse, "T");
      if (typeNode == null) { return null; }
      // A missing or non-numeric number leaves -1, which reaches the default branch and returns
      // null.
      int dmlType = -1;
      try {
        dmlType = Integer.parseInt(typeNode.getContent());
      } catch (Exception e) {}
      NetworkPacket packet = null;
      switch (dmlType) {
        case 1: packet = new HelloResponse(); break;
        case 3: packet = new ConfigResponse(); break;
        case 4: packet = new CloseResponse(); break;
        case 0: case 72: case 5:
          packet = new RawRequest(dmlType); break;
        case 11: packet = new MessageResponse(); break;
        case 14: packet = new StatusResponse(); break;
        case 22: packet = new SyncResponse(); break;
        case 27: packet = new OrderOfferResponse(); break;
        case 62: packet = new TimeSync(); break;
        case 65: packet = new BalanceResponse(); break;
        case 68: packet = new StartOrderResponse(); break;
        case 70: packet = new FinishOrderResponse(); break;
        case 71: packet = new UpdateOrderResponse(); break;
        default: // прочие управляющие пакеты из Диспетчера игнорируются
             return null;
      }
      // Order matters: apply fills the subclass, isValid can then reject it, and only an accepted
      // packet receives limits and the new key.
      packet.apply(dmlResponse, args, preambula);
      if ( ! packet.isValid()) { return null; }
      packet.getLimits().readLimits(dmlResponse);
      packet.newKey = key;
      return packet;
    } catch (Throwable e) {
      // Every failure, including the checks above, reaches the caller as the original throwable
      // rather than as null.
      throw rethrow(e);
    }
  }
  
  public NetworkPacket apply(XMLElement xmlBuffer, Argument[] args, boolean keyed) {
    return this;
  }
  
  public int getProtocolId() {
    return protocolId;
  }
  
  public abstract XMLElement buildRequest(boolean keyed);
  
  public abstract Vector buildFields(boolean keyed);
  
  public boolean isValid() {
    return true;
  }
  
  public static Vector splitText(String text, String sep, boolean doTrim)  {
    // Returns an empty Vector for null text or a null or empty separator, and doTrim only drops
    // empty pieces without stripping whitespace. Example with "\n": "a\n\nb" gives "a", "b" with
    // doTrim and "a", "", "b" without it. A trailing separator never adds a final empty piece.
    Vector retObj = new Vector();
    if (text == null || sep == null) { return retObj; }
    if (sep.length() == 0) {
      return retObj;
    }
    String item = null;
    int pos = 0;
    int newPos = text.indexOf(sep);
    if (newPos == -1) {
      newPos = text.length();
    }
    while (true) {
      item = text.substring(pos, newPos);
      if ( ! doTrim || item.length() != 0) {
        retObj.addElement(item);
      }
      pos = newPos + sep.length();
      newPos = text.indexOf(sep, pos);
      if (newPos == -1) {
        newPos = text.length();
      }
      if (pos >= text.length()) { break; }
    }
    return retObj;
  }

   /**
    * Splits at the first occurrence only, so "a:b:c" with ":" gives "a" and "b:c"; returns null
    * when the separator is absent.
    */
   public static String[] splitOnce(String text, String sep) {
    String[] ar = new String[2];
    int pos = text.indexOf(sep);
    if (pos == -1) { return null; }
    ar[0] = text.substring(0, pos);
    ar[1] = text.substring(pos + sep.length());
    return ar;
  }
  
  public Limits getLimits() {
    return limits;
  }
  
  public static void insertSorted(Vector v, Integer val) {
    // Expects ascending Integers and keeps them sorted. The scan stops at the first element
    // greater than val, so val lands after any equal ones: inserting 10 into 5, 10, 15 gives 5,
    // 10, 10, 15.
    int i = 0;
    for (;;) {
      if (i >= v.size()) { break; }
      if (((Integer) v.elementAt(i)).intValue() > val.intValue()) { break; }
      i++;
    }
    if (i < v.size()) {
      v.insertElementAt(val, i);
    } else {
      v.addElement(val);
    }
  }
  
  public static XMLElement addChild(XMLElement parentNode, String name) {
    XMLElement childNode = new XMLElement(new Hashtable(), false, false);
    parentNode.addChild(childNode);
    childNode.setName(name);
    return childNode;
  }
  
  public static XMLElement addChildWithValue( XMLElement parentNode, String name
                                         , String val) {
    XMLElement childNode = addChild(parentNode, name);
    childNode.setContent(val);
    return childNode;
  }
  
  public static XMLElement findChild(XMLElement parentNode, String name) {
    // Searches direct children only, and the first exact name match wins.
    Vector children = parentNode.getChildren();
    int pos = 0;
    for (;;) {
      if (pos >= children.size()) { break; }
      XMLElement child = (XMLElement) children.elementAt(pos);
      if (child.getName().equals(name)) { break; }
      pos++;
    }
    if (pos == children.size()) { return null; }
    return (XMLElement) children.elementAt(pos);
  }
  
  /**
   * Собирает пакет для отправки; при ошибке возвращает null.
   */
  public static byte[] encodePacket( XMLElement dmlRequest
    , Vector arguments, boolean preambula
    , CipherChain cipher) {
    // Framed layout: byte 0x10, the XML length as a varint, the XML, the argument length as a
    // varint, then the arguments, which are ciphered only when non-empty. The array is sized
    // exactly to these parts, matching what parse and splitSections read back. OutOfMemoryError is
    // rethrown.
    byte[] retObj = null;
    try {
      byte[] dmlRequestBuffer = toUtf8Bytes(dmlRequest.toString());
      
      if ( ! preambula) { return dmlRequestBuffer; }
      
      byte[] argsBuffer = Argument.encodeAll(arguments);
      if (argsBuffer.length > 0) {
        argsBuffer = cipher.process(argsBuffer);
      }
      
      int ofs0 = 1;
      int dmlBufLenLen = ByteCodec.varintSize(dmlRequestBuffer.length);
      int argBufLenLen = ByteCodec.varintSize(argsBuffer.length);
      retObj = new byte[ ofs0 + dmlBufLenLen + dmlRequestBuffer.length
        + argBufLenLen + argsBuffer.length];
      retObj[0] = (byte) 0x10;
      int ofs = ofs0;
      ofs += ByteCodec.writeVarint(dmlRequestBuffer.length, retObj, ofs);
      System.arraycopy(dmlRequestBuffer, 0, retObj, ofs
        , dmlRequestBuffer.length);
      ofs += dmlRequestBuffer.length;
      ofs += ByteCodec.writeVarint(argsBuffer.length, retObj, ofs);
      System.arraycopy(argsBuffer, 0, retObj, ofs, argsBuffer.length);
    } catch (OutOfMemoryError e) {
      throw e;
    } catch (Throwable t) { retObj = null; }
    return retObj;
  }
  
  private static Vector splitSections(byte[] dat, int ofs) {
    // res[0] receives a section's length and res[1] the size of its varint header, so the body
    // starts at ofs + res[1]. A buffer ending exactly at ofs gives an empty Vector, and a length
    // running past the end throws.
    Vector retObj = null;
    try {
      if (dat.length < ofs) { return null; }
      retObj = new Vector();
      if (dat.length == ofs) { return retObj; }
      int[] res = new int[2];
      for (;;) {
        if ( ! ByteCodec.readVarint(dat, ofs, res)) {
          throw new Exception("NetworkPacketClass.splitToSections: ошибка чтения заголовка секции.");
        }
        if (ofs + res[1] + res[0] > dat.length) {
          throw new Exception("NetworkPacketClass.splitToSections: размер секции, записанный в заголовке, выходит за пределы буфера.");
        }
        int ofs2 = ofs + res[1];
        byte[] sec = new byte[res[0]];
        System.arraycopy(dat, ofs2, sec, 0, sec.length);
        retObj.addElement(sec);
        ofs = ofs2 + res[0];
        if (ofs >= dat.length) { break; }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
    return retObj;
  }

  // Пробрасывает исключение дальше, не объявляя его в throws.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // At call sites T is inferred as RuntimeException, and the cast is erased at run time, so the
    // original throwable propagates unchanged; the return type only lets callers write throw
    // rethrow(e).
    throw (T) thrown;
  }

}
