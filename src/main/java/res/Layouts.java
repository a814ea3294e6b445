package res;

import com.ixteto.spider.R;

/**
 * Layouts of the store.
 */
public final class Layouts
{
    public static final int appDetail = R.layout.store_app_detail;
}
