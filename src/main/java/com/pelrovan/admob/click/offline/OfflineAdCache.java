/*
 * Parses a cached XML file in the app's files directory into parallel static lists, with one entry
 * per banner ad, so index i in ids, images, intents, titles and the other lists describes the same
 * ad. An OfflineAdCache must be constructed first, because the constructor stores the Context that
 * loadFromXml reads from. loadFromXml does not clear the lists, so callers run clearAll before it,
 * as OfflineImageDownloader does; otherwise a second load appends to the earlier entries. Provider
 * attributes are copied into AdUtils fields, the hasProvider and noAds flags record what was
 * found, and any exception ends the parse and is sent to ErrorReporter.
 */
package com.pelrovan.admob.click.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ErrorReporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the offline banner ads read from the cached XML file.
 */
public class OfflineAdCache {
    /**
     * Static, so the most recently constructed instance decides which context every static method
     * uses.
     */
    static Context appContext;
    /**
     * Each banner ad adds one entry to every list below, using "" when an element has no text,
     * which keeps the indices aligned.
     */
    public static ArrayList<String> ids = new ArrayList<String>();
    public static ArrayList<String> intentTypes = new ArrayList<String>();
    public static ArrayList<String> intents = new ArrayList<String>();
    public static ArrayList<String> images = new ArrayList<String>();
    public static ArrayList<String> titles = new ArrayList<String>();
    public static ArrayList<String> messages = new ArrayList<String>();
    public static ArrayList<String> icons = new ArrayList<String>();
    public static ArrayList<String> maxDisplayTimes = new ArrayList<String>();
    /**
     * True for an ad whose trimmed noti_condition text is exactly "offline".
     */
    public static ArrayList<Boolean> offlineFlags = new ArrayList<Boolean>();
    public static ArrayList<String> defaultTexts = new ArrayList<String>();
    public static ArrayList<String> toasts = new ArrayList<String>();
    /**
     * hasProvider becomes true only for a non-empty ProviderLink; noAds becomes true only when the
     * file has no ad elements at all, not when ads exist but none is a banner.
     */
    public static Boolean hasProvider = false;
    public static Boolean noAds = false;

    /**
     * @param context_ the context
     */
    public OfflineAdCache(Context context_) {
        appContext = context_;
    }


    /**
     * @desc this function will clear out all lists of the cache
     */
    public static void clearAll() {
        // The two flags are not reset here; loadFromXml resets them itself.
        ids.clear();
        intents.clear();
        intentTypes.clear();
        images.clear();
        titles.clear();
        messages.clear();
        icons.clear();
        maxDisplayTimes.clear();
        offlineFlags.clear();
        defaultTexts.clear();
        toasts.clear();
    }

    /**
     * Reads the provider info and the banner ads from the XML file.
     */
    public static void loadFromXml() {
        String file = AdUtils.offlineAdXmlFileName;
        // Both flags are reset first so a previous load cannot leak into this one; if the file is
        // missing they stay false.
        hasProvider = false;
        noAds = false;

        try {
            File f = new File(appContext.getFilesDir() + AdUtils.offlineAdXmlPath, file);
            FileInputStream fis = new FileInputStream(f);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document d;
            try {
                // The stream is closed in the finally block whether parsing succeeds or throws,
                // and a parse error then reaches the outer catch.
                d = db.parse(fis, null);
            } finally {
                fis.close();
            }
            // normalize merges adjacent text nodes, so the first child of each field element read
            // below holds its whole text.
            d.getDocumentElement().normalize();
            NodeList provider = d.getElementsByTagName("infos");
            // Only the first infos element is used.
            if (0 < provider.getLength()) {
                Element providerE = (Element) provider.item(0);
                AdUtils.offlineProviderLink = providerE.getAttribute("ProviderLink");
                AdUtils.offlineProviderTitle = providerE.getAttribute("ProviderTitle");
                // getAttribute returns "" for a missing attribute, so a file without ProviderLink
                // leaves hasProvider false.
                if (!AdUtils.offlineProviderLink.equals(""))
                    hasProvider = true;
            }
            NodeList nodeList = d.getElementsByTagName("ad");

            if (nodeList.getLength() == 0){
                     noAds = true;
            }
            for (int k = 0; k < nodeList.getLength(); k++) {
                Node node = nodeList.item(k);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    // only ads whose offline ad type is banner are read
                    Element offlineTypeE = (Element) e.getElementsByTagName("offline_ad_type").item(0);
                    // An empty offline_ad_type element has no child, so that ad is skipped; if the
                    // element is missing, item(0) is null, the next call throws, and the rest of
                    // the file is not read.
                    Node offlineTypeN = offlineTypeE.getChildNodes().item(0);
                    if (offlineTypeN != null) {
                        // Only an exact match with AdUtils.typeBanner is read; ads of any other
                        // type add nothing to the lists.
                        if (offlineTypeN.getNodeValue().equals(AdUtils.typeBanner)) {
                            Element idE = (Element) e.getElementsByTagName("adID").item(0);
                            Node idN = idE.getChildNodes().item(0);
                            // Every field below follows the same rule: the first child's text, or
                            // "" for an empty element. A missing element throws and stops the
                            // parse.
                            ids.add(idN != null ? idN.getNodeValue() : "");

                            Element imageE = (Element) e.getElementsByTagName("image").item(0);
                            Node imageN = imageE.getChildNodes().item(0);
                            images.add(imageN != null ? imageN.getNodeValue() : "");

                            Element intentTypeE = (Element) e.getElementsByTagName("intentType").item(0);
                            Node intentTypeN = intentTypeE.getChildNodes().item(0);
                            intentTypes.add(intentTypeN != null ? intentTypeN.getNodeValue() : "");

                            Element intentE = (Element) e.getElementsByTagName("intent").item(0);
                            Node intentN = intentE.getChildNodes().item(0);
                            intents.add(intentN != null ? intentN.getNodeValue() : "");

                            Element titleE = (Element) e.getElementsByTagName("title").item(0);
                            Node titleN = titleE.getChildNodes().item(0);
                            titles.add(titleN != null ? titleN.getNodeValue() : "");

                            Element messageE = (Element) e.getElementsByTagName("message").item(0);
                            Node messageN = messageE.getChildNodes().item(0);
                            messages.add(messageN != null ? messageN.getNodeValue() : "");

                            Element icon = (Element) e.getElementsByTagName("small_icon").item(0);
                            Node iconN = icon.getChildNodes().item(0);
                            // The icon gets a fixed prefix, so "star" becomes "noti_icons_star",
                            // while an empty element stays "".
                            icons.add(iconN != null ? "noti_icons_" + iconN.getNodeValue() : "");

                            Element maxDisplayTimeE = (Element) e.getElementsByTagName("max_display_times").item(0);
                            Node maxDisplayTimeN = maxDisplayTimeE.getChildNodes().item(0);
                            // Surrounding whitespace is trimmed, so " 3 " is stored as "3".
                            maxDisplayTimes.add(maxDisplayTimeN != null ? maxDisplayTimeN.getNodeValue().trim() : "");

                            Element notiCondition = (Element) e.getElementsByTagName("noti_condition").item(0);
                            Node notiConditionN = notiCondition.getChildNodes().item(0);
                            String notiConditionS = notiConditionN != null ? notiConditionN.getNodeValue().trim() : "";
                            // For example "offline" and " offline " give true, while "online" or
                            // an empty element give false.
                            Boolean isOffline = notiConditionS.equals("offline");
                            offlineFlags.add(isOffline);

                            // The element name is matched exactly as it is spelled here.
                            Element defualtTextE = (Element) e.getElementsByTagName("defualt_text").item(0);
                            Node defualtTextN = defualtTextE.getChildNodes().item(0);
                            defaultTexts.add(defualtTextN != null ? defualtTextN.getNodeValue() : "");
                            // The toast is read in its own try block, so a missing toast element
                            // adds "" instead of ending the parse, and toasts stays the same
                            // length as the other lists.
                            try {
                                Element toastE = (Element) e.getElementsByTagName("toast").item(0);
                                Node toastN = toastE.getChildNodes().item(0);
                                toasts.add(toastN != null ? toastN.getNodeValue() : "");
                            } catch (Exception e2) {
                                toasts.add("");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are reported under the "Offline_Banner" category.
            ErrorReporter errorReporter = new ErrorReporter(appContext);
            String exceptionStr = "parsing xml";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exceptionStr, e.toString(), "Offline_Banner");
            } else {
                errorReporter.execute(exceptionStr, e.toString(), "Offline_Banner");
            }
            e.printStackTrace();
        }
    }
}
