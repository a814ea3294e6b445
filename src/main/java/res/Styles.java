package res;

import com.ixteto.spider.R;

/**
 * Themes of the store.
 */
public final class Styles
{
    public static final int storeTheme = R.style.StoreTheme;
}
