package com.crm.json;

/**
 * A <code>JSONString</code> is a object that can provide its own serialization
 * in JSON format.
 *
 */
public interface JSONString
{
    /**
     * Gets the serializable JSON to stringify this object.
     *
     * @return the JSON text of this object
     */
    public String toJSONString();
}
