/*
 * Names each kind of network connection, including NONE for no connection, with the string that
 * getValue returns for it.
 */
package events;

import contract.NamedValue;

public enum ConnectionType implements NamedValue{
    WIFI("wifiConnection"),
    MOBILE("cellularConnection"), 
    NONE("noConnection"), 
    ETHERNET("ethernetConnection");

    private String value;

    ConnectionType(String value){
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
