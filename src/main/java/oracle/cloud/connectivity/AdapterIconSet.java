package oracle.cloud.connectivity;

/**
 * Icon description given by an adapter plug-in in its cloud-adapter.xml.
 */
public class AdapterIconSet {

    private String iconDescription;

    public String getIconDescription() {
        return iconDescription;
    }

    public void setIconDescription(String iconDescription) {
        this.iconDescription = iconDescription;
    }
}
