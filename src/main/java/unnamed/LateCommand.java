package unnamed;

/**
 * Command 17, running late by the given minutes.
 */
public class LateCommand extends Command {
    private int minutes;

    /**
     * Minutes are stored as given, with no range check.
     */
    public LateCommand(int aminutes) {
        super(17);
        minutes = aminutes;
    }

    public int getMinutes() {
        return minutes;
    }
}
