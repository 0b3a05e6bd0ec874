// Stand-in for the vendor display capability record (not served here): 1 where the sink supports
// the format, 0 where it does not.
package com.selnelor.android.hidisplaymanager;

public class DispFmt {
    public int ENC_FMT_PAL = 1;
    public int ENC_FMT_NTSC = 1;
}
