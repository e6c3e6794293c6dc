package unnamed;

/**
 * Command 22, an extra function by its code.
 */
public class ExtraFunctionCommand extends Command {
    private int code;

    /**
     * The code is kept as given; no range is checked.
     */
    public ExtraFunctionCommand(int acode) {
        super(22);
        code = acode;
    }

    public int getCode() {
        return code;
    }
}
