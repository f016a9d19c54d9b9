/*
 * A plain bean, with no JAXB annotation, holding the names of the creator and the last updater
 * together with their dates.
 */
package oracle.cloud.connectivity;

import java.util.Date;

/**
 * Who created and last updated a record, and when; kept by the persistence layer.
 */
public class AuditInfo {

    private String createdBy;
    /**
     * The getters and setters pass the same mutable Date object through, so changing a returned
     * date also changes the date held by this record.
     */
    private Date createdDate;
    private String updatedBy;
    private Date updatedDate;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
}
