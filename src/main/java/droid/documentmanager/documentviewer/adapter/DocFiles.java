/*
 * A plain record of one found document's name, path, date and size.
 */
package droid.documentmanager.documentviewer.adapter;

import java.util.Date;

public class DocFiles {
    public String name;
    public String path;
    public Date date;
    public long size;
}
