package com.ixteto.spider.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.ixteto.spider.R;

/**
 * Dialog preference class to show google information strings.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public final class GoogleMessagePreference extends Preference {
    /** Custom title or null. */
    private String title = null;
    
    /** Custom summary or null. */
    private String summary = null;
    
    /**
     * Loads default and custom preference settings.
     *
     * @param context app specific
     * @param attrs preference specific
     */
    @SuppressLint("ResourceType")
    public GoogleMessagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Title and summary are read as raw resource ids from the android namespace. An id of 0
        // means the attribute is absent or is not a reference, and the field then stays null.
        String namespace = "http://schemas.android.com/apk/res/android";
        int titleID = attrs.getAttributeResourceValue(namespace, "title", 0);
        if (titleID != 0) {
            title = context.getString(titleID);
        }
        
        int summaryID = attrs.getAttributeResourceValue(namespace, "summary", 0);
        if (summaryID != 0) {
            summary = context.getString(summaryID);
        }
    }
    
    /**
     * Open the google page for privacy policies.
     *
     * @param dialogInterface the calling dialog
     * @param which which button was pressed
     */
    private void openPrivacyPolicy(DialogInterface dialogInterface, int which) {
        String url = "http://www.google.com/policies/privacy/";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }
    
    /**
     * Load and show google message and link.
     */
    @Override
    protected void onClick() {
        super.onClick();
    
        // OK only dismisses the dialog. The neutral button opens the privacy page in a browser
        // through ACTION_VIEW.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppThemeDialogAlert)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.privacyPolicy, this::openPrivacyPolicy);
    
        // The title heads the dialog and the summary is its message; with neither the dialog shows
        // only buttons.
        if (title != null) {
            builder.setTitle(title);
        }
        if (summary != null) {
            builder.setMessage(summary);
        }
    
        builder.create().show();
    }
}
