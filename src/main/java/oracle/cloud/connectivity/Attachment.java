package oracle.cloud.connectivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A document attached to a connection, such as a WSDL or a certificate. Its content is kept
 * base64-encoded; the connection property named by attachmentPropertyName refers to it by name.
 */
public class Attachment {

    private String attachmentName;
    private String attachmentPropertyName;
    private String content;

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentPropertyName() {
        return attachmentPropertyName;
    }

    public void setAttachmentPropertyName(String attachmentPropertyName) {
        this.attachmentPropertyName = attachmentPropertyName;
    }

    /**
     * @return the base64-encoded content
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the content decoded from base64 as UTF-8 text
     */
    @XmlTransient
    public String getDecodedContent() {
        return content == null ? null : new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8);
    }
}
