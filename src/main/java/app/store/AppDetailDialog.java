/*
 * Shows one catalog app in a dialog with its title, description and QR code, plus buttons that
 * open its store page or web link, share it, or close the dialog. newInstance stores a row
 * position, onCreate resolves it against AppCatalog.items, and onViewCreated binds the chosen
 * AppItem and wires each button to openStore, share or the URL launcher. If the hosting activity
 * implements AppActionListener, it is told about store launches and shares before they start.
 */
package app.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import res.Ids;
import res.Layouts;
import res.Strings;
import res.UrlLauncher;

public class AppDetailDialog extends DialogFragment
{
    /**
     * Resolved in onCreate on every path and read by every click handler.
     */
    private AppItem     app;
    /**
     * Position in AppCatalog.items, which also counts group header rows.
     */
    private int         index;

    public static AppDetailDialog newInstance(int index)
    {
        AppDetailDialog fragment = new AppDetailDialog();
        Bundle args = new Bundle();
        // onCreate reads the position back under the same key.
        args.putInt("param1", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void openStore()
    {
        final Activity act = getActivity();
        // Skips the launch once the activity is gone or the fragment's state is saved.
        if (act == null || isStateSaved() || act.isFinishing())
            return;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + app.androidId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            // The listener is told before startActivity, so it hears of the launch even when the
            // market intent fails and the web fallback is used. false marks a launch not made from
            // a close button.
            if (act instanceof AppActionListener)
                ((AppActionListener) act).onStoreLaunch(app, false);
            act.startActivity(intent);
        }
        catch (ActivityNotFoundException anfe) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.androidId));
            try {
                act.startActivity(webIntent);
            } catch (Exception e) {
                Toast.makeText(act, Strings.storeUnavailable, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void share()
    {
        final FragmentActivity act = getActivity();
        if (act == null || isStateSaved() || act.isFinishing())
            return;
        StringBuilder body = new StringBuilder();
        body.append(act.getString(Strings.shareHeader));
        body.append("\n\n");
        body.append(app.title);
        body.append('\n');
        body.append(app.description);
        body.append("\n");
        body.append(app.url);
        body.append("\n\n");
        body.append(act.getString(Strings.availableFor, "Android"));
        body.append("\n http://play.google.com/store/apps/details?id=");
        body.append(app.androidId);
        body.append("\n\n");
        // The Kindle line appears only when kindleId is set, but its link is built from androidId.
        if (app.kindleId != null && app.kindleId.length() > 0)
        {
            body.append(" Amazon Kindle:\n http://www.amazon.com/gp/mas/dl/android?p=");
            body.append(app.androidId);
            body.append("\n\n");
        }
        if (app.iosId != null && app.iosId.length() > 0)
        {
            body.append(" iPhone/iPad:\n http://itunes.apple.com/app/id");
            body.append(app.iosId);
            body.append("\n\n");
        }
        if (app.winPhoneId != null && app.winPhoneId.length() > 0)
        {
            body.append(" Windows Phone:\n http://www.windowsphone.com/s?appid=");
            body.append(app.winPhoneId);
            body.append("\n\n");
        }
        if (app.windowsId != null && app.windowsId.length() > 0)
        {
            body.append(" Windows:\n http://apps.microsoft.com/windows/app/");
            body.append(app.windowsId);
            body.append("\n\n");
        }
        if (app.osxId != null && app.osxId.length() > 0)
        {
            body.append(" macOS:\n https://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=");
            body.append(app.osxId);
            body.append("\n\n");
        }
        // A listener failure is logged and does not stop the chooser from opening.
        try
        {
            if (act instanceof AppActionListener)
                ((AppActionListener) act).onShare(app);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            new ShareCompat.IntentBuilder(act).
                    setType("text/plain").
                    setChooserTitle(app.title).
                    setSubject(app.title).
                    setText(body.toString()).
                    startChooser();
        }
        catch (ActivityNotFoundException ex)
        {
            // Thrown when no app can receive the text/plain share.
            Toast.makeText(act, Strings.noShareApp, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            index = getArguments().getInt("param1");
        final AppCatalog cat = AppCatalog.instance;
        // If the catalog has not been loaded, a blank item keeps view binding working. Its ids and
        // url are null, so the store and URL buttons are hidden.
        if (cat.items.isEmpty())
        {
            app = new AppItem();
            return;
        }
        // An out-of-range position falls back to row 0, which is then a group header.
        if (index<0 || index>=cat.items.size())
            index = 0;
        app = cat.items.get(index);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        // The title bar is removed before the dialog content is set, as Window.requestFeature
        // requires.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState)
    {
        super.onViewCreated(root, savedInstanceState);
        final TextView titleView = root.findViewById(Ids.title);
        titleView.setText(app.title);
        final TextView descriptionView = root.findViewById(Ids.description);
        descriptionView.setText(app.description);
        final ImageView qr = root.findViewById(Ids.qrCode);
        qr.setImageResource(app.qrCodeRes);
        final View btnStore=root.findViewById(Ids.storeButton);
        // Without an Android id there is no store page to open, so the button is hidden.
        if (TextUtils.isEmpty(app.androidId))
            btnStore.setVisibility(View.GONE);
        else
            btnStore.setOnClickListener(this::onStoreButtonClick);
        // This is the same view as qr. Tapping the QR code also opens the store, and it is hidden
        // from accessibility services because the store button offers the same action.
        final View icon = root.findViewById(Ids.qrCode);
        ViewCompat.setImportantForAccessibility(icon, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        icon.setOnClickListener(this::onImageClick);
        final Button btnUrl = root.findViewById(Ids.urlButton);
        // The URL button uses the link itself as its label.
        if (TextUtils.isEmpty(app.url))
            btnUrl.setVisibility(View.GONE);
        else
        {
            btnUrl.setText(app.url);
            btnUrl.setOnClickListener(this::onUrlClick);
        }
        final View btnClose = root.findViewById(Ids.closeButton);
        btnClose.setOnClickListener(this::onCloseClick);
        final View btnShare = root.findViewById(Ids.shareButton);
        btnShare.setOnClickListener(this::onShareClick);
    }

	private void onStoreButtonClick(View view) {
        openStore();
	}

    private void onImageClick(View view) {
	    openStore();
    }

    private void onUrlClick(View view)
    {
        UrlLauncher.open(getContext(), app.url);
    }

    private void onCloseClick(View view)
    {
        dismiss();
    }

	private void onShareClick(View view)
	{
	  share();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(Layouts.appDetail, container, false);
    }
}
