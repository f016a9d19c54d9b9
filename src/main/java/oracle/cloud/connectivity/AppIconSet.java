/*
 * A bean of nine independent AppIcon slots, one for each pairing of small, medium or large size
 * with the plain, muted-white or muted-gray variant. The getters and setters do no checks, so any
 * slot may be null and one icon object may sit in several slots.
 */
package oracle.cloud.connectivity;

/**
 * The icons of an application type in three sizes and three colors.
 */
public class AppIconSet {

    /**
     * The plain variants are named by size alone, while the muted variants add a color suffix.
     */
    private AppIcon small;
    private AppIcon medium;
    private AppIcon large;
    /**
     * Muted-white variants of the same three sizes.
     */
    private AppIcon smallMutedWhite;
    private AppIcon mediumMutedWhite;
    private AppIcon largeMutedWhite;
    /**
     * Muted-gray variants; nothing in this bean ties their sizes or URLs to the plain icons above.
     */
    private AppIcon smallMutedGray;
    private AppIcon mediumMutedGray;
    private AppIcon largeMutedGray;

    public AppIcon getSmall() {
        return small;
    }

    public void setSmall(AppIcon small) {
        this.small = small;
    }

    public AppIcon getMedium() {
        return medium;
    }

    public void setMedium(AppIcon medium) {
        this.medium = medium;
    }

    public AppIcon getLarge() {
        return large;
    }

    public void setLarge(AppIcon large) {
        this.large = large;
    }

    public AppIcon getSmallMutedWhite() {
        return smallMutedWhite;
    }

    public void setSmallMutedWhite(AppIcon smallMutedWhite) {
        this.smallMutedWhite = smallMutedWhite;
    }

    public AppIcon getMediumMutedWhite() {
        return mediumMutedWhite;
    }

    public void setMediumMutedWhite(AppIcon mediumMutedWhite) {
        this.mediumMutedWhite = mediumMutedWhite;
    }

    public AppIcon getLargeMutedWhite() {
        return largeMutedWhite;
    }

    public void setLargeMutedWhite(AppIcon largeMutedWhite) {
        this.largeMutedWhite = largeMutedWhite;
    }

    public AppIcon getSmallMutedGray() {
        return smallMutedGray;
    }

    public void setSmallMutedGray(AppIcon smallMutedGray) {
        this.smallMutedGray = smallMutedGray;
    }

    public AppIcon getMediumMutedGray() {
        return mediumMutedGray;
    }

    public void setMediumMutedGray(AppIcon mediumMutedGray) {
        this.mediumMutedGray = mediumMutedGray;
    }

    public AppIcon getLargeMutedGray() {
        return largeMutedGray;
    }

    public void setLargeMutedGray(AppIcon largeMutedGray) {
        this.largeMutedGray = largeMutedGray;
    }
}
