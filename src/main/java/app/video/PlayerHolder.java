/*
 * Declares an empty abstract type with no members.
 */
package app.video;

public abstract class PlayerHolder {
}
