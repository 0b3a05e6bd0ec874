/*
 * Holds one media codec's name, supported MIME types and capability flags, and renders them as a
 * single comma-separated line for codec listings.
 */
package device;

import java.util.Arrays;

class CodecInfo {
    String name;
    String[] types;
    boolean softwareOnly;
    boolean hardwareAccelerated;
    boolean vendor;

    @Override
    public String toString() {
        String s = name + ",types=" + Arrays.toString(types);
        if (softwareOnly)
            s += ",SoftwareOnly";
        if (hardwareAccelerated)
            s += ",HardwareAccelerated";
        if (vendor)
            s += ",Vendor";
        return s;
    }
}
