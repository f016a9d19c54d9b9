package oracle.cloud.connectivity;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A named connection property. Two pairs are equal when their names are equal, whatever their
 * values, so a pair built from a name alone finds or removes the stored one.
 */
public class NVPair {

    private String name;
    private String value;

    public NVPair() {
    }

    public NVPair(String name) {
        this.name = name;
    }

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @XmlTransient
    public String getStringValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NVPair && java.util.Objects.equals(name, ((NVPair) other).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }
}
