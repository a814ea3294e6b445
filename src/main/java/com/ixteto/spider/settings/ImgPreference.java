package com.ixteto.spider.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.ixteto.spider.R;

/**
 * Preference to select between a number of images.
 * The preference dialog responsibility is to do a selection.
 * The selected zero based index is stored as an integer preference value.
 *
 * When called from xml the entries should be added as array attribute, where
 * entries contains an array of strings or string references.
 * The image references must be added through a custom attribute imgs.
 *
 * Also the default value can be set with android:defaultValue.
 *
 * Example:
 *
 *      	&lt;ImgPreference
 * 		    android:key="key"
 * 		    android:title="@string/title"
 * 		    android:entries="@array/entries"
 * 		    app:imgs="@array/imgs"
 * 		    android:defaultValue="0" /&gt;
 *
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess", "RegExpRedundantEscape"})
public class ImgPreference extends Preference {
    /** Storage of a strings representing the images in the dialog.**/
    private final String[] entryNames;
    
    /** Storage of the image identifiers holding the image that can be selected .**/
    private final int[] imageIds;
    
    /**
     * Constructor with attributes.
     *
     * Loads custom entry attribute...
     *
     * @param context activity specific
     * @param attrs preference specific
     */
    @SuppressLint("Recycle")
    public ImgPreference(Context context, AttributeSet attrs) {
        // Precondition: the XML must set both android:entries and app:imgs to array references,
        // because both ids are passed straight to obtainTypedArray.
        super(context, attrs);
        Resources r = context.getResources();
        
        // Redefine layout
        setLayoutResource(R.layout.layout_imgpreferences);
        
        // Get entries
        String namespace = "http://schemas.android.com/apk/res/android";
        int id = attrs.getAttributeResourceValue(namespace, "entries", -1);
        TypedArray array = r.obtainTypedArray(id);
    
        entryNames = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            id = array.getResourceId(i, -1);
            // getResourceId gives -1 for an item that is not a reference, meaning a literal
            // string. A null literal becomes "" so the adapter never receives a null name.
            if (id == -1) {
                // Array with plain string entries
                entryNames[i] = array.getString(i);
                if (entryNames[i] == null) {
                    entryNames[i] = "";
                }
            }
            else {
                // Array with string entry identifier... Translate
                entryNames[i] = r.getString(id);
            }
        }
        // Recycled once read; the array must not be used after this.
        array.recycle();
        
        // Get images
        TypedArray imgArray;
        namespace = "http://ixteto.com/res";
        id = attrs.getAttributeResourceValue(namespace, "imgs", -1);
        imgArray = r.obtainTypedArray(id);
    
        // The adapter indexes images by entry position, so imgs needs at least as many items as
        // entries. Items that are not references are stored as -1.
        imageIds = new int[imgArray.length()];
        for (int i = 0; i < imgArray.length(); i++) {
            imageIds[i] = imgArray.getResourceId(i, -1);
        }
        imgArray.recycle();
    }
    
    /**
     * On selection store the new value in preferences.
     *
     * @param dialogInterface the calling dialog
     * @param which which item was selected
     */
    private void saveSelection(DialogInterface dialogInterface, int which) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the zero-based row index, which is the same index used into imageIds when
        // binding.
        editor.putInt(getKey(), which);
        editor.apply();
        notifyChanged();
    }
    
    /**
     * Update view to show the selected image.
     *
     * @param holder layout view holder
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    
        View view = holder.itemView;
        // Skipped when the bound layout has no preferences_img_imgview view.
        ImageView imageView = view.findViewById(R.id.preferences_img_imgview);
        if (imageView != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Nothing stored yields 0. A stale value, for example 5 with only 3 images, falls back
            // to the first image instead of indexing out of bounds.
            int index = prefs.getInt(getKey(), 0);
            if (index < 0 || index >= imageIds.length) {
                index = 0;
            }
            imageView.setImageResource(imageIds[index]);
        }
    }
    
    /**
     * On preference activation let the user select one of the images.
     *
     */
    @Override
    protected void onClick() {
        // Row i pairs entryNames[i] with imageIds[i]. Tapping a row saves it and closes the
        // dialog; Cancel closes it without saving.
        IconListAdapter adapter = new IconListAdapter(getContext(), entryNames, imageIds);
        
        new AlertDialog.Builder(getContext(), R.style.AppThemeDialogAlert)
                .setTitle(getTitle())
                .setAdapter(adapter, this::saveSelection)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    
    /**
     * Restore initial value from preferences.
     *
     * @param restorePersistedValue gets the current preference value.
     * @param defaultValue the default preference value.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Only the XML default is applied here. The cast relies on onGetDefaultValue always
        // returning an Integer.
        if (!restorePersistedValue) {
            persistInt((Integer) defaultValue);
        }
    }
    
    /**
     * Read attribute value.. Fallback on 0 if not exists.
     *
     * @param a attributes values
     * @param index of the given attribute
     * @return integer value
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads android:defaultValue as an integer, falling back to 0 (the first image) when it is
        // absent.
        return a.getInteger(index, 0);
    }
}
