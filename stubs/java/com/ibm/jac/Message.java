/*
 * Stand-in for the agent's com.ibm.jac.Message, written from the calls that aix.any.IPSecurityV1
 * and the example make: the rows of one table, or the error that a collection ended with.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {

    private final String tableName;

    private final Vector dataVector = new Vector();

    private final String error;

    public Message(String tableName) {
        this(tableName, null);
    }

    Message(String tableName, String error) {
        this.tableName = tableName;
        this.error = error;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The rows of the table: the first holds the column names.
     */
    public Vector getDataVector() {
        return dataVector;
    }

    /**
     * The error text, or null for a message that carries table data.
     */
    public String getError() {
        return error;
    }
}
