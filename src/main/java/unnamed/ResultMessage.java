package unnamed;

/**
 * Item of type 3 wrapping a command.
 */
public class ResultMessage extends Item {
    private Command command;

    public ResultMessage(Command acommand) {
        super(3);
        command = acommand;
    }

    public Command getCommand() {
        return command;
    }
}
