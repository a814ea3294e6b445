package res;

import com.ixteto.spider.R;

/**
 * Colours of the store.
 */
public final class Colors
{
    public static final int storeBackground = R.color.store_background;
}
