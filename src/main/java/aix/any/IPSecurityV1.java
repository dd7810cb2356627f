package aix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This collector can collect IPv4 and IPv6 packet filter rules information
 * and IPv4 and IPv6 tunnels (IBM tunnel and manual tunnel) information.
 */ 
public class IPSecurityV1 extends CollectorV2 {
   
    private static final int RELEASE = 1;
    private static final String[] TABLENAME = {"AIX_FILTER_RULES_V1", "AIX_IBM_TUNNELS_V1", "AIX_MANUAL_TUNNELS_V1"};
    private static final String DESCRIPTION =
       "Description: Collects all IPv4 and/or IPv6 packet filter rules and tunnel definitions.\n"+
       "Commands:\n"+
       "For packet filter rules: /usr/sbin/lsfilt\n"+
       "For tunnel definitions: /usr/sbin/lstun\n"+
       "Default parameters:\n"+
       "Parameter Name\n"+
       "RULE_ID    Default Value: All packet filter rules.\n"+
       "TUNNEL_ID  Default Value: All tunnel definitions.";      
    /**
     * Order matters: PARAMETERS[0] is read as the rule ids and PARAMETERS[1] as the tunnel ids.
     */
    private static final String[] PARAMETERS = {"RULE_ID", "TUNNEL_ID"};
    private static final String[] COMPATIBLE_OS = {"AIX"};
    private static String LIST_FILTER_COMMAND = "/usr/sbin/lsfilt";
    private static String LIST_TUNNEL_COMMAND = "/usr/sbin/lstun";
    private static String LIST_ACTIVE_FILTER_COMMAND_OPTION = "-a";
    private static String LIST_SPECIFIC_FILTER_COMMAND_OPTION = "-n";
    /**
     * Used both to join command-line words and to locate the rule id after "Rule" in lsfilt
     * output.
     */
    private static final String TOKEN_SEPARATOR = " ";
    
    /* These strings are the first lines of output
     * for a tunnel type, used to determine the start of the tunnel output */     
    private static final String IPV4_IBM_TUNNEL =          "Start list IBM tunnel for IPv4";
    private static final String IPV6_IBM_TUNNEL =          "Start list IBM tunnel for IPv6";
    private static final String IPV4_MANUAL_TUNNEL =       "Start list manual tunnel for IPv4";
    private static final String IPV6_MANUAL_TUNNEL =       "Start list manual tunnel for IPv6";
    
    /* This collector class name for messages. */
    private final String COLLECTOR_NAME = getClass().getName();
    
    /* Message catalog where common JAC messages are located. */
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    
    /* Message catalog where this collector's messages are located. */
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

    /* Method where collector starts. */
    private static final String EXECUTE_METHOD_NAME = "executeV2()";
    
    /**
     * Stored as Short in the type 5 flag columns.
     */
    private static final short TRUE                   =  1;
    private static final short FALSE                  =  0;      
    
    /**
     * Table order must match TABLENAME, and messages[0..2] follow that order. Column positions are
     * also hard-coded in executeV2 (e.g. 18 STATUS and 19 IS_IPV6 for rules, 14 and 21 IS_IPV6 for
     * tunnels), so inserting or reordering columns shifts those indexes. Type 4 columns hold
     * Integer, type 5 a Short 1/0, and type 12 a String up to the given length.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION = {

            // Column names of AIX_FILTER_RULES_V1 table.
            { new CollectorTable.Column("RULE_ID",             4,   0 ),
              new CollectorTable.Column("ACTION",              12,  16),
              new CollectorTable.Column("SOURCE_ADDRESS",      12,  128),
              new CollectorTable.Column("SOURCE_MASK",         12,  128),
              new CollectorTable.Column("DESTINATION_ADDRESS", 12,  128),
              new CollectorTable.Column("DESTINATION_MASK",    12,  128),              
              new CollectorTable.Column("IS_SOURCE_ROUTING",   5,   0),
              new CollectorTable.Column("PROTOCOL",            12,  16),
              new CollectorTable.Column("SOURCE_PORT",         4,   0),
              new CollectorTable.Column("DESTINATION_PORT",    4,   0),
              new CollectorTable.Column("SCOPE",               12,  16),
              new CollectorTable.Column("DIRECTION",           12,  16),
              new CollectorTable.Column("IS_LOGGING_CONTROL",  5,   0),
              new CollectorTable.Column("FRAGMENT_CONTROL",    12,  32),
              new CollectorTable.Column("TUNNEL_ID",           4,   0),
              new CollectorTable.Column("INTERFACE",           12,  16),
              new CollectorTable.Column("IS_AUTO_GENERATED",   5,   0), 
              new CollectorTable.Column("DESCRIPTION",         12,  128),
              new CollectorTable.Column("STATUS",              12,  16),
              new CollectorTable.Column("IS_IPV6",             5,   0)
            },
            
            // Column names of AIX_IBM_TUNNELS_V1 table.
            { new CollectorTable.Column("TUNNEL_ID",                  4,  0),
              new CollectorTable.Column("SOURCE_ADDRESS",             12, 128),
              new CollectorTable.Column("DESTINATION_ADDRESS",        12, 128),
              new CollectorTable.Column("POLICY",                     12, 32),
              new CollectorTable.Column("DEST_ENCR_ALGORITHM",        12, 32),
              new CollectorTable.Column("DEST_AUTH_ALGORITHM",        12, 32),
              new CollectorTable.Column("SRC_ESP_SPI",                4,  0),
              new CollectorTable.Column("DEST_ESP_SPI",               4,  0),
              new CollectorTable.Column("TUNNEL_LIFETIME",            4,  0),
              new CollectorTable.Column("SESSION_KEYLIFE",            4,  0),
              new CollectorTable.Column("STATUS",                     12, 16),
              new CollectorTable.Column("IS_INITIATOR",               5,  0),             
              new CollectorTable.Column("TARGET",                     12, 128),
              new CollectorTable.Column("TARGET_MASK",                12, 128),
              new CollectorTable.Column("IS_IPV6",                    5,  0)
            },              
            
            // Column names of AIX_MANUAL_TUNNELS_V1 table.
            { new CollectorTable.Column("TUNNEL_ID",                  4,  0),
              new CollectorTable.Column("SOURCE_ADDRESS",             12, 128),
              new CollectorTable.Column("DESTINATION_ADDRESS",        12, 128),
              new CollectorTable.Column("POLICY",                     12, 32),
              new CollectorTable.Column("TUNNEL_MODE",                12, 16),
              new CollectorTable.Column("SRC_AUTH_ALGORITHM",         12, 32),
              new CollectorTable.Column("DEST_AUTH_ALGORITHM",        12, 32),
              new CollectorTable.Column("SRC_ENCR_ALGORITHM",         12, 32),
              new CollectorTable.Column("DEST_ENCR_ALGORITHM",        12, 32),              
              new CollectorTable.Column("SRC_AH_SPI",                 4,  0),
              new CollectorTable.Column("DEST_AH_SPI",                4,  0),
              new CollectorTable.Column("SRC_ESP_SPI",                4,  0),
              new CollectorTable.Column("DEST_ESP_SPI",               4,  0),
              new CollectorTable.Column("SND_ENC_MAC_ALGO",           12, 32),              
              new CollectorTable.Column("DST_ENC_MAC_ALGO",           12, 32),
              new CollectorTable.Column("TUNNEL_LIFETIME",            4,  0),              
              new CollectorTable.Column("STATUS",                     12, 16),         
              new CollectorTable.Column("TARGET",                     12, 128),
              new CollectorTable.Column("TARGET_MASK",                12, 128),
              new CollectorTable.Column("IS_REPLAY",                  5,  0),
              new CollectorTable.Column("IS_NEW_HEADER",              5,  0),
              new CollectorTable.Column("IS_IPV6",                    5,  0)
            }     
    };
    
    /* List of table columns used for matching the 'lsfilt' command readable output, which is of key/value format. 
     * The 'lsfilt' command output order, defines the position of it in the list. 
     * The 'Rule <RULE_ID>' key is not included in this list.
     * The list is used to define an index value that shows the position of a column name in the AIX_FILTER_RULES_V1 table.
     */
    private static final ArrayList filterRules = new ArrayList(17);    
    
    /* List of table columns used for matching the 'lstun' command output. 
     * It is used for collecting IPv4/IPv6 IBM tunnel data.
     * The list is used to define an index value that shows the position of a column name in the AIX_IBM_TUNNELS_V1 table.
     */
    private static final ArrayList ibmTunnels = new ArrayList(14);
    
    /* List of table columns used for matching the 'lstun' command output. 
     * It is used for collecting IPv4/IPv6 manual tunnel data.
     * The list is used to define an index value that shows the position of a column name in the AIX_MANUAL_TUNNELS_V1 table.
     */
    private static final ArrayList manualTunnels = new ArrayList(21);
    
    /* List of variables to store value of tunnel type. */    
    private static final int IPV4_IBM_TUNNEL_TYPE = 1;
    /**
     * Tunnel section codes; 0 means no section header has been seen yet.
     * getBooleanRecordFromInteger maps the even codes to IPv6.
     */
    private static final int IPV6_IBM_TUNNEL_TYPE = 2;
    private static final int IPV4_MANUAL_TUNNEL_TYPE = 3;
    private static final int IPV6_MANUAL_TUNNEL_TYPE = 4;
    
    static {
        // Initialize list of filter rules values.
        filterRules.add("Rule action");
        filterRules.add("Source Address");
        filterRules.add("Source Mask");
        filterRules.add("Destination Address");
        filterRules.add("Destination Mask");
        filterRules.add("Source Routing");
        filterRules.add("Protocol");
        filterRules.add("Source Port");
        filterRules.add("Destination Port");
        filterRules.add("Scope");
        filterRules.add("Direction");
        filterRules.add("Logging control");
        filterRules.add("Fragment control");
        filterRules.add("Tunnel ID number");
        filterRules.add("Interface");
        filterRules.add("Auto-Generated");
        filterRules.add("Description");
        
        // Initialize list of IBM tunnels values.
        ibmTunnels.add("Tunnel ID");
        ibmTunnels.add("Source");
        ibmTunnels.add("Destination");
        ibmTunnels.add("Policy");
        ibmTunnels.add("Encryption Algo");
        ibmTunnels.add("AH Algo");
        ibmTunnels.add("Source SPI");
        ibmTunnels.add("Destination SPI");
        ibmTunnels.add("Tunnel Life Time");
        ibmTunnels.add("Session Key Life");
        ibmTunnels.add("Status");
        ibmTunnels.add("Initiator");
        ibmTunnels.add("Target");
        ibmTunnels.add("Target Mask");
        
        // Initialize list of manual tunnel values.
        manualTunnels.add("Tunnel ID");
        manualTunnels.add("Source");
        manualTunnels.add("Destination");
        manualTunnels.add("Policy");
        manualTunnels.add("Tunnel Mode");
        manualTunnels.add("Source AH Algo");
        manualTunnels.add("Dest AH Algo");
        manualTunnels.add("Source ESP Algo");
        manualTunnels.add("Dest ESP Algo");
        manualTunnels.add("Source AH SPI");
        manualTunnels.add("Dest AH SPI");
        manualTunnels.add("Source ESP SPI");
        manualTunnels.add("Dest ESP SPI");
        manualTunnels.add("Src ESP-Auth Alg");
        manualTunnels.add("Dst ESP-Auth Alg");
        manualTunnels.add("Tunnel Life Time");
        manualTunnels.add("Status");
        manualTunnels.add("Target");
        manualTunnels.add("Target Mask");
        manualTunnels.add("Replay");
        manualTunnels.add("New Header");
    }    
    
     /**
     * Tells Java Agent what OS's this collector is compatible with. This 
     * collector selects only OS types "AIX".
     * 
     * @return String array. Must be an array of strings of products IDs
     * to be collected.
     */
    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }
        
    /**
     * Returns the release number of this collector.
     * 
     * @return The release number of this collector.
     *  
     * @see com.ibm.jac.CollectorV2#getReleaseNumber()
     */    
    public int getReleaseNumber() {
        return RELEASE;
    }    
    
    /**
     * Returns the description of the data collected by this collector.
     * 
     * @return A String containing the description of the data collected 
     * by this collector.  
     * 
     * @see com.ibm.jac.CollectorV2#getDescription()
     */
    public String getDescription() {
        return DESCRIPTION;
    }    
    
    /**
     * This method provides the collector parameters.
     *
     * @return Vector containing the parameter names (Strings).
     *
     * @see com.ibm.jac.Collector#getParameters()
     */
    public Vector getParameters() {
        Vector result = new Vector(); 
        result.addAll(Arrays.asList(PARAMETERS));        
        return result;
    }    
    
   /**
     * This method provides the collector table definition.
     * 
     * @return Array of tables holding the table names, column names and column types.
     *         The column types are integers referenced in the Column class.
     *         All unbounded String types must define a maximum size.
     * 
     * @see com.ibm.jac.CollectorV2#getTables()
     */
    public CollectorTable[] getTables() {        
        // Built fresh on each call, so executeV2's header rows always follow TABLE_DEFINITION.
        CollectorTable[] tables = new CollectorTable[TABLENAME.length];

        for (int tableIndex=0; tableIndex<TABLENAME.length; tableIndex++) {
            /* Set table name. */ 
            tables[tableIndex] = new CollectorTable(TABLENAME[tableIndex]);
        
            /* Set table columns. */
            for (int colIndex = 0; colIndex<TABLE_DEFINITION[tableIndex].length; colIndex++)
                tables[tableIndex].addColumn(TABLE_DEFINITION[tableIndex][colIndex]);
        }        
        return tables;
    }

   /**
    * This is the entry point for the collector. This method is called after
    * the class is created and the agent
    * has set the parameters. It is called once per collection request. The
    * remaining methods getDescription, getParameters, getTables,
    * and getReleaseNumber are called less frequently.
    *
    * @return Array of type Message. This array must be sized to hold all tables
    *         collected by this collector, even if only 1 table is being reported.
    *
    * @see com.ibm.jac.CollectorV2#executeV2()
    */    
    public Message[] executeV2() {
        CollectorTable[] tables = null;         
        Message[] messages  = null; 
        Vector[] columns = null;
        Object[] row = null;
        // Row of the tunnel currently being read; IBM and manual tunnels share it.
        Object[] tunnelRow = null;
                        
        String ruleId = null;
        // Last token of a port value; kept across lines.
        String lastToken = null;
        
        Vector ruleParameters = null;
        Vector tunnelParameters = null;
        
        try {
            // Paired with exit in the finally block, so it is logged even when an exception is
            // turned into an error message.
            entry( this, EXECUTE_METHOD_NAME );

            /* Get all tables defined for this collector. */
            tables = getTables();
       
            /* Initialize table messages. */
            columns = new Vector[TABLENAME.length];
            messages = new Message[TABLENAME.length];
        
            // The first element of each table's data vector is the column name row; data rows
            // follow in the same column order.
            for (int tableIndex=0; tableIndex<TABLENAME.length; tableIndex++) {
                messages[tableIndex] = new Message(TABLENAME[tableIndex]);
                columns[tableIndex] = tables[tableIndex].getColumns();
                String [] columnNames = new String[columns[tableIndex].size()];
                for (int columnIndex=0; columnIndex<columns[tableIndex].size(); columnIndex++)
                    columnNames[columnIndex] = ((CollectorTable.Column)(columns[tableIndex].elementAt(columnIndex))).getName();
                messages[tableIndex].getDataVector().addElement(columnNames);
            }
                                
            int tunnelType = 0;              
                          
            String line = null;            
            String key = null;
            String value = null;              
            int colonIndex = -1;
            int colIndex = -1;
                      
            String ruleParamToPass = null;
            boolean tunnelParamGiven = false;
            boolean ruleParamGiven = false;
            
            // This list contains the rule id(s) that are currently activated 
            Set activeRuleIDSet = new HashSet();
            
            // Comma separated rule id numbers passed to the 'lsfilt -n' command, or null if no valid one was given.
            String paramValues = null;            
            
            // Used for comparison when passing tunnel number(s) which the 'lstun' command doesn't return result for (invalid value(s)).           
            Vector tunnelSelect = null; 
       
            // Request all filter rules info by default, that is, if no parameter is specified.
            // If one or more parameter has been specified use the value of it(them) as the input to the 'lsfilt' command.
            ruleParameters = getParameterValues(PARAMETERS[0]);
            
            // Request all tunnel info by default, that is, if no parameter is specified.
            // If one or more parameter has been specified only the tunnels with these ids are reported.
            tunnelParameters = getParameterValues(PARAMETERS[1]);  
            
            // Remove empty or null parameter values.
            removeNullEmptyValues(ruleParameters);
            removeNullEmptyValues(tunnelParameters);
                                            
            // Decided before any validation, so giving only invalid rule ids still counts as a
            // rule parameter being given.
            if (ruleParameters.size() > 0) {
                ruleParamGiven = true;
            }
            
            if (tunnelParameters.size() > 0) {
                tunnelParamGiven = true;
                // Cloned before invalid values are removed, so tunnelSelect keeps every non-empty
                // requested id. Matched ids are taken out as tunnels are reported.
                tunnelSelect = (Vector)tunnelParameters.clone();
            }
            
            // Remove invalid parameter values.
            removeInvalidValues(tunnelParameters);
            
            // Construct input for rule parameter used in 'lsfilt' command.
            paramValues = constructRuleParam(ruleParameters);   
               
                                                      
            //======================//
            //Collect filter rules  //
            //======================//                                 
            if (!(new File(LIST_FILTER_COMMAND).exists())) {
                logMessage("HCVHC0057W", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[] {LIST_FILTER_COMMAND});
            } else if ((!ruleParamGiven) || ((ruleParamGiven) && (paramValues!=null))) {
                /*
                 * Sample output: Output from "lsfilt -a"
                 *  Rule 4    active
                 *  Rule 5    active
                 */
                ArrayList resultArray = executeCommand(LIST_FILTER_COMMAND + TOKEN_SEPARATOR + LIST_ACTIVE_FILTER_COMMAND_OPTION);
                if (resultArray != null) {
                    for (int resultIndex=0; resultIndex<resultArray.size(); resultIndex++) {
                        line = (String)resultArray.get(resultIndex);
                        // "Rule action" lines also start with "Rule" and must be skipped before
                        // the "Rule <id>" test.
                        if ((line.startsWith(filterRules.get(0).toString()))) {
                            // Skip unneeded info (including header values)
                        } else if (line.startsWith("Rule")) {               
                            // The id is the text between the first space and the first colon. It
                            // must have the same form as the id taken from the "Rule <id>:" keys
                            // in the full listing.
                            activeRuleIDSet.add(line.substring(line.indexOf(TOKEN_SEPARATOR)+1, line.indexOf(":")));
                        }
                    }
                }                
            
                /* 
                 * Sample output: Output from "lsfilt -n"
                 *  Rule 0:
                 *  Rule action:                   permit
                 *  Source Address:                NONE
                 *  Source Mask:                   NONE
                 *  Destination Address:           203.0.113.1
                 *  Destination Mask:              255.255.255.255
                 *  Source Routing:                no
                 *  Protocol:                      all
                 *  Source Port:                   all
                 *  Destination Port:              all
                 *  Scope:                         low
                 *  Direction:                     both
                 *  Logging control:               no
                 *  Fragment control:              no
                 *  Tunnel ID number:              0
                 *  Interface:                     NONE
                 *  Auto-Generated:                no
                 *  Description:                   - No description -            
                 */            
                if ((ruleParameters.size() > 0) && (paramValues != null)) { 
                    // Only the requested filter rules are listed.
                    ruleParamToPass = new StringBuffer(LIST_FILTER_COMMAND).append(TOKEN_SEPARATOR).append(LIST_SPECIFIC_FILTER_COMMAND_OPTION).append(TOKEN_SEPARATOR).append(paramValues).toString();
                } else {
                    // All filter rules selected.
                    ruleParamToPass = LIST_FILTER_COMMAND;
                }  
                resultArray = executeCommand(ruleParamToPass);
                if ((resultArray != null)&&(resultArray.size()>0)) {       
                    for (int resultIndex=0; resultIndex<resultArray.size(); resultIndex++) {
                        line = (String)resultArray.get(resultIndex);
                        colonIndex = line.indexOf(":");
                        if (colonIndex != -1) {
                            key = line.substring(0, colonIndex).trim();
                            value = line.substring(colonIndex+1).trim();                                                    
                            // "Rule action" also starts with "Rule", so it must be excluded before
                            // a key is treated as a "Rule <id>" header. A header closes the
                            // previous row and opens a new one.
                            if ((key.startsWith("Rule")) && (!key.startsWith(filterRules.get(0).toString()))) {
                                // A rule row is only added when the next header arrives; the last
                                // one is added after the loop.
                                if (row != null) {
                                    // A rule with no "Source Address" line never gets IS_IPV6 set,
                                    // so it defaults to 0 (IPv4).
                                    if (row[19] == null) {
                                        // IS_IPV6 column value is not yet set, therefore this value is an IPv4 filter rule. 
                                        // Add IS_IPV6 value to indicate this filter rule is an IPv4 filter rule.
                                        row[19] = new Short(FALSE);                                
                                    } // else IS_IPV6 column value is already set.
                                    messages[0].getDataVector().add(row);
                                }
                                row = new Object[TABLE_DEFINITION[0].length];
                                // Takes the text between the first space and the colon as the rule
                                // id, e.g. "Rule 12:" gives "12". It must match the strings in
                                // activeRuleIDSet exactly, since the set compares text.
                                ruleId = key.substring(key.indexOf(TOKEN_SEPARATOR)+1, colonIndex);
                                // Rules missing from the "lsfilt -a" listing are marked
                                // "Inactive", including when that listing failed and the set is
                                // empty.
                                if (activeRuleIDSet.contains(ruleId)) {
                                    row[18] = "Active";
                                } else {
                                    row[18] = "Inactive";
                                }                                
                                row[0] = getIntegerRecordFromString(ruleId);
                            } else {
                                // The label's position in filterRules plus one is its table
                                // column, because column 0 is RULE_ID and has no label in the
                                // list. For example, "Source Address" at position 1 goes to column
                                // 2. An unknown label gives -1 + 1 = 0.
                                colIndex = filterRules.indexOf(key) + 1;//compensating for ruleID
                                if (colIndex == 0) {
                                    logMessage("HCVHC0032W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected output was: {1}.", new Object[] {LIST_FILTER_COMMAND, line});                                    
                                } else if (colIndex > 0) {
                                    if (colIndex == 2) {                                  
                                        if (value.indexOf(":") >= 0) { 
                                            // Source Address is an IPv6 address.
                                            row[19] = new Short(TRUE);                                     
                                        } else {
                                            // Source Address is an IPv4 address.
                                            row[19] = new Short(FALSE);          
                                        }                                                                            
                                        row[colIndex] = value;
                                    } 
                                    // Columns 6, 12 and 16 (IS_SOURCE_ROUTING, IS_LOGGING_CONTROL,
                                    // IS_AUTO_GENERATED) take a Short 1/0 from "yes"/anything
                                    // else.
                                    if ((colIndex == 6)||(colIndex == 12)||(colIndex == 16)) {
                                        row[colIndex] = getBooleanRecordFromString(value);
                                    } else if ((colIndex == 8)||(colIndex == 9)) {
                                        StringTokenizer st = new StringTokenizer(value);
                                        while (st.hasMoreTokens()) {
                                            lastToken = st.nextToken();
                                        }
                                        row[colIndex] = getIntegerRecordFromString(lastToken);
                                    } else if (colIndex == 14) {
                                        row[colIndex] = getIntegerRecordFromString(value);            
                                    } else {
                                        row[colIndex] = value;
                                    }                                                                      
                                }
                            } 
                        }
                    }
                    if (row != null) { 
                        // Done setting value for the last filter rule record.                                 
                        messages[0].getDataVector().add(row);
                    }                    
                }
            }                  
            
            
            //======================//
            //Collect IP tunnels    //
            //======================//       
            if (!(new File(LIST_TUNNEL_COMMAND).exists())) {
                logMessage("HCVHC0057W", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[] {LIST_TUNNEL_COMMAND});
            } else {   
                /*
                 * Sample output: Output from "lstun" command
                 * 
                 * Start list IBM tunnel for IPv4
                 *  Tunnel ID               1
                 *  Source                  any
                 *  Destination             any
                 *  Policy                  CLEAR
                 *  Encryption Algo         DES
                 *  AH Algo                 HMAC-MD5
                 *  Source SPI              26437
                 *  Destination SPI         0
                 *  Tunnel Life Time        604800
                 *  Session Key Life        60
                 *  Status                  active
                 *  Initiator               yes
                 *  Target                  any
                 *  Target Mask             255.255.255.255
                 *  Tunnel ID               2
                 *  Source                  203.0.113.2
                 *  Destination             203.0.113.3
                 *  Policy                  PROTECTED
                 *  Encryption Algo         DES
                 *  AH Algo                 HMAC-MD5
                 *  Source SPI              27566
                 *  Destination SPI         32771
                 *  Tunnel Life Time        604800
                 *  Session Key Life        60
                 *  Status                  active
                 *  Initiator               no
                 *  Target                  any
                 *  Target Mask             255.255.255.255
                 * 
                 * Start list IBM tunnel for IPv6
                 *  Tunnel ID               1
                 *  Source                  any
                 *  Destination             any
                 *  Policy                  CLEAR
                 *  Encryption Algo         DES
                 *  AH Algo                 HMAC-MD5
                 *  Source SPI              53546
                 *  Destination SPI         0
                 *  Tunnel Life Time        604800
                 *  Session Key Life        60
                 *  Status                  active
                 *  Initiator               yes
                 *  Target                  any
                 *  Target Mask             ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff/128
                 *  Tunnel ID               2
                 *  Source                  fec0::123:abc:1@
                 *  Destination             fec0::abc:123:2@
                 *  Policy                  PROTECTED
                 *  Encryption Algo         DES
                 *  AH Algo                 HMAC-MD5
                 *  Source SPI              33749
                 *  Destination SPI         65540
                 *  Tunnel Life Time        604800
                 *  Session Key Life        60
                 *  Status                  active
                 *  Initiator               no
                 *  Target                  any
                 *  Target Mask             ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff/128
                 * 
                 * Start list manual tunnel for IPv4
                 *  Tunnel ID	            3
                 *  Source	                203.0.113.4
                 *  Destination	            203.0.113.5
                 *  Policy                  PROTECTED
                 *  Tunnel Mode             transport
                 *  Source AH Algo          HMAC-MD5
                 *  Dest AH Algo            HMAC-MD5
                 *  Source ESP Algo         DES
                 *  Dest ESP Algo           DES
                 *  Source AH SPI           26219
                 *  Dest AH SPI             0
                 *  Source ESP SPI          37407
                 *  Dest ESP SPI            0
                 *  Src ESP-Auth Alg        none
                 *  Dst ESP-Auth Alg        none
                 *  Tunnel Life Time        604800
                 *  Status                  active
                 *  Target	                any
                 *  Target Mask             255.255.255.255
                 *  Replay                  yes
                 *  New Header	            no
                 * 
                 * Start list manual tunnel for IPv6
                 *  Tunnel ID               4
                 *  Source                  fec0::1:102:1@
                 *  Destination             fec0::1:103:1@
                 *  Policy                  PROTECTED
                 *  Tunnel Mode             transport
                 *  Source AH Algo          HMAC-MD5
                 *  Dest AH Algo            HMAC-MD5
                 *  Source ESP Algo         DES
                 *  Dest ESP Algo           DES
                 *  Source AH SPI           62839
                 *  Dest AH SPI             0
                 *  Source ESP SPI          63831
                 *  Dest ESP SPI            0
                 *  Src ESP-Auth Alg        none
                 *  Dst ESP-Auth Alg        none
                 *  Tunnel Life Time        604800
                 *  Status                  active
                 *  Target                  any
                 *  Target Mask             ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff/128
                 *  Replay                  yes
                 *  New Header              no                         
                 */        
                ArrayList resultArray = executeCommand(LIST_TUNNEL_COMMAND);
                
                /* Initialize tunnel row object */
                tunnelRow = null;
                
                if ((resultArray != null)&&(resultArray.size()>0)) { 
                                                                                                                                                          
                    for (int resultIndex=0; resultIndex<resultArray.size(); resultIndex++) {                                              
                        line = (String)resultArray.get(resultIndex);
                             
                        // Look for tunnel type identifiers in the fetched output in order to determine the type of tunnel check for
                        //         in this loop, when the output values are being stored. 
                        // Identify the tunnel type in the output
                        if (line.indexOf(IPV4_IBM_TUNNEL)!=-1){
                            // The fetched String contains the following value that identifies it is an IPv4 IBM Tunnel output:
                            // "Start list IBM tunnel for IPv4" 
                            tunnelType = IPV4_IBM_TUNNEL_TYPE;
                        } else if (line.indexOf(IPV6_IBM_TUNNEL)!=-1) {                        
                            // The fetched String contains the following value that identifies it is an IPv6 IBM Tunnel output:
                            // "Start list IBM tunnel for IPv6"
                            tunnelType = IPV6_IBM_TUNNEL_TYPE;                              
                        } else if (line.indexOf(IPV4_MANUAL_TUNNEL)!=-1) {     
                            // The fetched String contains the following value that identifies it is an IPv4 Manual Tunnel output:
                            // "Start list manual tunnel for IPv4"
                                                                                       
                            if (tunnelRow != null) {   
                                // Add the last IBM tunnel record row to the AIX_IBM_TUNNELS_V1 table.
                                if (tunnelParamGiven) {                                
                                    // Ids are compared as text against the Integer's decimal form.
                                    // A requested "01" passes validation but never matches tunnel
                                    // 1.
                                    if (tunnelParameters.contains(tunnelRow[0].toString())) {                             
                                        messages[1].getDataVector().add(tunnelRow);
                                        // remove(Object) drops one occurrence only, so an id
                                        // requested twice leaves one copy behind and is logged as
                                        // incorrect at the end.
                                        tunnelSelect.remove(tunnelRow[0].toString());
                                    }
                                } else {
                                    messages[1].getDataVector().add(tunnelRow);
                                }                            
                            }                          
                            
                            tunnelType = IPV4_MANUAL_TUNNEL_TYPE;
                            
                            /* Initialize row object for IPv4 Manual Tunnel. */  
                            tunnelRow = null;                                                      
                        } else if (line.indexOf(IPV6_MANUAL_TUNNEL)!=-1) {      
                            // The fetched String contains the following value that identifies it is an IPv6 Manual Tunnel output:
                            // "Start list manual tunnel for IPv6"
                            tunnelType = IPV6_MANUAL_TUNNEL_TYPE;                             
                        } else {   
                            // tunnelType stays 0 until a section header is seen, so lines before
                            // the first header are ignored.
                            if (tunnelType != 0) {
                                // Sample output: See the previous section for an example.
                                colonIndex = line.indexOf(":");
                                if (colonIndex != -1) {
                                    key = line.substring(0, colonIndex).trim();
                                    value = line.substring(colonIndex+1).trim();   
                                    
                                    // Manage output that correlates to the IBM Tunnel types of values
                                    switch (tunnelType) {
                                        case IPV4_IBM_TUNNEL_TYPE:
                                        case IPV6_IBM_TUNNEL_TYPE:           
                                            // "IP Version" lines carry no column and are skipped
                                            // without a warning.
                                            if (key.startsWith("IP Version"))                               
                                                break;
                                            // In ibmTunnels the position equals the table column
                                            // directly; "Tunnel ID" is in the list at 0, unlike
                                            // the filter rule list.
                                            colIndex = ibmTunnels.indexOf(key);//with index 0 meaning tunnelID
                                            if (colIndex == -1) {
                                                logMessage("HCVHC0032W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected output was: {1}.", new Object[] {LIST_TUNNEL_COMMAND, line});                                                                                
                                            } else {     
                                                // A "Tunnel ID" line closes the previous tunnel and
                                                // starts a new row. All other fields are written
                                                // into the current row.
                                                if (colIndex == 0) {
                                                    if (tunnelRow != null) { 
                                                        // Add the previous record row to the AIX_IBM_TUNNELS_V1 table.
                                                        if (tunnelParamGiven) {  
                                                            if (tunnelParameters.contains(tunnelRow[0].toString())) {   
                                                                messages[1].getDataVector().add(tunnelRow);
                                                                tunnelSelect.remove(tunnelRow[0].toString());
                                                            }
                                                        } else {
                                                            messages[1].getDataVector().add(tunnelRow);
                                                        }                                                                                
                                                    }   
                                                    
                                                    /* 
                                                     * Initialize AIX_IBM_TUNNELS_V1 row object when identifying a new IBM tunnel.
                                                     */                                                         
                                                    tunnelRow = new Object[TABLE_DEFINITION[1].length];
                                                    tunnelRow[colIndex] = getIntegerRecordFromString(value);                                                         
                                                    // Column 14 is IS_IPV6, taken from the section
                                                    // header rather than from the addresses.
                                                    tunnelRow[14] = getBooleanRecordFromInteger(tunnelType);                                                                                                                                                                                       
                                                } else if ((colIndex == 6)||(colIndex ==7)||(colIndex == 8)||(colIndex == 9)) {
                                                    // Integer values.
                                                    tunnelRow[colIndex] = getIntegerRecordFromString(value);                                        
                                                } else if (colIndex == 11) {                                                      
                                                    // Boolean values.
                                                    tunnelRow[colIndex] = getBooleanRecordFromString(value);
                                                } else {
                                                    tunnelRow[colIndex] = value;
                                                }                                      
                                            }
                                            break;
                                            
                                        case IPV4_MANUAL_TUNNEL_TYPE:
                                        case IPV6_MANUAL_TUNNEL_TYPE:
                                            if (key.startsWith("IP Version"))
                                                break;
                                            // manualTunnels positions also equal the
                                            // AIX_MANUAL_TUNNELS_V1 columns directly.
                                            colIndex = manualTunnels.indexOf(key);//with index 0 meaning tunnelID
                                            if (colIndex == -1) {
                                                logMessage("HCVHC0032W", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected output was: {1}.", new Object[] {LIST_TUNNEL_COMMAND, line});                                                                                
                                            } else {     
                                                if (colIndex==0) {
                                                    if (tunnelRow != null) { 
                                                        // Add the previous record row to the AIX_MANUAL_TUNNELS_V1 table.
                                                        if (tunnelParamGiven) {                                
                                                            if (tunnelParameters.contains(tunnelRow[0].toString())) {                             
                                                                messages[2].getDataVector().add(tunnelRow);
                                                                tunnelSelect.remove(tunnelRow[0].toString());
                                                            }
                                                        } else {
                                                            messages[2].getDataVector().add(tunnelRow);
                                                        }                                        
                                                    }                                                               
                                                    tunnelRow = new Object[TABLE_DEFINITION[2].length];
                                                    tunnelRow[colIndex] = getIntegerRecordFromString(value);        
                                                    // Column 21 is IS_IPV6, taken from the section
                                                    // header.
                                                    tunnelRow[21] = getBooleanRecordFromInteger(tunnelType); 
                                                } else if ((colIndex==9)||(colIndex==10)||(colIndex==11)||(colIndex==12)||(colIndex==15)) {
                                                    // Integer values.
                                                    tunnelRow[colIndex] = getIntegerRecordFromString(value);        
                                                } else if ((colIndex==19)||(colIndex==20)) {
                                                    // Boolean values.
                                                    tunnelRow[colIndex] = getBooleanRecordFromString(value);                          
                                                } else { 
                                                    tunnelRow[colIndex] = value;
                                                }
                                            }
                                            break;
                                            
                                        default:                                            
                                            break;
                                    }                                    
                                }       
                            }
                        }                               
                    }      
                    
                    // Add the last record row to the table of the last section: AIX_IBM_TUNNELS_V1 or AIX_MANUAL_TUNNELS_V1.
                    if (tunnelRow != null) {                        
                        if (tunnelParamGiven) {                                
                            if (tunnelParameters.contains(tunnelRow[0].toString())) {                             
                                messages[(tunnelType < IPV4_MANUAL_TUNNEL_TYPE) ? 1 : 2].getDataVector().add(tunnelRow);
                                tunnelSelect.remove(tunnelRow[0].toString());
                            }
                        } else {
                            messages[(tunnelType < IPV4_MANUAL_TUNNEL_TYPE) ? 1 : 2].getDataVector().add(tunnelRow);
                        }     
                    }    
                    
                    // Log the requested tunnel ids that were not found in the output.
                    if (tunnelParamGiven) {                       
                        // Whatever is left in tunnelSelect was requested but never reported: ids
                        // missing from the output, and also the invalid ones already logged by
                        // removeInvalidValues.
                        for (int i=0; i< (tunnelSelect.size()); i++) {
                            logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG, "An incorrect value of {0} was specified for the {1} parameter.", new Object[] {tunnelSelect.elementAt(i), PARAMETERS[1]}); 
                        }
                    }                                                
                }        
            }              
        }         
        catch (Exception e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            // Any exception discards all tables gathered so far; only this single error message is
            // returned.
            return new Message[] {errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}",
                                               new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};   
        }
        finally {
            exit( this, EXECUTE_METHOD_NAME );
        }
        return messages;                                                                                                                            
    }     
    
     /**
     * Remove empty and null values in the input vector.
     * 
     * @param   values         The vector to remove null or empty values from.
     * 
     */
    private void removeNullEmptyValues(Vector values) {
        // Works in place. The index steps back after each removal so the element shifted into slot
        // i is checked too, e.g. ["", " ", "3"] becomes ["3"].
        entry( this, "removeNullEmptyValues(Vector)" );
        for (int i=0; i<values.size(); i++) {
            // Elements are cast to String, so a non-String element throws ClassCastException.
            if ((values.elementAt(i) == null)||(((String)values.elementAt(i)).trim().length() == 0)) {
                values.remove(i);
                i --;
            }
        }
        exit( this, "removeNullEmptyValues(Vector)" );
    }    
    
    /**
     * Remove invalid values in the input parameter vector.
     * 
     * @param   values        Vector possibly carrying invalid values.
     * 
     */
    private void removeInvalidValues(Vector values) {
        entry( this, "removeInvalidValues(Vector)" );
        int tunnelId = 0;
        // Tunnel ids must parse as positive ints. Zero, negatives and non-numeric text are logged
        // once each and removed in place, with the index stepped back as in removeNullEmptyValues.
        for (int i=0; i<values.size(); i++) {
            try {
                tunnelId = Integer.parseInt((String)values.get(i));                
                if (tunnelId<=0) {  
                    // Filter the output
                    logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG, "An incorrect value of {0} was specified for the {1} parameter.", new Object[] {String.valueOf(tunnelId), PARAMETERS[1]});                    
                    values.remove(i);
                    i --;
                }
            } catch (NumberFormatException nfe) {
                logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG, "An incorrect value of {0} was specified for the {1} parameter.", new Object[] {values.get(i), PARAMETERS[1]});                    
                values.remove(i);
                i --;
            }
        }
        exit( this, "removeInvalidValues(Vector)" );
    }      
    
    /**
     * Construct filter rule input parameter for the 'lsfilt' command.
     * 
     * @param   values    Vector that has the parameter value(s).
     * @return  String that holds the valid rule id numbers separated by commas, or null if there is none
     */
    private String constructRuleParam(Vector values) {
        String target = null;
        int ruleId = 0;  
        StringBuffer buf = new StringBuffer();
        entry( this, "constructRuleParam(Vector)" );
        // Unlike tunnel ids, rule id 0 is accepted. Negative or non-numeric values are logged and
        // skipped, and the input vector is left unchanged.
        for (int i=0; i<values.size(); i++) {
            try {
                ruleId = Integer.parseInt((String)values.get(i));                
                if (ruleId<0) {  
                    // Filter the output
                    logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG, "An incorrect value of {0} was specified for the {1} parameter.", new Object[] {String.valueOf(ruleId), PARAMETERS[0]});
                } else {    
                    // Duplicates are kept, e.g. ["3", "x", "-1", "3"] gives "3,3".
                    buf.append(ruleId);      
                    buf.append(",");
                }                
            } catch (NumberFormatException nfe) {
                logMessage("HCVHC0036W", COMMON_MESSAGE_CATALOG, "An incorrect value of {0} was specified for the {1} parameter.", new Object[] {values.get(i), PARAMETERS[0]});
            }
        }
        // Drops the trailing comma. If no value was accepted, the result stays null.
        if (buf.length() > 0) {
            target = buf.substring(0, buf.length()-1);                           
        }
        exit( this, "constructRuleParam(Vector)" );
        return target;
    }                 

    /**
     * This method obtains an appropriate object from the given String. 
     * If the given String respresents an integer, Integer type object is returned.
     * 
     * @param   string    String to inspect
     * @return  Integer   either a new Integer object representing the string value or null (if it is not a number).
     */
    private Integer getIntegerRecordFromString(String string) {
        Integer val = null;
        entry( this, "getIntegerRecordFromString(String)" );
        try {
            // Non-numeric text, and null, which Integer(String) also rejects with
            // NumberFormatException, give null rather than an exception.
            val = new Integer(string);
        } catch (NumberFormatException nfe) {
            // it is ok to catch as it is.
        }
        exit( this, "getIntegerRecordFromString(String)" );
        return val;
    }            

    /**
     * This method lets the caller know whether the given string represents a positve or negative boolean value. 
     * 
     * @param   string   String to inspect
     * @return  Short    1 if the string is "yes" (ignoring case), otherwise 0
     */
    private Short getBooleanRecordFromString(String string) {
        entryExit( this, "getBooleanRecordFromString(String)" );
        // Anything other than "yes" in any case, such as "no" or "all", gives 0.
        if (string.equalsIgnoreCase("yes")) {
            return new Short(TRUE);
        } else {
            return new Short(FALSE);
        }
    }    
    
    /**
     * This method obtains the IS_IPV6 value based 
     * on the current tunnel type.
     * 
     * @param   number   Tunnel type
     * @return  Short    1 for IPv6 tunnels, 0 for IPv4 tunnels, null for any other value
     */
    private Short getBooleanRecordFromInteger(int number) {
        Short val = null;
        entry( this, "getBooleanRecordFromInteger(int)" );
        // Tunnel type 0 or any other unknown value gives null.
        switch(number) {            
            case IPV6_IBM_TUNNEL_TYPE:                 
            case IPV6_MANUAL_TUNNEL_TYPE:
                val = new Short(TRUE);
                break;
                
            case IPV4_IBM_TUNNEL_TYPE:
            case IPV4_MANUAL_TUNNEL_TYPE:
                val = new Short(FALSE); 
                break;
                
            default:                 
                break;
        }    
        exit( this, "getBooleanRecordFromInteger(int)" );
        return val;
    }    
    
    /**
     * This method runs the given command line through /bin/sh with LANG=C.
     * 
     * @param   cmd         Command to execute         
     * @return  ArrayList   result ArrayList that contains the non-empty trimmed output lines of the command, or null on failure
     */
    private ArrayList executeCommand(String cmd) {
        BufferedReader stdoutReader = null;
        BufferedReader stderrReader = null;
        Process oProcess = null;
        String temp = null;
        ArrayList result = new ArrayList();
        // Start of the error lines reported for filter rules that cannot be accessed.
        String errMsg = "Can not access";
        String errorLine;
        StringTokenizer st;
        String ipvNum;
        String ruleNum;
        
        entry( this, "executeCommand(String)" );
        try {                        
            try {
                // The command line is interpreted by /bin/sh. LANG=C keeps the output labels in
                // the fixed English forms the label lists and section headers are matched against.
                oProcess = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", "LANG=C "+cmd});
                stdoutReader = new BufferedReader(new InputStreamReader(oProcess.getInputStream()));
                stderrReader = new BufferedReader(new InputStreamReader(oProcess.getErrorStream()));
            } catch (IOException ioEx) {
                logMessage("HCVHC0043W", COMMON_MESSAGE_CATALOG, "An unexpected error occurred while running the {1} command. The error message returned was: {0}.", new Object[] {ioEx.toString(), cmd});
                return null;
            }

            try {
                // All of stdout is read before waiting for the exit code. Lines are trimmed and
                // blank ones dropped, so callers' startsWith and label matching see no leading
                // spaces.
                while ((temp = stdoutReader.readLine()) != null) {
                    temp = temp.trim();
                    if (temp.length() == 0)  
                        continue; 
                    result.add(temp);
                }
            } catch (IOException ioEx) {
                logMessage("HCVHC0043W", COMMON_MESSAGE_CATALOG, "An unexpected error occurred while running the {1} command. The error message returned was: {0}.", new Object[] {ioEx.toString(), cmd});
                return null;
            }

            
            int exitValue = oProcess.waitFor();
        
            if (exitValue != 0) {          
                // Exit code 255 is not treated as failure: the stdout lines are still returned and
                // each "Can not access" stderr line is logged.
                if (exitValue == 255) {     
                    // Log each filter rule reported as not accessible; 
                    // the collected output is still returned.
                    while ((errorLine = stderrReader.readLine()) != null) {
                        if (errorLine.startsWith(errMsg)) {
                            st = new StringTokenizer(errorLine);
                            // Positional parse: the 4th token is the IP version and the 7th the
                            // rule number. A shorter line throws NoSuchElementException, and the
                            // outer catch then returns null, discarding stdout.
                            for (int i=0;i<3;i++) {
                                st.nextToken();
                            }
                            ipvNum = st.nextToken();
                            for (int i=0;i<2;i++) {
                                st.nextToken();
                            }                            
                            ruleNum = st.nextToken();                                                   
                            logMessage("HCVXA0070W", COLLECTOR_MESSAGE_CATALOG, "Filter rule {0} cannot be accessed for {1} IP version.", new Object[] {ruleNum, ipvNum});
                        }
                    }                    
                } else {
                    // Any other non-zero exit logs all of stderr and returns null, so callers skip
                    // that command's data.
                    StringBuffer errorBuffer = new StringBuffer();
                    while ((temp = stderrReader.readLine()) != null) {
                       errorBuffer.append(temp);
                       errorBuffer.append("\n");
                    } 
                    logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG, "The {0} command returned the following error message: {1}.", new Object[] {cmd, errorBuffer.toString()});                    
                    return null;
                }
            }      
        } catch(Exception e) {        
            // Any other failure, including an interrupted waitFor, returns null without a log
            // message.
            return null;
        } finally {
            try {
                if (stdoutReader != null) 
                    stdoutReader.close();
                if(stderrReader != null) 
                    stderrReader.close();
                // The process is destroyed on every path, including after a normal exit.
                if(oProcess != null)
                    oProcess.destroy();
            } catch(Exception e) {         
                // At this point, this is Ok to catch.
            } 
        }
        exit( this, "executeCommand(String)" );
        return result;
    }    
}
