package unnamed;

/**
 * Command with no data; the type code is the command.
 */
public class PlainCommand extends Command {
    public PlainCommand(int atype) {
        // Any type code is accepted without a check.
        super(atype);
    }
}
