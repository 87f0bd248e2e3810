/*
 * Fetches the online list ads in the background, fills the static OnlineAds lists, and then
 * downloads each ad's icon and image into files/list_ad/. The request posts the package name and
 * AdUtils.identity to the list endpoint, built from webServiceBase, the chooser and servicePath,
 * and the XML answer is parsed with DOM. parse appends one entry to every OnlineAds list per ad
 * element, keeping the lists index-aligned. It does not clear them first; OnlineAds.initialize
 * does that.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.pelrovan.list.offline.OfflineListLoader;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ClickHandler;
import com.pelrovan.util.ErrorReporter;
import com.pelrovan.util.HttpMethod;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the online list, fills OnlineAds and downloads the icons and images into files/list_ad/.
 */
public class OnlineListLoader extends AsyncTask<Void, Void, Void> {
	Context context;
	int limit;

	public OnlineListLoader(Context context, int limit) {
		this.context = context;
		this.limit = limit;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			params.add(new Pair<String, String>("packageName", context.getPackageName()));
			params.add(new Pair<String, String>("token_identity", AdUtils.identity));
			String xml = new ClickHandler().request(HttpMethod.POST, AdUtils.webServiceBase
					+ AdUtils.getWebServiceChooser(context) + AdUtils.servicePath + "list/",
					new ArrayList<Pair<String, String>>(), params);
			parse(xml);
		} catch (Exception e) {
			// A failed request or parse returns here, so no image is downloaded.
			report("list webservice", e);
			return null;
		}
		File dir = new File(context.getFilesDir(), "list_ad");
		// Each URL has its own try, so one failure is reported and the rest still download;
		// downloadFile skips empty URLs and files already present.
		for (int i = 0; i < OnlineAds.adIds.size(); i++) {
			for (String url : new String[]{OnlineAds.imageUrls.get(i), OnlineAds.adImageUrls.get(i)}) {
				try {
					OfflineListLoader.downloadFile(url, dir);
				} catch (Exception e) {
					report("list images", e);
				}
			}
		}
		return null;
	}

	private void report(String where, Exception e) {
		ErrorReporter.send(context, where, e, "AppList");
	}

	private void parse(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		NodeList infos = doc.getElementsByTagName("infos");
		if (infos.getLength() > 0) {
			// Only the first infos element is read, and getAttribute returns "" for a missing
			// attribute, so hasProvider is true only for a non-empty ProviderLink. Without infos,
			// the provider fields keep their earlier values.
			Element provider = (Element) infos.item(0);
			AdUtils.listProviderTitle = provider.getAttribute("ProviderTitle");
			AdUtils.listProviderLink = provider.getAttribute("ProviderLink");
			OnlineAds.hasProvider = !AdUtils.listProviderLink.equals("");
		}
		NodeList ads = doc.getElementsByTagName("ad");
		for (int i = 0; i < ads.getLength(); i++) {
			Element ad = (Element) ads.item(i);
			NodeList dialogs = ad.getElementsByTagName("dialog");
			// An ad without a dialog element gets hasDialog false and "" for every dialog field,
			// because text returns "" for a null element.
			Element dialog = dialogs.getLength() > 0 ? (Element) dialogs.item(0) : null;
			OnlineAds.adIds.add(text(ad, "adID"));
			OnlineAds.titles.add(text(ad, "title"));
			OnlineAds.descriptions.add(text(ad, "message"));
			OnlineAds.imageUrls.add(text(ad, "icon"));
			OnlineAds.adImageUrls.add(text(ad, "image"));
			OnlineAds.intentTypes.add(text(ad, "intentType"));
			OnlineAds.intents.add(text(ad, "intent"));
			OnlineAds.defaultTexts.add(text(ad, "defualt_text"));
			OnlineAds.packageNames.add(text(ad, "package"));
			OnlineAds.toasts.add(text(ad, "toast"));
			OnlineAds.hasDialog.add(dialog != null);
			OnlineAds.dialogTitles.add(text(dialog, "title"));
			OnlineAds.dialogMessages.add(text(dialog, "message"));
			OnlineAds.dialogYesTexts.add(text(dialog, "dialog_yes"));
			OnlineAds.dialogNoTexts.add(text(dialog, "dialog_no"));
			OnlineAds.dialogImageUrls.add(text(dialog, "image"));
			OnlineAds.dialogLinks.add(text(dialog, "link"));
			OnlineAds.dialogExtras.add(text(dialog, "extra"));
			// A status starts at "3" when the package is already installed and at "0" otherwise.
			OnlineAds.statuses.add(isInstalled(text(ad, "package")) ? "3" : "0");
		}
	}

	private boolean isInstalled(String packageName) {
		try {
			// getApplicationInfo throws for a package that is not installed, and any exception
			// here counts as not installed.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The text of the first tag of that name below the element, "" when there is none. */
	public static String text(Element element, String tag) {
		if (element == null || element.getElementsByTagName(tag).getLength() == 0)
			return "";
		// getElementsByTagName searches all descendants in document order, so text(ad, "title")
		// returns the dialog's title if the dialog comes before the ad's own title; trim drops
		// surrounding whitespace.
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
