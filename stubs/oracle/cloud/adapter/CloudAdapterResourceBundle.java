/*
 * Stand-in for the cloud adapter runtime (outside code): the base bundle with the texts of the
 * ${nls.KEY} tokens the project uses. A plug-in's bundle can be set as its parent, so keys
 * missing here are looked up there.
 */
package oracle.cloud.adapter;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class CloudAdapterResourceBundle extends ListResourceBundle {

    private static final Object[][] CONTENTS = {
        { "USERNAME", "User Name" },
        { "USERNAME_DESC", "The user name to connect with" },
        { "PASSWORD", "Password" },
        { "PASSWORD_DESC", "The password of the user" }
    };

    public CloudAdapterResourceBundle() {
    }

    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }

    @Override
    public void setParent(ResourceBundle parent) {
        super.setParent(parent);
    }
}
