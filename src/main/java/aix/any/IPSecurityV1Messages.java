/*
 * Holds the English text for two resource keys: a description of collecting IPv4 and IPv6 packet
 * filter rules and tunnel definitions, and a warning with two placeholders. Java's
 * ListResourceBundle reads the key-value table from getContents when a lookup is made.
 */
package aix.any;

import java.util.ListResourceBundle;

public class  IPSecurityV1Messages extends ListResourceBundle
{
     private static final String COPYRIGHT = 
         "Acme Confidential OCO Source Materials 5724-F82 " +
             "(C) Copyright Acme Corp. 2004 " + 
                 "The source code for this program is not published or " +
                     "otherwise divested of its trade secrets, " +
                         "irrespective of what has been deposited with the " + 
                             "U.S. Copyright Office.";
    /**
     * Equals this class's fully qualified name, so it can serve as the base name passed to
     * ResourceBundle.getBundle.
     */
    public static final String CLASS_NAME = "aix.any.IPSecurityV1Messages";    
    public static final String description = "description";
    /**
     * The key's value matches its constant's name, so the message text begins with the same code.
     */
    public static final String HCVXA0070W = "HCVXA0070W";
    
    /**
     * Returns the shared static array itself rather than a copy.
     */
    public Object[][] getContents()
    {
        return contents_;
    }

    /**
     * Each row is a {key, text} pair, and each key must appear in only one row.
     */
    private static final Object [][] contents_ =
    {
        {description,
             "Collects IPv4 and/or IPv6 packet filter rules " +
                 "and tunnel definitions.\n" +
                 "Commands: For packet filter rules: /usr/sbin/lsfilt.\n" +
                     "For tunnel definitions: /usr/sbin/lstun.\n" +
                         "Default parameters:\n" +
                             "Parameter Name:\n" +
                                 "RULE_ID Default Value: All packet filter " +
                                     "rules.\n" +
                                         "TUNNEL_ID Default Value: All tunnel " +
                                          "definitions."},
        {HCVXA0070W,
             "HCVXA0070W Filter rule {0} cannot be accessed for {1} IP version."},            
};
}
