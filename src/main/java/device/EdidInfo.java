package device;

/**
 * Fields read from the display's EDID dump; those the dump does not give keep their defaults.
 */
public class EdidInfo {
    /**
     * Strings stay null and numbers 0 when the dump lacks them.
     */
    public String manufacturerName;
    public String productName;
    public String productCode;
    public String serialNumber;
    public int manufactureYear;
    public int manufactureWeek;
    public int width;
    public int height;
}
