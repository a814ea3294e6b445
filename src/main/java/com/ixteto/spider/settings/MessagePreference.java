package com.ixteto.spider.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.ixteto.spider.R;

/**
 * Dialog preference class to show static information strings.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public final class MessagePreference extends Preference {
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
    public MessagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String namespace = "http://schemas.android.com/apk/res/android";
        // An id of 0 means the attribute is absent or is not a reference, leaving the field null.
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
     * Popup Message preference with dialog title and dialog message.
     */
    @Override
    protected void onClick() {
        super.onClick();
        
        // The summary becomes the dialog body; when it is null the dialog has no message.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppThemeDialogAlert)
            .setMessage(summary)
            .setPositiveButton(android.R.string.ok, null);
        
        // Without a title attribute the dialog shows no title.
        if (title != null) {
            builder.setTitle(title);
        }
        
        builder.show();
    }
}
