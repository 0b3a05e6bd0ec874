/*
 * Declares an empty abstract class with no state or behavior.
 */
package com.selnelor.dlna.player;

public abstract class PlayerBaseAbstract {
}
