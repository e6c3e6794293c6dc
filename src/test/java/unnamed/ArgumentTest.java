package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class ArgumentTest {
    @Test
    public void taggedRecordsRoundTrip() {
        Vector args = new Vector();
        Argument text = new Argument("127.0.0.1:5000");
        text.setExtra(16);
        args.addElement(text);
        Argument number = new Argument(new int[] {-1});
        number.setExtra(18);
        args.addElement(number);
        Vector back = Argument.decodeAll(Argument.encodeAll(args));
        assertEquals(2, back.size());
        assertEquals("127.0.0.1:5000", ((Argument) back.elementAt(0)).text);
        assertEquals(16, ((Argument) back.elementAt(0)).extra);
        assertArrayEquals(new int[] {-1}, ((Argument) back.elementAt(1)).ints);
    }

    @Test
    public void varintUsesSevenBitGroupsLowestFirst() {
        byte[] bs = new byte[5];
        assertEquals(2, ByteCodec.writeVarint(300, bs, 0));
        int[] value = new int[2];
        ByteCodec.readVarint(bs, 0, value);
        assertEquals(300, value[0]);
        assertEquals(2, value[1]);
    }
}
