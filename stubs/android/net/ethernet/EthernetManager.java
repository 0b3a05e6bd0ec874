// Stand-in for the vendor Ethernet manager of set-top boxes (android.net.ethernet, not part of the
// Android SDK nor served here). CommonDef asks it, by reflection, for the name of the Ethernet
// interface; a device's framework returns it as Context.ETHERNET_SERVICE.
package android.net.ethernet;

public class EthernetManager {
    private final String interfaceName;

    public EthernetManager(String interfaceName) { this.interfaceName = interfaceName; }

    public String getInterfaceName() { return interfaceName; }
}
