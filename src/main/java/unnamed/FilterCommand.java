/*
 * Fields outside the chosen mode keep their defaults (null, false, 0.0, 0), so a reader has to
 * check mode before using them.
 */
package unnamed;

/**
 * Command 30, a filter change: mode 0 the sector filter text, mode 1 the tariff filter.
 */
public class FilterCommand extends Command {
    public int mode;
    public String sectorFilter;
    public boolean tariffFilterOn;
    public double minFare;
    public double kmInMinFare;
    public double ratePerKm;
    public int combination;

    public FilterCommand(String asectorFilter) {
        super(30);
        mode = 0;
        sectorFilter = asectorFilter;
    }

    /**
     * This form leaves sectorFilter null, so a mode-1 command carries no sector text.
     */
    public FilterCommand(boolean atariffFilterOn, double aminFare, double akmInMinFare, double aratePerKm, int acombination) {
        super(30);
        mode = 1;
        tariffFilterOn = atariffFilterOn;
        minFare = aminFare;
        kmInMinFare = akmInMinFare;
        ratePerKm = aratePerKm;
        combination = acombination;
    }
}
