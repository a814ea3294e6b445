package app.store;

/**
 * A catalog row. The text constructor builds group headers (placeholder 0, so isHeader is true).
 * The no-arg one builds apps, whose resource ids stay 0 unless the parser maps a name.
 */
public final class AppItem {

	public String    titleEng;
	public String    title;
	public String    description;
	public int       imageRes;
	public String    androidId;
	public String kindleId;
	public String    iosId;
	public String windowsId;
	public String    osxId;
	public String winPhoneId;
	public int       qrCodeRes;
	public int       previewRes;
	public String    url;
	public int          appId;
	public boolean      accessible = false;
	public int          color = 0xffffffff;
	public boolean      free = true;
	public boolean      enabled = true;
	public final int placeholder;

	AppItem(String txt)
    {
        titleEng = null;
        title = txt;
        description = null;
        imageRes = -1;
        androidId = null;
        kindleId = null;
        iosId = null;
        winPhoneId = null;
        windowsId = null;
        qrCodeRes = -1;
        previewRes = -1;
        url = null;
        placeholder = 0;
    }

	public AppItem()
	{
		placeholder = 1;
	}

	public boolean isHeader() {
		return(placeholder == 0);
	}
}
