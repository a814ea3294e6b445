package res;

import com.ixteto.spider.R;

/**
 * Texts of the store.
 */
public final class Strings
{
    public static final int storeUnavailable = R.string.store_unavailable;
    public static final int shareHeader = R.string.store_share_header;
    public static final int availableFor = R.string.store_available_for;
    public static final int noShareApp = R.string.store_no_share_app;
}
