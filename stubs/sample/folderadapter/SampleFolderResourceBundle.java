/*
 * Sample adapter plug-in standing in for an installed adapter: the texts of its own ${nls.KEY}
 * tokens.
 */
package sample.folderadapter;

import java.util.ListResourceBundle;

public class SampleFolderResourceBundle extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        return new Object[][] {
            { "SAMPLE_FOLDER_NAME", "Sample Folder" },
            { "SAMPLE_FOLDER_DESC", "Reads metadata from the files of a local folder" },
            { "FOLDER", "Folder" },
            { "FOLDER_DESC", "Local folder or file holding the metadata" },
            { "SCHEMA_FILE", "Schema file" },
            { "SCHEMA_FILE_DESC", "Schema attached to the connection" },
            { "REGENERATE_WSDL", "Regenerate WSDL" },
            { "REGENERATE_WSDL_DESC", "Regenerate the WSDL at activation" }
        };
    }
}
