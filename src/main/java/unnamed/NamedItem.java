package unnamed;

/**
 * Item of type 2, a connection event: number 0 connecting (name = host, code = server slot),
 * 1 disconnected, 2 connected (text = local address).
 */
public class NamedItem extends Item {
    public int number;
    public String name;
    public int code;
    public String text;

    public NamedItem(String aname, int acode) {
        super(2);
        number = 0;
        name = aname;
        code = acode;
    }

    public NamedItem(int anumber, String atext) {
        super(2);
        number = anumber;
        text = atext;
    }
}
