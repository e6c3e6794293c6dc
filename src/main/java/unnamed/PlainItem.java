package unnamed;

/**
 * Command with no data; the type code is the command.
 */
public class PlainItem extends Command {
    public PlainItem(int atype) {
        super(atype);
    }
}
