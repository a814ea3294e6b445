/*
 * Parses the URL into a view intent and starts it from the given context, for whichever app
 * handles it.
 */
package res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web links in the browser.
 */
public final class UrlLauncher
{
    public static void open(Context context, String url)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
