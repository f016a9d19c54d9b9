/*
 * A plain bean, without @XmlRootElement, that pairs an icon's description and URL with its image
 * format.
 */
package oracle.cloud.connectivity;

/**
 * One icon of an application type.
 */
public class AppIcon {

    private String description;
    private String iconURL;
    /**
     * AppIconType declares only PNG, so this is PNG or null.
     */
    private AppIconType iconType;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public AppIconType getIconType() {
        return iconType;
    }

    public void setIconType(AppIconType iconType) {
        this.iconType = iconType;
    }
}
