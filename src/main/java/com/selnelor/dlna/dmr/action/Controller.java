/*
 * Lists the three sources that can issue an action, one of which each action stores.
 */
package com.selnelor.dlna.dmr.action;

public enum Controller {
    DMR,
    LOCAL,
	DMP;
}
