/*
 * Builds, once per process, a flat list of catalog rows from two XML resources. load clears the
 * group table, loadResources fills name-to-resource maps and parses both files with parseXml, and
 * load then copies each non-empty group, header first and then its apps, into items in the
 * requested group order. appsById and groupsById persist across both parse calls, so the second
 * file can add apps to groups from the first or update apps already seen. The list and detail
 * screens read items directly and address rows by their position in it.
 */
package app.store;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

import res.Textures;
import res.XmlFiles;

public final class AppCatalog
{
    /**
     * Flat display order in which each listed group contributes its header row followed by its
     * apps; an empty list means not loaded yet, which load checks.
     */
    final ArrayList<AppItem> items = new ArrayList<>(20);
	/**
	 * Groups keyed by id. The table is shared by both XML files, so a group id repeated in the
	 * second file merges into the group from the first.
	 */
	private final SparseArray<AppGroup>    groupsById = new SparseArray<>(5);
	/**
	 * Every registered app keyed by id, listed or not; used to spot repeated ids so an app is
	 * grouped only once.
	 */
	private final SparseArray<AppItem>     appsById = new SparseArray<>();
	public static final AppCatalog instance = new AppCatalog();

	private AppCatalog()
    {
    }

	/**
	 * Maps the names written in the XML image, qrcode and preview elements to drawable ids. A name
	 * missing from its map leaves that resource id unchanged, which is 0 for a new app. Two names
	 * can point to the same drawable, as p_mazes and preview_mazes do.
	 */
	private void loadResources(Context ctx, int store) throws Exception
	{
		final HashMap<String, Integer> qrs = new HashMap<>();
		final HashMap<String, Integer> imgs = new HashMap<>();
		final HashMap<String, Integer> previews = new HashMap<>();
		imgs.put("contractions", Textures.iconContractions);
		qrs.put("qr-contrazioni", Textures.qrContractions);
		imgs.put("scopaico", Textures.iconScopa);
		qrs.put("qr-scopa", Textures.qrScopa);
		imgs.put("scopa15ico", Textures.iconScopa15);
		qrs.put("qr-scopa15", Textures.qrScopa15);
		imgs.put("briscola", Textures.iconBriscola);
		qrs.put("qr-briscola", Textures.qrBriscola);
        imgs.put("weight", Textures.iconWeight);
        qrs.put("qr-weight", Textures.qrWeight);
        imgs.put("memory", Textures.iconMemory);
        qrs.put("qr-memory", Textures.qrMemory);
		imgs.put("sudoku", Textures.iconSudoku);
		qrs.put("qr-sudoku", Textures.qrSudoku);
        imgs.put("fifteen", Textures.iconFifteen);
        qrs.put("qr-15", Textures.qrFifteen);
        imgs.put("tictactoe", Textures.iconTicTacToe);
        qrs.put("qr-tris", Textures.qrTicTacToe);
        imgs.put("storeiconfreecell", Textures.iconFreecell);
        qrs.put("qr_freecell", Textures.qrFreecell);
        imgs.put("storeapbrowser", Textures.iconApBrowser);
        qrs.put("qr_accesspointbrowser", Textures.qrApBrowser);
		imgs.put("storeiconbmi", Textures.iconBmi);
		qrs.put("qr_bmi", Textures.qrBmi);
        imgs.put("storeiconspider", Textures.iconSpider);
        qrs.put("qr_spider", Textures.qrSpider);
		imgs.put("crosswords", Textures.iconCrosswords);
        qrs.put("qr-crosswords", Textures.qrCrosswords);
        imgs.put("storepressione", Textures.iconPressione);
        qrs.put("qr_pressione", Textures.qrPressione);
        imgs.put("amazeng", Textures.iconMazes);
        qrs.put("qr-amazeng", Textures.qrMazes);
        imgs.put("storeicomines", Textures.iconMines);
        qrs.put("qr_mines", Textures.qrMines);
        imgs.put("checkers", Textures.iconCheckers);
        qrs.put("qr-checkers", Textures.qrCheckers);
        previews.put("p_mazes", Textures.previewMazes);
        previews.put("p_crossw", Textures.previewCrosswords);
        previews.put("p_scopa", Textures.previewScopa);
        previews.put("p_scopa15", Textures.previewScopa15);
        previews.put("p_briscola", Textures.previewBriscola);
        previews.put("p_freecell", Textures.previewFreecell);
        previews.put("p_spider", Textures.previewSpider);
        previews.put("p_memory", Textures.previewMemory);
        previews.put("p_sudoku", Textures.previewSudoku);
        previews.put("p_fifteen", Textures.previewFifteen);
        previews.put("p_tris", Textures.previewTicTacToe);
        previews.put("p_weight", Textures.previewWeight);
        previews.put("p_bmi", Textures.previewBmi);
        previews.put("p_contraction", Textures.previewContractions);
        previews.put("p_pentola", Textures.previewPentola);
        previews.put("p_network", Textures.previewNetwork);
        previews.put("preview_crossword", Textures.previewCrosswords);
        previews.put("preview_mazes", Textures.previewMazes);
		previews.put("p_mines", Textures.previewMines);
		previews.put("p_checkers", Textures.previewCheckers);
        imgs.put("storeicon_periodictable", Textures.iconPeriodicTable);
        previews.put("p_periodictable", Textures.previewPeriodicTable);
        qrs.put("qr_periodictable", Textures.qrPeriodicTable);
        imgs.put("storeico7", Textures.iconSeven);
        previews.put("p_7", Textures.previewSeven);
        qrs.put("qr_7", Textures.qrSeven);

		// Cleared only before the first file, so ids registered from appsBase are still found
		// while appsExtra is parsed.
		appsById.clear();
		parseXml(store, ctx.getResources().getXml(XmlFiles.appsBase), qrs, imgs, previews);
		parseXml(store, ctx.getResources().getXml(XmlFiles.appsExtra), qrs, imgs, previews);
	}

	/**
	 * store selects the store: 0 lists apps with an Android id and 1 lists apps with a Kindle
	 * id. Apps lacking that id are registered but not listed.
	 */
	private void parseXml(int store, XmlResourceParser xpp, final HashMap<String, Integer> qrs,
						  final HashMap<String, Integer> imgs, final HashMap<String, Integer> previews) throws Exception
	{
		// app is the entry whose child elements are being read, and it is null between app
		// elements. group and appGroup hold the most recently opened group, which every later app
		// joins.
		AppItem        app = null;
		AppItem        group = null;
		AppGroup appGroup = null;
		// i counts groups and k counts apps within this file only. They supply default ids when
		// the id attribute is missing, so unnumbered entries in the second file start again at 0.
		int i = 0;
		int k = 0;
		// Header colors cycle by group position: the group at index 5 gets groupColors[5 % 4],
		// which is the second color.
		final int[] groupColors = new int[]{
			Color.rgb(0x4c, 0xc9, 0x64),
			Color.rgb(0xef, 0x95, 0), 
			Color.rgb(0xef, 0x2d, 0x55),
			Color.rgb(0x5a, 0xc8, 0xea)
		};
	    int eventType = xpp.getEventType();
	    // Holds the text seen since the last start tag; each element's value is read from it at
	    // the matching end tag.
	    final StringBuilder sb=new StringBuilder();
	    while (eventType != XmlPullParser.END_DOCUMENT)
	    {
			if(eventType == XmlPullParser.START_TAG)
			{
				sb.setLength(0);
				if("group".equals(xpp.getName()))
				{
					group = new AppItem(xpp.getAttributeValue(null, "title"));
					group.color = groupColors[(i % 4)];
					group.appId = xpp.getAttributeIntValue(null, "id", i);
					i++;
					final int locId = group.appId;
					// A group id that is already present keeps its original header, color and app
					// list. Only a non-null title attribute replaces its header title.
					appGroup = groupsById.get(locId);
					if(appGroup == null)
					{
						appGroup = new AppGroup();
						appGroup.header = group;
						appGroup.groupId = appGroup.header.appId;
						groupsById.put(appGroup.groupId, appGroup);
					}
					else
					{
						final String txt = xpp.getAttributeValue(null, "title");
						if(txt != null)
							appGroup.header.title = txt;
					}
				}
				else if(app != null && "androidid".equals(xpp.getName()))
				{
					// The accessible flag is carried on the androidid start tag of the current
					// app.
					final String att = xpp.getAttributeValue(null, "accessible");
					if(att != null && att.equalsIgnoreCase("yes"))
						app.accessible = true;
				}
				else if("app".equals(xpp.getName()))
				{
					final int locId=xpp.getAttributeIntValue(null, "id", k);
					k++;
					// When an already registered app is reused, the child elements that follow
					// overwrite its fields in place.
					app = appsById.get(locId);
					if(app == null)
					{
						app = new AppItem();
						app.appId = locId;
					}
					// An enabled attribute of no keeps the app from being registered at its
					// closing tag.
					final String txt = xpp.getAttributeValue(null, "enabled");
					if(txt != null && txt.equalsIgnoreCase("no"))
						app.enabled = false;
				}
			}
			else if(eventType == XmlPullParser.END_TAG)
			{
				if("app".equals(xpp.getName()) && app != null && app.enabled)
				{
					// A non-null ai means the id was registered earlier, so the app is neither
					// registered nor grouped again.
					final AppItem ai = appsById.get(app.appId);
					// Apps without a titleeng element fall back to their localized title.
					if (app.titleEng == null)
						app.titleEng = app.title;
					if (ai == null)
					{
						appsById.put(app.appId, app);

						if(group != null && store==0 && app.androidId!=null && app.androidId.length()>0)
							appGroup.apps.add(app);
						else if(group != null && store==1 && app.kindleId!=null && app.kindleId.length()>0)
							appGroup.apps.add(app);
					}
					app = null;
				}else if(app != null && "titleeng".equals(xpp.getName()))
					app.titleEng = sb.toString().trim();
				else if(app != null && "title".equals(xpp.getName()))
					app.title = sb.toString().trim();
				else if(app != null && "desc".equals(xpp.getName()))
					app.description = sb.toString().trim();
				else if(app != null && "iosid".equals(xpp.getName()))
					app.iosId = sb.toString().trim();
				else if(app != null && "androidid".equals(xpp.getName()))
					app.androidId = sb.toString().trim();
				else if(app != null && "kindleid".equals(xpp.getName()))
					app.kindleId = sb.toString().trim();
				else if(app != null && "winphoneid".equals(xpp.getName()))
					app.winPhoneId = sb.toString().trim();
				else if(app != null && "windowsid".equals(xpp.getName()))
					app.windowsId = sb.toString().trim();
				else if(app != null && "osxid".equals(xpp.getName()))
					app.osxId = sb.toString().trim();
				else if(app != null && "free".equals(xpp.getName()))
					app.free = (sb.toString().equalsIgnoreCase("yes"));
				else if(app != null && "image".equals(xpp.getName()))
				{
					String rid=sb.toString().trim();
					if(imgs.containsKey(rid))
						app.imageRes=imgs.get(rid);
				}
				else if(app != null && "qrcode".equals(xpp.getName()))
				{
					String rid=sb.toString().trim();
					if(qrs.containsKey(rid))
						app.qrCodeRes=qrs.get(rid);
				}
				else if(app != null && "preview".equals(xpp.getName()))
				{
					String rid=sb.toString().trim();
					if(previews.containsKey(rid))
						app.previewRes=previews.get(rid);
				}
				else if(app != null && "url".equals(xpp.getName()))
					app.url = sb.toString().trim();
			}
			else if(eventType == XmlPullParser.TEXT)
				sb.append(xpp.getText());
			eventType=xpp.next();
		}
	}
	
	/**
	 * Synchronized so that concurrent callers wait for a single parse. The first call that fills
	 * items wins, and later calls return at once whatever store or order they pass. If parsing
	 * throws, the stack trace is printed and any groups filled so far are still listed.
	 */
	public synchronized void load(Context context, int store, int[] grpAppsOrder)
	{
		if(!items.isEmpty())
			return;
		groupsById.clear();
		try
		{
            loadResources(context, store);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// The default order lists group ids 4, 2, 1, 3, each looked up in groupsById.
		if(grpAppsOrder == null) // default group order
		{
            grpAppsOrder = new int[]{
					4,
					2,
					1,
					3,
			};
		}
		for(final int g : grpAppsOrder)
		{
			final AppGroup appGroup = groupsById.get(g);
			// A group with no listed apps for this store is left out entirely, header included.
			if(appGroup.apps.size() > 0)
			{
				items.add(appGroup.header);
				items.addAll(appGroup.apps);
			}
		}
	}

	/**
	 * One group: the header row shown above it and the apps listed under it for the chosen store.
	 */
	private static class AppGroup
	{
		int groupId = 0;
		AppItem header = null;
		final ArrayList<AppItem> apps = new ArrayList<>();
	}
}
