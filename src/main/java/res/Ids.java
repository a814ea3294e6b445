package res;

import com.ixteto.spider.R;

/**
 * View ids of the store's app detail layout.
 */
public final class Ids
{
    public static final int title = R.id.store_title;
    public static final int description = R.id.store_description;
    public static final int qrCode = R.id.store_qr_code;
    public static final int storeButton = R.id.store_button;
    public static final int urlButton = R.id.store_url_button;
    public static final int closeButton = R.id.store_close_button;
    public static final int shareButton = R.id.store_share_button;
}
