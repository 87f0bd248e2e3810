/*
 * Keeps the list ads of the stored offline ads XML in static, index-aligned lists shared by the
 * offline list views. load parses the file into document, or null when it is missing or
 * unreadable; parse appends one entry per list-type ad to every list; reset clears all the lists
 * and runs both. All three are synchronized on the class, and OfflineListLoader also locks
 * AppData.class while it reads several lists together. The constructor only sets the static
 * context, which load needs, so an instance must exist before the first load.
 */
package com.pelrovan.list.offline;

import android.content.Context;

import com.pelrovan.util.AdUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import static com.pelrovan.list.OnlineListLoader.text;

/**
 * Holds the list ads of the offline ads XML that ConfigLoader stores, one entry per ad in each list.
 */
public class AppData {
	static Context context;
	/**
	 * Holds the parsed file between load and parse; null leaves nothing to parse.
	 */
	static Document document;
	// the file was read and held no list ad
	public static Boolean listEmpty = false;

	public static ArrayList<String> ids = new ArrayList<String>();
	public static ArrayList<String> titles = new ArrayList<String>();
	public static ArrayList<String> descriptions = new ArrayList<String>();
	public static ArrayList<String> icons = new ArrayList<String>();
	public static ArrayList<String> images = new ArrayList<String>();
	public static ArrayList<String> actions = new ArrayList<String>();
	public static ArrayList<String> data = new ArrayList<String>();
	public static ArrayList<String> bodies = new ArrayList<String>();
	public static ArrayList<String> clickReports = new ArrayList<String>();
	public static ArrayList<Boolean> isDialog = new ArrayList<Boolean>();
	public static ArrayList<String> title = new ArrayList<String>();
	public static ArrayList<String> message = new ArrayList<String>();
	public static ArrayList<String> positiveText = new ArrayList<String>();
	public static ArrayList<String> negativeText = new ArrayList<String>();
	public static ArrayList<String> imageUrl = new ArrayList<String>();
	public static ArrayList<String> linkUrl = new ArrayList<String>();
	public static ArrayList<String> extra = new ArrayList<String>();

	public AppData(Context context_) {
		context = context_;
	}

	/** Reads the stored offline ads file; without one there is nothing to parse. */
	public static synchronized void load() {
		try {
			File file = new File(context.getFilesDir() + AdUtils.offlineAdXmlPath, AdUtils.offlineAdXmlFileName);
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			document = null;
		}
	}

	/** Adds an entry for each ad of the loaded file whose offline_ad_type is list. */
	public static synchronized void parse() {
		// A missing file returns right after this with listEmpty false, which keeps it apart from
		// a file that has no list ads.
		listEmpty = false;
		if (document == null)
			return;
		NodeList ads = document.getElementsByTagName("ad");
		int found = 0;
		for (int i = 0; i < ads.getLength(); i++) {
			Element ad = (Element) ads.item(i);
			// Ads of other offline types are skipped, and found counts only list ads: a file with
			// two other ads and one list ad gives found 1 and listEmpty false.
			if (!text(ad, "offline_ad_type").equals(AdUtils.typeList))
				continue;
			found++;
			NodeList dialogs = ad.getElementsByTagName("dialog");
			// As in the online list, an ad without a dialog gets isDialog false and "" for every
			// dialog field.
			Element dialog = dialogs.getLength() > 0 ? (Element) dialogs.item(0) : null;
			ids.add(text(ad, "adID"));
			titles.add(text(ad, "title"));
			descriptions.add(text(ad, "message"));
			icons.add(text(ad, "icon"));
			images.add(text(ad, "image"));
			actions.add(text(ad, "intentType"));
			data.add(text(ad, "intent"));
			bodies.add(text(ad, "defualt_text"));
			clickReports.add(text(ad, "toast"));
			isDialog.add(dialog != null);
			title.add(text(dialog, "title"));
			message.add(text(dialog, "message"));
			positiveText.add(text(dialog, "dialog_yes"));
			negativeText.add(text(dialog, "dialog_no"));
			imageUrl.add(text(dialog, "image"));
			linkUrl.add(text(dialog, "link"));
			extra.add(text(dialog, "extra"));
		}
		listEmpty = found == 0;
	}

	public static synchronized void reset() {
		// Every one of the 17 lists is cleared because parse only appends; a list left out here
		// would fall out of step with the others' indexes.
		for (ArrayList<?> list : new ArrayList<?>[]{ids, titles, descriptions, icons, images, actions, data, bodies,
				clickReports, isDialog, title, message, positiveText, negativeText, imageUrl, linkUrl, extra})
			list.clear();
		// reset holds the class lock through load and parse, so a reader that also locks the class
		// never sees the lists cleared and not yet refilled.
		load();
		parse();
	}
}
