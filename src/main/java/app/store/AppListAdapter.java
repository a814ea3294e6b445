package app.store;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows of AppCatalog: a group header (isHeader true) shows its title on its colour, an app row its
 * icon, title and description. A tap hands the row's position to the listener.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final Activity act;
    private final AppCatalog catalog;
    private final AdapterView.OnItemClickListener listener;

    public AppListAdapter(Activity act, AppCatalog catalog, AdapterView.OnItemClickListener listener)
    {
        this.act = act;
        this.catalog = catalog;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final TextView row = new TextView(act);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final int pad = Math.round(8 * act.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        row.setTextColor(0xff212121);
        return new RecyclerView.ViewHolder(row) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final AppItem item = catalog.items.get(position);
        final TextView row = (TextView) holder.itemView;
        if (item.isHeader())
        {
            row.setText(item.title);
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setBackgroundColor(item.color);
            row.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else
        {
            row.setText(item.title + "\n" + item.description);
            row.setTypeface(Typeface.DEFAULT);
            row.setBackgroundColor(Color.TRANSPARENT);
            row.setCompoundDrawablesWithIntrinsicBounds(item.imageRes, 0, 0, 0);
        }
        row.setOnClickListener(v -> listener.onItemClick(null, v, position, position));
    }

    @Override
    public int getItemCount()
    {
        return catalog.items.size();
    }
}
