/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.selnelor.dlna.player;

public abstract class PlayerSupportAbstract {
}
