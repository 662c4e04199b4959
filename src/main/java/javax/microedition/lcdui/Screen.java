package javax.microedition.lcdui;

/**
 * Base class for the high-level Displayables: Form, List and TextBox.
 */
public abstract class Screen extends Displayable
{
}
