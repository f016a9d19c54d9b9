package oracle.cloud.connectivity.persistence;

/**
 * Checked exception of the persistence layer, with the key of the record concerned (may be null)
 * and a reason code.
 */
public class PersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Why an operation failed.
     */
    public enum REASON_CODE {
        UNKOWN,
        DUPLICATE,
        NOT_FOUND
    }

    private String key;

    private REASON_CODE reasonCode;

    public PersistenceException(String key, REASON_CODE reasonCode, String message, Throwable cause) {
        super(message, cause);
        this.key = key;
        this.reasonCode = reasonCode;
    }

    public String getKey() {
        return key;
    }

    public REASON_CODE getReasonCode() {
        return reasonCode;
    }
}
