package com.ixteto.spider.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Preference adapter to show settings items with icons.
 */
@SuppressWarnings("NullableProblems")
class IconListAdapter extends ArrayAdapter<String> {
    /** Array with image settings. */
    private final int[] icons;
    
    /**
     * Constructor.
     *
     * @param context activity specific
     * @param names the names of a possible selection
     * @param icons array with identifiers of the images
     */
    IconListAdapter(@NonNull Context context, String[] names, int[] icons) {
        // select_dialog_item provides the android.R.id.text1 TextView that getView decorates.
        super(context, android.R.layout.select_dialog_item, names);
        this.icons = icons;
    }
    
    /**
     * Adds an icon image to the preference values list.
     *
     * Sets the left drawable next to the given text.
     *
     * @param position preference item
     * @param convertView previous view or null
     * @param parent all preference items
     * @return formatted view
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // icons must have an entry for every position. An id of 0 leaves that row without an
        // image.
        View v = super.getView(position, convertView, parent);
        TextView tv = v.findViewById(android.R.id.text1);
        
        // Add text
        tv.setText(getItem(position));
        
        // Add image
        tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        
        // Add spacing between drawable image and text
        int padDP = 12;
        // Converted with the display density and truncated: density 2.0 gives 24 px, and density
        // 1.33 gives 15.96, which becomes 15 px.
        tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, padDP, getContext().getResources().getDisplayMetrics()));
        
        return v;
    }
}
