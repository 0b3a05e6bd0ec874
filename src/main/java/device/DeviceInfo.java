/*
 * Gathers device and display facts for an Android box: a device id taken from a network MAC, a
 * boot property or the Android id; details of the attached display from a display manager, proc
 * files or the EDID dump; the current resolution, IP address, network type and codec list.
 * Constructing an instance stores the Context in a static field and at once broadcasts a handshake
 * intent carrying these ids, so the MAC is resolved and cached at that point. The display manager
 * is also static, created lazily by whichever of getResolution or fillDisplayInfo runs first and
 * then shared. Sysfs and proc text is read through SystemUtils and picked apart with regex groups,
 * and most failures are caught and yield empty, null or partly filled results. A few static
 * helpers wrap the app's private shared preferences.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import app.device.DeviceUtils;

import com.selnelor.android.hidisplaymanager.HiDisplayManager;
import com.selnelor.android.hidisplaymanager.ManufactureInfo;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import org.json.JSONArray;

public class DeviceInfo {
    /**
     * Shared by all instances and the static methods; created on first use by getResolution or
     * fillDisplayInfo and reused after that.
     */
    private static HiDisplayManager displayManager = null;
    private final String tag = getClass().getSimpleName();
    /**
     * Static, so each constructor call replaces the Context used by every instance, not just the
     * new one.
     */
    private static Context context;
    private JSONArray jsonArray = null;

    // Display mode names keyed by the format code reported by HiDisplayManager
    private static String modeTable[][][] = {
            {{"1080P/60"},{"0"}},
            {{"1080P/50"},{"1"}},
            {{"1080P/30"},{"2"}},
            {{"1080P/25"},{"3"}},
            {{"1080P/24"},{"4"}},
            {{"1080i/60"},{"5"}},
            {{"1080i/50"},{"6"}},
            {{"720P/60"},{"7"}},
            {{"720P/50"},{"8"}},
            {{"576P/50"},{"9"}},
            {{"480P/60"},{"10"}},
            {{"PAL"},{"11"}},
            {{"PAL_N"},{"12"}},
            {{"PAL_Nc"},{"13"}},
            {{"NTSC"},{"14"}},
            {{"NTSC_J"},{"15"}},
            {{"NTSC_PAL_M"},{"16"}},
            {{"SECAM_SIN"},{"17"}},
            {{"SECAM_COS"},{"18"}},
            {{"1080P_24_FRAME_PACKING"},{"19"}},
            {{"720P_60_FRAME_PACKING"},{"20"}},
            {{"720P_50_FRAME_PACKING"},{"21"}},

            {{"861D_640X480_60"},{"22"}},
            {{"VESA_800X600_60"},{"23"}},
            {{"VESA_1024X768_60"},{"24"}},
            {{"VESA_1280X720_60"},{"25"}},
            {{"VESA_1280X800_60"},{"26"}},
            {{"VESA_1280X1024_60"},{"27"}},
            {{"VESA_1360X768_60"},{"28"}},
            {{"VESA_1366X768_60"},{"29"}},
            {{"VESA_1400X1050_60"},{"30"}},
            {{"VESA_1440X900_60"},{"31"}},
            {{"VESA_1440X900_60_RB"},{"32"}},
            {{"VESA_1600X900_60_RB"},{"33"}},
            {{"VESA_1600X1200_60"},{"34"}},
            {{"VESA_1680X1050_60"},{"35"}},
            {{"VESA_1680X1050_60_RB"},{"36"}},
            {{"VESA_1920X1080_60"},{"37"}},
            {{"VESA_1920X1200_60"},{"38"}},
            {{"VESA_1920X1440_60"},{"39"}},
            {{"VESA_2048X1152_60"},{"40"}},
            {{"VESA_2560X1440_60_RB"},{"41"}},
            {{"VESA_2560X1600_60_RB"},{"42"}},

            {{"3840X2160/24"},{"64"}},
            {{"3840X2160/25"},{"65"}},
            {{"3840X2160/30"},{"66"}},
            {{"3840X2160/50"},{"67"}},
            {{"3840X2160/60"},{"68"}},
            {{"4096X2160/24"},{"69"}},
            {{"4096X2160/25"},{"70"}},
            {{"4096X2160/30"},{"71"}},
            {{"4096X2160/50"},{"72"}},
            {{"4096X2160/60"},{"73"}},

            {{"3840X2160_23_976"},{"74"}},
            {{"3840X2160_29_97"},{"75"}},
            {{"720P_59_94"},{"76"}},
            {{"1080P_59_94"},{"77"}},
            {{"1080P_29_97"},{"78"}},
            {{"1080P_23_976"},{"79"}},
            {{"1080i_59_94"},{"80"}},
    };


    String defaultValue = "";

    /**
     * The Context must be assigned before sendHandshake, which reads it for the package name and
     * the Android id; the handshake also makes the first, cached MAC lookup.
     */
    public DeviceInfo(Context context) {
        this.context = context;
        sendHandshake();
    }

    /**
     * Returns an EdidInfo even when the dump is missing or malformed, with fields not found left
     * at their defaults. A parse error stops filling at that point, so any later field keeps its
     * default or raw text.
     */
    public static EdidInfo readEdid() {
        EdidInfo edidInfo = new EdidInfo();
        try {
            File file = new File("/sys/devices/virtual/amhdmitx/amhdmitx0/edid");
            if (file.exists()) {
                // Parses the textual EDID dump of the HDMI transmitter
                String text = SystemUtils.readFile(file.getPath());
                // matchGroup yields the first capture group; \w+ stops at the first space, so a
                // name of several words keeps only its first word.
                edidInfo.manufacturerName = SystemUtils.matchGroup(text, "Rx Manufacturer Name: (\\w+)", 1, false);
                edidInfo.productName = SystemUtils.matchGroup(text, "Rx Product Name: (\\w+)", 1, false);
                edidInfo.productCode = SystemUtils.matchGroup(text, "Rx Product Code: (\\w+)", 1, false);
                edidInfo.serialNumber = SystemUtils.matchGroup(text, "Rx Serial Number: (\\w+)", 1, false);
                String value = SystemUtils.matchGroup(text, "Manufacture Year: (\\d+)", 1, false);
                if (value != null && !value.equals(""))
                    edidInfo.manufactureYear = Integer.valueOf(value);
                value = SystemUtils.matchGroup(text, "Manufacture Week: (\\d+)", 1, false);
                if (value != null && !value.equals(""))
                    edidInfo.manufactureWeek = Integer.valueOf(value);
                // For example a line 'Physcial size(cm): 60 x 34' captures '60 x 34', splits on
                // 'x' into '60 ' and ' 34', and the trims give width 60 and height 34.
                value = SystemUtils.matchGroup(text, "Physcial size\\(cm\\): (\\d+ x \\d+)", 1, false);
                if (value != null && !value.equals("")) {
                    String[] s = value.split("x");
                    if (s.length == 2) {
                        edidInfo.width = Integer.valueOf(s[0].trim());
                        edidInfo.height = Integer.valueOf(s[1].trim());
                    }
                }
                // Serial and product code arrive as hex and are rewritten in decimal, e.g. serial
                // '1A2B' becomes '6699'. Text that is not hex throws NumberFormatException, caught
                // below, so a bad serial leaves productCode still in hex.
                if (edidInfo.serialNumber != null)
                    edidInfo.serialNumber = Long.valueOf(Long.parseLong(edidInfo.serialNumber, 16)).toString();
                if (edidInfo.productCode != null)
                    edidInfo.productCode = Integer.valueOf(Integer.parseInt(edidInfo.productCode, 16)).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return edidInfo;
    }

    /**
     * Turns the sysfs mode string into the rate-after-slash form, e.g. '1080p60hz' becomes
     * '1080p/60'. Returns '' when the file is absent, reads as null or throws.
     */
    public static String readDisplayMode() {
        String resolution = "";
        try {
            File file = new File("/sys/class/display/mode");
            if (file.exists()) {
                String text = SystemUtils.readFile(file.getPath());
                if(text != null) {
                    resolution = text.trim();
                    resolution = resolution.replace("p", "p/");
                    // Each 'i' gets a slash after it as well, so '1080i50hz' becomes '1080i/50'.
                    resolution = resolution.replace("i", "i/");
                    resolution = resolution.replace("Hz", "");
                    resolution = resolution.replace("hz", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Returns one toString line per codec, not CodecInfo objects, in MediaCodecList index order.
     */
    public static ArrayList listCodecs() {
        ArrayList list = new ArrayList();
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            CodecInfo codecInfo = new CodecInfo();
            codecInfo.name = mediaCodecInfo.getName();
            // The three capability queries exist only from API 29; on older releases the flags
            // stay false and toString leaves them out.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                codecInfo.softwareOnly =  mediaCodecInfo.isSoftwareOnly();
                codecInfo.hardwareAccelerated =  mediaCodecInfo.isHardwareAccelerated();
                codecInfo.vendor =  mediaCodecInfo.isVendor();
            }
            codecInfo.types =  mediaCodecInfo.getSupportedTypes();
            // e.g. a line such as 'c2.android.avc.decoder,types=[video/avc],SoftwareOnly'.
            list.add(codecInfo.toString());
        }
        return list;
    }

    /**
     * Filled by getDeviceId; a null result is not kept as an answer, so the lookup runs again on
     * the next call.
     */
    private String cachedMacAddress = null;
    /**
     * Set only when the Settings lookup returns without throwing.
     */
    private String cachedAndroidId = null;

    /**
     * Tries sources in a fixed order and stops at the first non-null one: eth0, wlan0, then on API
     * 33+ the ro.boot.mac property, then on API 30+ that property for a fixed list of manufacturer
     * and model pairs, and last on API 30+ an id derived from the Android id. Only a
     * SocketException from interface enumeration is caught here, giving null.
     */
    private String resolveMacAddress() {
        try {
            String address = null;
            // findMacByName returns on the first name match, so an eth0 with no hardware address
            // gives null and the search moves on to wlan0.
            address = findMacByName("eth0");
            if (address == null)
                address = findMacByName("wlan0");
            if (address == null && context != null) {
                if (address == null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    address = SystemUtils.getSystemProperty("ro.boot.mac");
                    // Accepted only in the 17-character colon form, e.g. 'AA:BB:CC:DD:EE:FF'; any
                    // other value is dropped so the later sources are tried.
                    if (address.length() != 17 || !address.contains(":"))
                        address = null;
                }
                if (address == null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    String manufactory = android.os.Build.MANUFACTURER;
                    // On API 30 to 32 only these manufacturer and model pairs read the boot
                    // property.
                    if ((manufactory.equals("Cytetor")  && android.os.Build.MODEL.equals("A162")) ||
                            (manufactory.equals("Google")  && android.os.Build.MODEL.equals("TX11")) ||
                            (manufactory.equals("Google")  && android.os.Build.MODEL.equals("B110")) ||
                            (manufactory.equals("Google")  && android.os.Build.MODEL.equals("G7pro")) ||
                            (manufactory.equals("Amlogic")  && android.os.Build.MODEL.equals("H96_MAX_X4")) ||
                            (manufactory.equals("PALS")  && android.os.Build.MODEL.equals("B110")) ||
                            (manufactory.equals("Droidlogic")  && android.os.Build.MODEL.equals("Mbox_Y4")) ) {
                        address = SystemUtils.getSystemProperty("ro.boot.mac");
                        if (address.length() != 17 || !address.contains(":"))
                            address = null;
                    }
                }
            }
            if(address == null && context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                address = deriveMacFromId();

            return address;
        } catch (java.net.SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Maps the display manager's format code to a name through modeTable, e.g. code 7 gives
     * '720P/60', while a code not in the table gives ''. A code of -1 falls back to the proc
     * display file, and a failure there returns ''.
     */
    public static String getResolution() {
        String resolution = "";
        if(displayManager == null) displayManager = new HiDisplayManager();
        int displayFmt = displayManager.getFmt();
        if(displayFmt != -1) {
            String code = String.valueOf(displayFmt);
            for (int i = 0; i < modeTable.length; i++) {
                if (code.equals(modeTable[i][1][0])) {
                    resolution = modeTable[i][0][0];
                    break;
                }
            }
        }
        else {
            try {
                File file = new File("proc/hisi/msp/disp1");
                if (file.exists()) {
                    String text = SystemUtils.readFile(file.getPath());
                    // Leaves resolution "" when the pattern does not match, as the other paths do.
                    resolution = SystemUtils.matchGroup(text, "DispMode\\s+:(\\w+)", 1, false);
                    if (resolution != null) {
                        // e.g. 'DispMode   :1080p60' captures '1080p60', which becomes '1080p/60'.
                        resolution = resolution.replace("p", "p/");
                        resolution = resolution.replace("i", "i/");
                    } else
                        resolution = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return resolution;
    }
    /**
     * Formats the hardware address as uppercase hex pairs joined by colons, e.g. bytes 0, 26, -1
     * give '00:1A:FF', since %02X prints a negative byte as its unsigned value. Returns null when
     * there is no hardware address or the query throws, and '' for an empty one.
     */
    private String formatMac(final NetworkInterface networkinterface) {
        final byte[] mac;
        try {
            mac = networkinterface.getHardwareAddress();
            if(mac == null)
                return null;
        } catch (Exception e1) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X:", mac[i]));
        }
        if (sb.length() > 0) {
            // Drops the colon left after the last byte.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    /**
     * A null name matches the first interface. Only the first interface whose name matches,
     * ignoring case, is checked; its formatted MAC, possibly null, is returned without looking
     * further.
     */
    private String findMacByName(final String interfacename) throws SocketException {
        for (final NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (interfacename == null || nif.getName().equalsIgnoreCase(interfacename)) {
                return formatMac(nif);
            }
        }
        return null;
    }
    // Builds a MAC-like id: a hex digit sum of the Android id's head followed by its last ten characters
    public String deriveMacFromId(){
        try {
            String androidId = getCachedAndroidId();
            // e.g. id '0123456789abcdef': the head '012345' sums to 15, formatted '0f', and with
            // the tail '6789abcdef' this gives '0f:67:89:ab:cd:ef'. An id of ten characters or
            // fewer, such as 'no_value', a null id, or a head character that is not hex gives null
            // through the catch.
            if(androidId.length() > 10) {
                int hash = 0;
                for(int i=0; i<androidId.length()-10; i++){
                    hash += Integer.parseInt(androidId.substring(i, i+1), 16);
                }
                String temp = String.format("%02x", hash) + androidId.substring(androidId.length()-10);
                return temp.substring(0, 2) + ":" + temp.substring(2, 4) + ":" + temp.substring(4, 6) + ":" + temp.substring(6, 8) + ":" + temp.substring(8, 10) + ":" + temp.substring(10, 12);
            }
        } catch(Exception ee){}
        return null;
    }

    /**
     * Reads the Android id fresh on each call, without the cache; returns null on any exception,
     * such as when the context is null.
     */
    public String getAndroidId() {
        try {
            return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch(Exception e){
           return null;
        }
    }
    /**
     * Returns the cached id, or reads it once. If the read throws, 'no_value' is returned and
     * nothing is cached, so the next call tries again; a null from Settings leaves the cache empty
     * as well.
     */
    public String getCachedAndroidId() {
        String androidId = cachedAndroidId;
        if(androidId == null) {
            androidId = "no_value";
            try {
                androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                cachedAndroidId = androidId;
            } catch (Exception e) {
            }
        }
        return androidId;
    }

    /**
     * Lazy, cached wrapper around resolveMacAddress; the constructor's handshake makes the first
     * call.
     */
    public String getDeviceId() {
        if(cachedMacAddress == null)
            cachedMacAddress = resolveMacAddress();
        return cachedMacAddress;
    }

    /**
     * On the listed manufacturers, values come from HiDisplayManager or the SelneLor proc files
     * and the method returns early. Other devices use the EDID dump and display mode files. Any
     * failure in the first branch returns with the map partly filled and skips the EDID path.
     */
    public void fillDisplayInfo(Map map) {
        try {
            String manLabel = Build.MANUFACTURER;
            if (manLabel.equals("Selnelor") || manLabel.equals("Cytetor") || manLabel.equals("Jiuzhou")) {
                if (displayManager == null) displayManager = new HiDisplayManager();
                // A null ManufactureInfo switches to the HDMI sink proc file, which supplies name,
                // code, serial and year but no sink name or size.
                ManufactureInfo mInfo = displayManager.GetManufactureInfo();
                String resolution = getResolution();
                if (mInfo != null) {
                    map.put("display-Name", mInfo.mfrsName);
                    map.put("display-SinkName", mInfo.mSinkName.trim());
                    map.put("display-ProductCode", String.valueOf(mInfo.mProductCode));
                    map.put("display-SeriaNumber", String.valueOf(mInfo.mSeriaNumber));
                    map.put("display-Year", String.valueOf(mInfo.mYear));
                    map.put("display-Size", String.valueOf(mInfo.mTVWidth) + "/" + String.valueOf(mInfo.mTVHight));
                } else {
                    try {
                        String text = SystemUtils.readFile("/proc/hisi/msp/hdmi0_sink");
                        String value = SystemUtils.matchGroup(text, "ManufacturerName\\s+:\\s+(\\w+)", 1, false);
                        String code = SystemUtils.matchGroup(text, "ProductCode\\s+:\\s+(\\w+)", 1, false);
                        String serial = SystemUtils.matchGroup(text, "SerialNumber\\s+:\\s+(\\w+)", 1, false);
                        String year = SystemUtils.matchGroup(text, "YearOfManufacture\\s+:\\s+(\\w+)", 1, false);

                        map.put("display-Name", value);
                        map.put("display-ProductCode", code);
                        map.put("display-SeriaNumber", serial);
                        map.put("display-Year", year);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                map.put("display-resolution", resolution);
                // refreshRate is the text after the first slash, e.g. '720P/60' gives '60'; it is
                // left out when there is no slash, the slash comes first, or nothing follows it.
                int pos = resolution.indexOf("/");
                if(pos > 0 && resolution.length() > pos+1)
                    map.put("refreshRate", resolution.substring(pos+1));
                map.put("display-HdmiState", getHdmiState());
                map.put("display-HDMISuspendEnable", String.valueOf(displayManager.getHDMISuspendEnable()));
                map.put("display-HDMISuspendTime", String.valueOf(displayManager.getHDMISuspendTime()));
                map.put("display-HDCPstate",  String.valueOf(displayManager.getHdcp()));
                map.put("display-isHdmiHDCPEnable",  String.valueOf(displayManager.isHdmiHDCPEnable()));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // readEdid catches its own errors, so this path writes the name, code, serial, year
            // and size keys even with no EDID; String.valueOf turns a missing product code or
            // serial into the text 'null'.
            EdidInfo edid = readEdid();
            map.put("display-Name", edid.manufacturerName);
            // productName is null when the EDID file is absent or has no product name line.
            map.put("display-SinkName", edid.productName == null ? null : edid.productName.trim());
            map.put("display-ProductCode", String.valueOf(edid.productCode));
            map.put("display-SeriaNumber", String.valueOf(edid.serialNumber));
            map.put("display-Year", String.valueOf(edid.manufactureYear));
            map.put("display-Size", String.valueOf(edid.width) + "/" + String.valueOf(edid.height));
            // Same refreshRate rule as the first branch, applied to the sysfs form such as
            // '1080p/60'.
            String resolution = readDisplayMode();
            map.put("display-resolution", resolution);
            int pos = resolution.indexOf("/");
            if (pos > 0 && resolution.length() > pos + 1)
                map.put("refreshRate", resolution.substring(pos + 1));
        } catch (Exception e) {

        }
    }

    /**
     * Builds 'CEC:Rsen' from the HDMI proc file, e.g. CECNetwork ON, HotPlug YES and Rsen YES give
     * 'ON:YES'. A HotPlug value other than YES gives 'ON:UNKNOWN', a missing HotPlug line gives
     * just 'UNKNOWN', and a missing CECNetwork leaves the part before the colon empty. Returns
     * null when the file cannot be read.
     */
    public String getHdmiState() {
        try {
            String text = SystemUtils.readFile("/proc/hisi/msp/hdmi0");
            String Rsen = SystemUtils.matchGroup(text, "Rsen\\s+:\\s+(\\w+)", 1, false);
            String HotPlug = SystemUtils.matchGroup(text, "HotPlug\\s+:\\s+(\\w+)", 1, false);
            String CECNetwork = SystemUtils.matchGroup(text, "CECNetwork\\s+:\\s+(\\w+)", 1, false);
            String retval = CECNetwork == null ? "" : CECNetwork;
            retval += ":";
            if(HotPlug == null)
                retval = "UNKNOWN";
            else if(HotPlug.equals("YES"))
                retval += Rsen;
            else
                retval += "UNKNOWN";
            return  retval;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * From API 30 the MAC filter is ignored and the last non-loopback IPv4 address on any
     * interface that is up wins. Before that, only interfaces matching filterMac are used, or all
     * of them when it is "", and an IPv6 address is used only when no IPv4 address is found.
     */
    public String getIpAddress(String filterMac) {
        String localip = "";
        String netip = "";
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress ip = null;
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                String mac = formatMac(ni);
                // From API 30 each IPv4 address found overwrites localip, so the last non-loopback
                // IPv4 address on the last interface that is up is returned, and IPv6 is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (ni.isUp()) {
                        Enumeration<InetAddress> ias = ni.getInetAddresses();
                        while (ias.hasMoreElements()) {
                            ip = ias.nextElement();
                            if (!ip.isLoopbackAddress() && ip instanceof Inet4Address)
                                localip = ip.getHostAddress();
                        }
                    }
                } else if (ni.isUp() && (filterMac.equals("") || (mac != null && mac.equals(filterMac)))) {

                    Enumeration<InetAddress> ias = ni.getInetAddresses();
                    while (ias.hasMoreElements()) {
                        ip = ias.nextElement();
                        if (!ip.isLoopbackAddress()) {
                            // On matching interfaces the last IPv6 and the last IPv4 address seen
                            // are kept apart, so IPv4 can take priority below.
                            if (ip instanceof Inet6Address)
                                netip = ip.getHostAddress();

                            if (ip instanceof Inet4Address)
                                localip = ip.getHostAddress();
                        }
                    }
                }
            }

            if (localip.equals(""))
                localip = "";
            // The IPv6 address is used only when no IPv4 address was found.
            if (localip.equals("") && !netip.equals(""))
                localip = netip;

        } catch (SocketException e1) {
            e1.toString();
            // An enumeration failure discards anything found so far and returns ''.
            localip = "";
        }
        return localip;
    }

    /**
     * Returns the active network's type name, e.g. 'WIFI' or 'ETHERNET', or 'NONE' when nothing is
     * connected or connecting or the lookup throws.
     */
    public String getNetworkType() {
        String ret = "NONE";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting())
                ret = activeNetInfo.getTypeName();
        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }
    /**
     * Sends the package name, the MAC-based device id, the cached and fresh Android ids, the
     * derived id and the serial number as extras of the handshake intent. The broadcast is skipped
     * when this app is itself the settings package named as its target.
     */
    public void sendHandshake() {
        Intent intent = new Intent();
        intent.setAction("bg.brasano.settings.HANDSHAKE");
        intent.putExtra("packageName", context.getApplicationContext().getPackageName());
        String display = "";
        // The first getDeviceId call resolves and caches the MAC; the repeat on the next line
        // reads the cache.
        intent.putExtra("getDeviceId", getDeviceId());
        display += ", getDeviceId=" + getDeviceId();
        intent.putExtra("getAndroidKey", getCachedAndroidId());
        display += ", getAndroidKey=" + getCachedAndroidId();
        intent.putExtra("getAndroidId", getAndroidId());
        display += ", getAndroidId=" + getAndroidId();
        // Recomputed from the cached Android id; it equals getDeviceId when, on API 30+, no
        // interface MAC or boot property was found.
        intent.putExtra("getAndroidIDD",  deriveMacFromId());
        display += ", getAndroidIDD=" + deriveMacFromId();
        intent.putExtra("getDeviceSerialNumber", SystemUtils.getDeviceSerialNumber());
        SystemUtils.getDeviceSerialNumber();
        if(!context.getPackageName().equals("bg.brasano.rc.settings"))
            DeviceUtils.sendBroadcastSafely(context.getApplicationContext(), intent, "bg.brasano.rc.settings");
    }

    /**
     * Name of the private shared preferences file used by the static helpers below.
     */
    private static final String PREFERENCES = "DeviceInfo";

    private static boolean flag;

    /** The app's shared preference store. */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key is absent; the parameter shadows the instance field of the
     * same name.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putPreference(Context context, String key, String value) {
        // apply() updates the in-memory store at once and writes to disk in the background, so a
        // getPreference right after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setFlag(boolean value) {
        flag = value;
    }

    /**
     * The same value sendHandshake sends as its serial number extra.
     */
    public static String getSerialNumber() {
        return SystemUtils.getDeviceSerialNumber();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
