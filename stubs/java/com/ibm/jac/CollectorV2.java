/*
 * Stand-in for the agent's collector API (com.ibm.jac.CollectorV2), written from the calls that
 * aix.any.IPSecurityV1 makes. The agent brings the real class; this one only lets the collector
 * build, run and be tested without it.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CollectorV2 {

    private final Map parameterValues = new HashMap();

    private final Logger logger = Logger.getLogger(getClass().getName());

    public abstract String[] getCompatibleOS();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract Vector getParameters();

    public abstract CollectorTable[] getTables();

    public abstract Message[] executeV2();

    /**
     * Sets the values of one parameter, as the agent does before it calls executeV2().
     */
    public void setParameterValues(String name, Vector values) {
        parameterValues.put(name, new Vector(values));
    }

    /**
     * Returns a copy of the values set for the parameter, or an empty Vector when none were set.
     */
    public Vector getParameterValues(String name) {
        Vector values = (Vector)parameterValues.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    /**
     * Logs the message as a warning.
     */
    public void logMessage(String id, String catalog, String defaultText, Object[] args) {
        logger.warning(messageText(id, catalog, defaultText, args));
    }

    /**
     * Returns a message that carries the error text instead of table data.
     */
    public Message errorMessage(String id, String catalog, String defaultText, Object[] args) {
        return new Message(null, messageText(id, catalog, defaultText, args));
    }

    /**
     * Formats the text that the catalog holds for the id, or the id and the default text where
     * the catalog or the id is missing.
     */
    private String messageText(String id, String catalog, String defaultText, Object[] args) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(catalog, Locale.getDefault(), getClass().getClassLoader()).getString(id);
        } catch (MissingResourceException e) {
            pattern = id + " " + defaultText;
        }
        return MessageFormat.format(pattern, args);
    }

    public void entry(Object obj, String method) {
        logger.entering(obj.getClass().getName(), method);
    }

    public void exit(Object obj, String method) {
        logger.exiting(obj.getClass().getName(), method);
    }

    public void entryExit(Object obj, String method) {
        entry(obj, method);
        exit(obj, method);
    }

    public void stackTrace(Exception e, Object obj, String method) {
        logger.logp(Level.FINE, obj.getClass().getName(), method, e.toString(), e);
    }

    /**
     * A table of the collector: its name and its columns.
     */
    public static class CollectorTable {

        private final String name;

        private final Vector columns = new Vector();

        public CollectorTable(String name) {
            this.name = name;
        }

        public void addColumn(Column column) {
            columns.addElement(column);
        }

        public Vector getColumns() {
            return columns;
        }

        /**
         * A column. Its type and size are the agent's to store; this stand-in keeps the name only.
         */
        public static class Column {

            private final String name;

            public Column(String name, int type, int size) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }
}
