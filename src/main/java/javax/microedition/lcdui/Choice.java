package javax.microedition.lcdui;

/**
 * This interface represents lists of elements that can be selected.
 * The following kinds of choice are defined:
 * 
 * EXCLUSIVE -- exactly one element can be selected.
 * MULTIPLE -- any number of elements can be selected.
 * IMPLICIT -- the focused element is the selected one.
 * POPUP -- the choices are shown as a popup.
 */
public interface Choice
{
    
    /**
     * Exclusive choice type.
     */
    public static final int EXCLUSIVE = 0;
    
    /**
     * Implicit choice type.
     */
    public static final int IMPLICIT = 1;
    
    /**
     * Multiple choice type.
     */
    public static final int MULTIPLE  = 2;
    
    /**
     * Popup choice style constant.
     */
    public static final int POPUP = 3;
    
    /**
     * Text wrapping constant.
     */
    public static final int TEXT_WRAP_DEFAULT = 4;
    /**
     * Text wrapping constant.
     */
    public static final int TEXT_WRAP_OFF = 5;
    /**
     * Text wrapping constant.
     */
    public static final int TEXT_WRAP_ON = 6;
    
    /**
     * This method adds a new String element with an optional Image
     * to the end of the list.
     * 
     * @param stringPart
     *                   - the string part of the element being added.
     * @param imagePart
     *                   - the image part of the element being added.
     * @return The index assigned to the item.
     */
    public int append(String stringPart, Image imagePart);
    
    /**
     * This method returns the currently selected index.
     * 
     * @return The currently selected index.
     */
    public int getSelectedIndex();
}
