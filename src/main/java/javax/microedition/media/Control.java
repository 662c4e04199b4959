package javax.microedition.media;

/**
 * Marker type of the controls a Controllable hands out.
 */
public interface Control {
}
