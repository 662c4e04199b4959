/*
 * Checked exception that Manager throws when a type or locator is unknown.
 */
package javax.microedition.media;

public class MediaException extends Exception {
}
