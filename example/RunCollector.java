/*
 * Does the agent's part for the collector: creates it, shows what it tells the agent, hands it
 * the parameter values given as NAME=VALUE arguments (repeatable), runs executeV2() and prints
 * every table it returns, or the error that a message carries.
 *
 *   java -cp target/classes example/RunCollector.java RULE_ID=0 RULE_ID=2 TUNNEL_ID=1
 */
import aix.any.IPSecurityV1;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class RunCollector {

    public static void main(String[] args) {
        IPSecurityV1 collector = new IPSecurityV1();
        System.out.println("Compatible OS: " + Arrays.toString(collector.getCompatibleOS()));
        System.out.println("Release: " + collector.getReleaseNumber());
        System.out.println("Parameters: " + collector.getParameters());

        // A LinkedHashMap keeps names in first-seen order and each name gathers all its values, so
        // RULE_ID=0 RULE_ID=2 TUNNEL_ID=1 gives RULE_ID [0, 2] and TUNNEL_ID [1].
        Map<String, Vector<String>> values = new LinkedHashMap<>();
        for (String arg : args) {
            // A limit of 2 splits only at the first '=', so a value may itself hold '='; an
            // argument with no '=' gives one element and ends the run with status 2.
            String[] pair = arg.split("=", 2);
            if (pair.length != 2) {
                System.err.println("Arguments are NAME=VALUE, e.g. RULE_ID=0 TUNNEL_ID=1; not: " + arg);
                System.exit(2);
            }
            values.computeIfAbsent(pair[0], name -> new Vector<>()).add(pair[1]);
        }
        // A parameter never named on the command line is never set, and the CollectorV2 stub then
        // returns an empty Vector for it.
        values.forEach(collector::setParameterValues);

        for (Message message : collector.executeV2()) {
            if (message.getError() != null) {
                System.out.println("Error: " + message.getError());
                continue;
            }
            System.out.println(message.getTableName());
            for (Object row : message.getDataVector()) {
                // Each row is an Object[], and the first holds the column names, so they print
                // ahead of the data.
                System.out.println("  " + Arrays.toString((Object[]) row));
            }
        }
    }
}
