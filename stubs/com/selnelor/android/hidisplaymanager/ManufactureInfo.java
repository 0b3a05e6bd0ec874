// Stand-in for the vendor record of the connected display's EDID data (not served here).
package com.selnelor.android.hidisplaymanager;

public class ManufactureInfo {
    public String mfrsName = "";
    public String mSinkName = "";
    public int mProductCode;
    public int mSeriaNumber;
    public int mYear;
    public int mTVWidth;
    public int mTVHight;
}
