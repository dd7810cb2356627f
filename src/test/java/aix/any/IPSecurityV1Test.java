/*
 * Each test resets and fills the data files that the /usr/sbin commands read: filter_rules for
 * lsfilt, and ibm_tunnels and manual_tunnels for the tunnel listing. It then runs a fresh
 * collector through collect() with chosen RULE_ID and TUNNEL_ID values. Three messages come back,
 * in this order: filter rules, IBM tunnels and manual tunnels. Each table's first row holds the
 * column names, so data starts at index 1. The handler gathers the collector's WARNING text into
 * warnings; setUp installs it and tearDown removes it, so each test can check exactly what was
 * logged.
 */
package aix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the collector as the agent does, against the stand-in lsfilt and lstun in /usr/sbin
 * (stubs/install), with the data that each test writes to the folder named by IPSEC_STUB_DATA.
 */
public class IPSecurityV1Test {

    /**
     * If IPSEC_STUB_DATA is unset, getenv gives null and new File(null) throws
     * NullPointerException, so the test class fails to initialize and no test runs.
     */
    private static final File DATA = new File(System.getenv("IPSEC_STUB_DATA"));

    /**
     * Logger.getLogger returns one logger per name, and CollectorV2 logs under
     * getClass().getName(), which for an IPSecurityV1 instance is this same name, so its warnings
     * reach this handler.
     */
    private final Logger logger = Logger.getLogger(IPSecurityV1.class.getName());

    /**
     * JUnit 4 builds a new instance for each test method, so this list starts empty in every test;
     * it holds the text after MessageFormat has filled in the arguments.
     */
    private final List<String> warnings = new ArrayList<>();

    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            // Only WARNING records are kept; the entering and exiting records from entry() and
            // exit(), and the FINE records from stackTrace(), never reach warnings.
            if (record.getLevel() == Level.WARNING)
                warnings.add(record.getMessage());
        }
        public void flush() {
        }
        public void close() {
        }
    };

    @Before
    public void setUp() throws IOException {
        DATA.mkdirs();
        // All three files are reset to empty so no data leaks from an earlier test; a test that
        // needs a command to fail, or a listing section to be absent, deletes the file afterwards.
        write("filter_rules", "");
        write("ibm_tunnels", "");
        write("manual_tunnels", "");
        logger.addHandler(handler);
        // Turning parent handlers off keeps the warnings off the console; tearDown turns them back
        // on and removes the handler, or handlers would pile up on the shared logger across tests.
        logger.setUseParentHandlers(false);
    }

    @After
    public void tearDown() {
        logger.removeHandler(handler);
        logger.setUseParentHandlers(true);
    }

    @Test
    public void collectsAllFilterRules() throws IOException {
        // Rule 1 comes twice, once with an IPv4 source and once with an IPv6 source, so the table
        // has a header plus three rows, four in all; only the first header says active.
        write("filter_rules", rule("Rule 1: active", "203.0.113.9", "eq 22") + rule("Rule 1:", "2001:db8::9", "any 0")
                + rule("Rule 2:", "198.51.100.0", "lt 1024"));

        Message[] messages = collect(new String[0], new String[0]);

        Vector rules = messages[0].getDataVector();
        assertEquals("RULE_ID", ((Object[])rules.get(0))[0]);
        assertEquals(4, rules.size());
        Object[] ssh = (Object[])rules.get(1);
        // The destination port keeps only its number: "eq 22" gives 22 at index 9 here, and "lt
        // 1024" gives 1024 below.
        assertEquals(Arrays.asList(1, "permit", "203.0.113.9", (short)1, 0, 22, (short)0, 3, (short)1, "Active", (short)0),
                Arrays.asList(ssh[0], ssh[1], ssh[2], ssh[6], ssh[8], ssh[9], ssh[12], ssh[14], ssh[16], ssh[18], ssh[19]));
        Object[] ipv6 = (Object[])rules.get(2);
        // Index 19 is 0 for the IPv4 row above and 1 for this IPv6 row.
        assertEquals(Arrays.asList(1, "2001:db8::9", (short)1), Arrays.asList(ipv6[0], ipv6[2], ipv6[19]));
        Object[] inactive = (Object[])rules.get(3);
        assertEquals(Arrays.asList(2, 1024, "Inactive"), Arrays.asList(inactive[0], inactive[9], inactive[18]));
        assertEquals(Arrays.asList(), warnings);
    }

    @Test
    public void collectsChosenFilterRules() throws IOException {
        write("filter_rules", rule("Rule 1:", "203.0.113.9", "eq 22") + rule("Rule 2: active", "203.0.113.8", "eq 80"));

        // Only rule 2 both exists and parses: 7 is looked up and found in neither version, 2
        // exists only for version 4, and x and -1 are rejected before any lookup; containsAll lets
        // further warnings pass unchecked.
        Message[] messages = collect(new String[] {"2", "7", "x", "-1"}, new String[0]);

        assertEquals(Arrays.asList(2), ids(messages[0]));
        assertEquals("Active", ((Object[])messages[0].getDataVector().get(1))[18]);
        assertTrue(warnings.toString(), warnings.containsAll(Arrays.asList(
                "HCVXA0070W Filter rule 7 cannot be accessed for 4 IP version.",
                "HCVXA0070W Filter rule 2 cannot be accessed for 6 IP version.",
                "HCVHC0036W An incorrect value of x was specified for the RULE_ID parameter.",
                "HCVHC0036W An incorrect value of -1 was specified for the RULE_ID parameter.")));

        // Only invalid ids: no rule is listed, rather than all of them.
        messages = collect(new String[] {"x"}, new String[0]);
        assertEquals(Arrays.asList(), ids(messages[0]));
    }

    @Test
    public void collectsTunnelsOfBothKindsAndVersions() throws IOException {
        write("ibm_tunnels", ibmTunnel(1, 4) + ibmTunnel(2, 6));
        write("manual_tunnels", manualTunnel(3, 4) + manualTunnel(4, 6));

        Message[] messages = collect(new String[0], new String[0]);

        Object[] ibm4 = (Object[])messages[1].getDataVector().get(1);
        // Initiator yes gives (short)1 at index 11, and index 14 is 0 for this IP Version 4 tunnel
        // but 1 for the version 6 tunnel checked next.
        assertEquals(Arrays.asList(1, "203.0.113.2", 26437, (short)1, "0.0.0.0", (short)0),
                Arrays.asList(ibm4[0], ibm4[1], ibm4[6], ibm4[11], ibm4[13], ibm4[14]));
        assertEquals((short)1, ((Object[])messages[1].getDataVector().get(2))[14]);
        Object[] manual4 = (Object[])messages[2].getDataVector().get(1);
        // Replay yes and New Header no give 1 and 0 at indexes 19 and 20, and index 21 is 0 for
        // version 4 and 1 for the version 6 tunnel checked next.
        assertEquals(Arrays.asList(3, "transport", 26219, 480, "active", (short)1, (short)0, (short)0),
                Arrays.asList(manual4[0], manual4[4], manual4[9], manual4[15], manual4[16], manual4[19], manual4[20], manual4[21]));
        assertEquals((short)1, ((Object[])messages[2].getDataVector().get(2))[21]);
        assertEquals(Arrays.asList(1, 2), ids(messages[1]));
        assertEquals(Arrays.asList(3, 4), ids(messages[2]));
        assertEquals(Arrays.asList(), warnings);

        // A listing that ends in an IBM section: its last tunnel still goes to the IBM table.
        new File(DATA, "manual_tunnels").delete();
        messages = collect(new String[0], new String[0]);
        assertEquals(Arrays.asList(1, 2), ids(messages[1]));
        assertEquals(Arrays.asList(), ids(messages[2]));
    }

    @Test
    public void collectsChosenTunnels() throws IOException {
        write("ibm_tunnels", ibmTunnel(1, 4) + ibmTunnel(2, 6));
        write("manual_tunnels", manualTunnel(3, 4) + manualTunnel(4, 6));

        // Each valid id is found in its own table only, yet the exact warning list shows that only
        // 9, which matches no tunnel, is reported; a valid id missing from one table gives no
        // warning here.
        Message[] messages = collect(new String[0], new String[] {"2", "3", "9"});

        assertEquals(Arrays.asList(2), ids(messages[1]));
        assertEquals(Arrays.asList(3), ids(messages[2]));
        assertEquals(Arrays.asList("HCVHC0036W An incorrect value of 9 was specified for the TUNNEL_ID parameter."), warnings);
    }

    @Test
    public void failingFilterCommandLeavesTunnelsCollected() throws IOException {
        // With filter_rules gone, lsfilt -a fails; the rule table keeps only its header row, the
        // tunnels are still collected, and exactly two warnings follow, of which only the first is
        // checked.
        new File(DATA, "filter_rules").delete();
        write("ibm_tunnels", ibmTunnel(1, 4));

        Message[] messages = collect(new String[0], new String[0]);

        assertEquals(1, messages[0].getDataVector().size());
        assertEquals(Arrays.asList(1), ids(messages[1]));
        assertTrue(warnings.toString(), warnings.size() == 2 && warnings.get(0).startsWith("HCVHC0033W The /usr/sbin/lsfilt -a command returned"));
    }

    /**
     * A fresh collector per call keeps earlier parameter values from carrying over; both
     * parameters are always set, and an empty Vector means all rules or tunnels, as
     * collectsAllFilterRules shows.
     */
    private static Message[] collect(String[] ruleIds, String[] tunnelIds) {
        IPSecurityV1 collector = new IPSecurityV1();
        collector.setParameterValues("RULE_ID", new Vector<>(Arrays.asList(ruleIds)));
        collector.setParameterValues("TUNNEL_ID", new Vector<>(Arrays.asList(tunnelIds)));
        Message[] messages = collector.executeV2();
        assertEquals(3, messages.length);
        return messages;
    }

    /** The first column of each data row: the rule or tunnel ids. */
    private static List<Object> ids(Message message) {
        List<Object> ids = new ArrayList<>();
        // subList from 1 skips the column-name row, so a table that holds only its header gives an
        // empty list.
        for (Object row : message.getDataVector().subList(1, message.getDataVector().size()))
            ids.add(((Object[])row)[0]);
        return ids;
    }

    private static void write(String name, String text) throws IOException {
        // Files.write creates the file or truncates it, so each call replaces what setUp or an
        // earlier write left.
        Files.write(new File(DATA, name).toPath(), text.getBytes("UTF-8"));
    }

    private static String rule(String header, String source, String destinationPort) {
        // Only the header, the source address and the destination port vary; every line ends in a
        // newline, so blocks joined with + form one listing.
        return header + "\nRule action: permit\nSource Address: " + source + "\nSource Mask: 0.0.0.0\n"
                + "Destination Address: 203.0.113.1\nDestination Mask: 255.255.255.255\nSource Routing: yes\n"
                + "Protocol: tcp\nSource Port: any 0\nDestination Port: " + destinationPort + "\nScope: both\n"
                + "Direction: inbound\nLogging control: no\nFragment control: all packets\nTunnel ID number: 3\n"
                + "Interface: en0\nAuto-Generated: yes\nDescription: a rule\n";
    }

    private static String ibmTunnel(int id, int version) {
        // Only the id and the IP version vary; the other fields give the fixed values the tests
        // read back, such as source SPI 26437.
        return "Tunnel ID: " + id + "\nIP Version: " + version + "\nSource: 203.0.113.2\nDestination: 203.0.113.3\n"
                + "Policy: encr/auth\nEncryption Algo: DES_CBC_8\nAH Algo: HMAC_MD5\nSource SPI: 26437\n"
                + "Destination SPI: 0\nTunnel Life Time: 480\nSession Key Life: 60\nStatus: active\nInitiator: yes\n"
                + "Target: 203.0.113.6\nTarget Mask: 0.0.0.0\n";
    }

    private static String manualTunnel(int id, int version) {
        // Only the id and the IP version vary; the fixed fields give values the tests read back,
        // such as transport mode, source AH SPI 26219 and a life time of 480.
        return "Tunnel ID: " + id + "\nIP Version: " + version + "\nSource: 203.0.113.4\nDestination: 203.0.113.5\n"
                + "Policy: encr/auth\nTunnel Mode: transport\nSource AH Algo: HMAC_MD5\nDest AH Algo: HMAC_MD5\n"
                + "Source ESP Algo: DES_CBC_8\nDest ESP Algo: DES_CBC_8\nSource AH SPI: 26219\nDest AH SPI: 0\n"
                + "Source ESP SPI: 37407\nDest ESP SPI: 0\nSrc ESP-Auth Alg: none\nDst ESP-Auth Alg: none\n"
                + "Tunnel Life Time: 480\nStatus: active\nTarget: any\nTarget Mask: 0.0.0.0\nReplay: yes\n"
                + "New Header: no\n";
    }
}
