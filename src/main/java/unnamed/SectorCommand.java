package unnamed;

/**
 * Command 8, stand in the named sector.
 */
public class SectorCommand extends Command {
    private String sector;

    /**
     * The name is stored as given; null or empty is not rejected.
     */
    public SectorCommand(String asector) {
        super(8);
        sector = asector;
    }

    public String getSector() {
        return sector;
    }
}
