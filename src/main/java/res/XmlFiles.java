/*
 * Exposes the two catalog XML resource ids as named constants.
 */
package res;

import com.ixteto.spider.R;

/**
 * The store catalog files: the second adds to the first.
 */
public final class XmlFiles
{
    public static final int appsBase = R.xml.apps_base;
    public static final int appsExtra = R.xml.apps_extra;
}
