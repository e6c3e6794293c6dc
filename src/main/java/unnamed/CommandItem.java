/*
 * An Item built with type 3 that carries one Command for later retrieval.
 */
package unnamed;

public class CommandItem extends Item {
    private Command command;

    public CommandItem(Command acommand) {
        super(3);
        command = acommand;
    }

    public Command getCommand() {
        return command;
    }
}
