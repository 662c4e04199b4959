package javax.microedition.lcdui;

/**
 * Base class for Displayables that draw themselves and take raw key
 * events.
 */
public abstract class Canvas extends Displayable
{
    
    /**
     * Key codes of the digit keys; each is the character code of the digit.
     */
    public static final int KEY_NUM2 = '2';
    public static final int KEY_NUM4 = '4';
    public static final int KEY_NUM5 = '5';
    public static final int KEY_NUM6 = '6';
    public static final int KEY_NUM8 = '8';
}
