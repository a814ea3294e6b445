/*
 * Dialog fragment that lists the app catalog in a RecyclerView and opens a detail dialog for a
 * tapped app. onCreate reads the name, store and optional group order from the arguments built by
 * newInstance. onCreateView creates the list and adapter, then queues the catalog load on a
 * background executor, which refreshes the adapter on the UI thread when it finishes.
 * openPlayStore and shareApp perform the store launch and share for a given item, notifying an
 * AppActionListener activity first.
 */
package app.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import res.Colors;
import res.Strings;
import res.Styles;

public class AppListFragment extends AppCompatDialogFragment implements AdapterView.OnItemClickListener
{
    private String    appName;
	private int       store;
	/**
	 * Null selects AppCatalog's default group order.
	 */
	private int[]     groupOrder = null;
    private int       selectedIndex;
	/**
	 * A single background thread keeps catalog loading off the UI thread and runs this fragment's
	 * loads one after another. It is shut down with the fragment.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Runs on the executor thread. After the first load, the catalog call returns at once, so
	 * reopening the list only triggers a refresh.
	 */
	private void loadAndRefresh(final Activity act, final AppListAdapter adapter)
	{
		AppCatalog.instance.load(act, store, groupOrder);
		act.runOnUiThread(adapter::notifyDataSetChanged);
	}

	public static AppListFragment newInstance(String name, int store, int[] groupOrder)
	{
        final Bundle args = new Bundle();
        args.putString("appname", name);
		args.putInt("store", store);
		// Omitted when null, so onCreate can tell an absent order from a given one.
		if(groupOrder != null)
        	args.putIntArray("grpord", groupOrder);
        AppListFragment fragment = new AppListFragment();
        fragment.setArguments(args);
        // onCreate calls setStyle again with STYLE_NORMAL, and because that call comes later, it
        // decides the style used.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, Styles.storeTheme);
        return fragment;
	}

	static void openPlayStore(Activity act, AppItem item) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + item.androidId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			if(act!=null && act instanceof AppActionListener)
				((AppActionListener)act).onStoreLaunch(item, false);
			act.startActivity(intent);
		}
		catch (ActivityNotFoundException anfe) {
			final Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + item.androidId));
			try {
				act.startActivity(webIntent);
			} catch (Exception e) {
				Toast.makeText(act, Strings.storeUnavailable, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	static void shareApp(Activity act, AppItem item) {
		StringBuilder body=new StringBuilder();
		body.append(act.getString(Strings.shareHeader));
		body.append("\n\n");
		body.append(item.title);
		body.append('\n');
		body.append(item.description);
		body.append("\n");
		body.append(item.url);
		body.append("\n\n");
		final String plat="Android";
		body.append(act.getString(Strings.availableFor, plat));
		body.append("\n http://play.google.com/store/apps/details?id=");
		body.append(item.androidId);
		body.append("\n\n");
		// The Kindle entry appears only when kindleId is set, but it links with androidId.
		if(item.kindleId!=null && item.kindleId.length()>0)
		{
			body.append(" Amazon Kindle:\n http://www.amazon.com/gp/mas/dl/android?p=");
			body.append(item.androidId);
			body.append("\n\n");
		}
		if(item.iosId!=null && item.iosId.length()>0)
		{
			body.append(" iPhone/iPod Touch/iPad:\n http://itunes.apple.com/app/id");
			body.append(item.iosId);
			body.append("\n\n");
		}
		if(item.winPhoneId!=null && item.winPhoneId.length()>0)
		{
			body.append(" Windows Phone:\n http://www.windowsphone.com/s?appid=");
			body.append(item.winPhoneId);
			body.append("\n\n");
		}
		if(item.windowsId!=null && item.windowsId.length()>0)
		{
			body.append(" Windows:\n http://apps.microsoft.com/windows/app/");
			body.append(item.windowsId);
			body.append("\n\n");
		}
		if(item.osxId!=null && item.osxId.length()>0)
		{
			body.append(" macOS:\n https://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=");
			body.append(item.osxId);
			body.append("\n\n");
		}
		// Listener errors are logged so the share still goes ahead.
		try
		{
			if(act!=null && act instanceof AppActionListener)
				((AppActionListener)act).onShare(item);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

        try
		{
			new ShareCompat.IntentBuilder(act).
                    setType("text/plain").
                    setChooserTitle(item.title).
                    setSubject(item.title).
                    setText(body.toString()).
                    startChooser();
		}
		catch (ActivityNotFoundException ex)
        {
			Toast.makeText(act,
					Strings.noShareApp,
					Toast.LENGTH_SHORT).show();
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Bundle params = getArguments();
        appName = params.getString("appname");
		store=params.getInt("store");
		// Present only when newInstance received a non-null order.
		if(params.containsKey("grpord"))
	        groupOrder = params.getIntArray("grpord");
        setStyle(DialogFragment.STYLE_NORMAL, Styles.storeTheme);
    }

    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
    {
	    final Activity act = requireActivity();
        final RecyclerView list = new RecyclerView(act);
        list.setHasFixedSize(false);
        final LinearLayoutManager llm = new LinearLayoutManager(act);
        list.setLayoutManager(llm);
        final AppListAdapter adapter = new AppListAdapter(act, AppCatalog.instance, this);
        list.setAdapter(adapter);
	    list.setBackgroundColor(0xffe9e9e9);
		// The load is queued rather than run here, which keeps the XML parse off the UI thread;
		// the adapter is refreshed when it completes.
		executor.execute(() -> loadAndRefresh(act, adapter));
		return list;
	}

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        selectedIndex = position;
        // position indexes the flat catalog list, headers included, and is passed unchanged to the
        // detail dialog.
        final AppItem item = AppCatalog.instance.items.get(position);
        // Group headers (isHeader true) open nothing.
        if(item.isHeader())
            return;
		final Activity act = getActivity();
        // No dialog is shown once the activity is finishing or destroyed, or once this fragment
        // can no longer commit transactions.
        if(act == null || act.isFinishing() || isStateSaved() || isDetached())
            return;
		if(act.isDestroyed())
			return;
        final AppDetailDialog frag = AppDetailDialog.newInstance(position);
        // Shown through the child fragment manager so the detail dialog belongs to this fragment.
        frag.show(getChildFragmentManager(), "appDetail");
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// shutdown lets an already queued load finish but accepts no new tasks.
		executor.shutdown();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if(view instanceof RecyclerView)
		{
			// Replaces the fixed gray set in onCreateView with the store background color from
			// resources.
			final int clr = ContextCompat.getColor(requireContext(), Colors.storeBackground);
			((RecyclerView)view).setBackgroundColor(clr);
		}
	}
}
