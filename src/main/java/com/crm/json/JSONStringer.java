package com.crm.json;

import java.io.StringWriter;

/**
 * A JSONStringer instance provides a <code>toString</code> method for
 * "stringify"ing JSONObjects and JSONArrays into JSON text.
 */
public class JSONStringer extends JSONWriter
{

    /**
     * Make a fresh JSONWriter. It can be used to build one JSON text.
     */
    public JSONStringer()
    {
        // The StringWriter keeps all output in memory so toString can hand it back as one string.
        super(new StringWriter());
    }

    /**
     * Return everything generated so far.
     *
     * @return the JSON text
     */
    @Override
    public String toString()
    {
        // Gives the buffered text only when the mode is 'd'; in any other mode the result is null.
        return this.mode == 'd' ? this.writer.toString() : null;
    }

}
