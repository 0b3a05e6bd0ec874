// Stand-in for the vendor display manager of HiSilicon-based boxes (not served here): it keeps
// the display settings of one device in memory so that the callers can read and change them.
package com.selnelor.android.hidisplaymanager;

import android.graphics.Rect;

public class HiDisplayManager {
    private static int fmt = 0;
    private static int savedFmt = 0;
    private static int optimalFormatEnable = 1;
    private static int hdrType = 0;
    private static final int[] outputEnable = {1, 1};
    private static final DispFmt capability = new DispFmt();
    private static ManufactureInfo manufactureInfo;

    public int getFmt() { return fmt; }

    public int setFmt(int format) { fmt = format; return 0; }

    public int saveParam() { savedFmt = fmt; return 0; }

    public int getOptimalFormatEnable() { return optimalFormatEnable; }

    public int setOptimalFormatEnable(int enable) { optimalFormatEnable = enable; return 0; }

    public Rect getGraphicOutRange() { return new Rect(0, 0, 1920, 1080); }

    public int getOutputEnable(int port) { return outputEnable[port]; }

    public DispFmt getDisplayCapability() { return capability; }

    public int getHDRType() { return hdrType; }

    /** The connected sink's data; null while no sink has reported it. */
    public ManufactureInfo GetManufactureInfo() { return manufactureInfo; }

    public int getHDMISuspendEnable() { return 0; }

    public int getHDMISuspendTime() { return 0; }

    public int getHdcp() { return 0; }

    public boolean isHdmiHDCPEnable() { return false; }
}
