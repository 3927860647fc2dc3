/*
 * Stand-in for JAI's javax.media.jai.operator.TransposeType (JAI is not served): the kind of
 * flip or quarter turn that the "transpose" operation applies.
 */
package javax.media.jai.operator;

import java.io.Serializable;

/**
 * JAI's extends EnumeratedParameter; this one stands alone, and its equals compares the value
 * only, not the name.
 */
public final class TransposeType implements Serializable
{
    private final String name;
    private final int value;

    TransposeType(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        return (o instanceof TransposeType) && ((TransposeType) o).value == value;
    }

    public int hashCode()
    {
        return value;
    }

    public String toString()
    {
        return name;
    }
}
