/*
 * Holds a city's code and name as plain strings. They are set through the two-argument constructor
 * or the setters, with no checks on either value.
 */
package com.autonavi.v2.protocol.model;

/**
 * City Model
 * 
 */
public class City
{
    private String mName;

    private String mCode;

    public City()
    {
        
    }
    
    public City(String code, String name)
    {
        setCode(code);
        setName(name);
    }
    
    public String getName()
    {
        return mName;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public void setCode(String code)
    {
        this.mCode = code;
    }

    @Override
    public String toString()
    {
        // Renders as "City:[name code] " with a trailing space. A null field prints as "null".
        return new StringBuilder().append("City:[").append(getName())
            .append(" ").append(getCode())
            .append("] ").toString();
    }
}
