/*
 * Holds the version used to name installed native files and the message bundle.
 */
package SK.almevik.morena;

import java.util.ResourceBundle;

public interface MorenaConstants 
{
    public  static final int            VERSION = 100925448;
    
    public final static ResourceBundle MORENA_MESSAGES =
                       ResourceBundle.getBundle("resources/messages");
}
