/*
 * Loads splash ad settings from an XML file in the app's private splash_ad folder into static
 * parallel lists, one entry per Image element, so that position i in every list describes the same
 * ad. An instance must be built first, because the constructor sets the shared Context that
 * loadAds needs to find the file and to report errors. clear resets the state, and loadAds then
 * parses the file and picks the ad to show through AdSelector. Results are read straight from the
 * public static fields: currentIndex points at the chosen ad and isEmpty tells whether any ad is
 * available.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ErrorReporter;

public class AdConfigLoader {

	/**
	 * Shared by every static method and set only by the constructor, so loadAds cannot locate the
	 * file until an instance has been created.
	 */
	static Context context;
	public AdConfigLoader(Context c) {
		context = c;
	}
	
	/**
	 * Index into the lists below of the ad chosen by loadAds; it starts at -1 and clear resets it
	 * to -1.
	 */
	public static int currentIndex = -1;
	/**
	 * Each list below receives exactly one entry for every Image element that loadAds parses to
	 * the end, which keeps them aligned by index; a tag with no text is stored as an empty string
	 * unless its parse step names another default.
	 */
	public static ArrayList<String> adIds = new ArrayList<String>();
	public static ArrayList<String> intentTypes = new ArrayList<String>();
	public static ArrayList<String> intents = new ArrayList<String>();
	public static ArrayList<String> yesButtons = new ArrayList<String>();
	public static ArrayList<String> noButtons = new ArrayList<String>();
	public static ArrayList<String> urls = new ArrayList<String>();
	public static ArrayList<String> types = new ArrayList<String>();
	
	
	
	public static ArrayList<String> frequencies = new ArrayList<String>();
	public static ArrayList<Boolean> imageClicks = new ArrayList<Boolean>();
	public static ArrayList<String> packages = new ArrayList<String>();
	
	
	/**
	 * True until loadAds sees at least one Image element, and set back to true by clear or when no
	 * ad can be selected.
	 */
	public static Boolean isEmpty = true;
	/**
	 * hasProvider[i] is true when the ProviderLink of ad i has text.
	 */
	public static ArrayList<Boolean> hasProvider = new ArrayList<Boolean>();
	public static ArrayList<String> text1s = new ArrayList<String>();
	public static ArrayList<String> text2s = new ArrayList<String>();
	public static ArrayList<String> color1s = new ArrayList<String>();
	public static ArrayList<String> color2s = new ArrayList<String>();
	public static ArrayList<String> backColors = new ArrayList<String>();
	public static ArrayList<String> installInsists = new ArrayList<String>();
	public static ArrayList<String> providerTitles = new ArrayList<String>();
	public static ArrayList<String> providerLinks = new ArrayList<String>();
	public static ArrayList<String> smsEmails = new ArrayList<String>();
	
	
	public static ArrayList<String> toasts = new ArrayList<String>();
	
	

	/**
	 * hasDialog[i] tells whether ad i has a dialog element; the seven dialog lists still get an
	 * entry when it is absent.
	 */
	public static ArrayList<Boolean> hasDialog = new ArrayList<Boolean>();
	public static ArrayList<String> dialogMessages = new ArrayList<String>();
	public static ArrayList<String> dialogTitles = new ArrayList<String>();
	public static ArrayList<String> dialogYesTexts = new ArrayList<String>();
	public static ArrayList<String> dialogNoTexts = new ArrayList<String>();
	public static ArrayList<String> dialogBackColors = new ArrayList<String>();
	public static ArrayList<String> dialogColor1s = new ArrayList<String>();
	public static ArrayList<String> dialogColor2s = new ArrayList<String>();

	
	/**
	 * Resets every list and the selection state. loadAds only appends, so this must run before a
	 * new file is loaded, or the new ads would be indexed after the old ones.
	 */
	public static void clear() {
		currentIndex = -1;
		adIds.clear();
		intents.clear();
		intentTypes.clear();
		yesButtons.clear();
		noButtons.clear();
		urls.clear() ;
		types.clear();
		frequencies.clear();
		imageClicks.clear();
		packages.clear();
		text1s.clear();
		text2s.clear();
		color1s.clear();
		color2s.clear();
		backColors.clear();
		installInsists.clear();
		providerTitles.clear();
		providerLinks.clear();
		smsEmails.clear();
		toasts.clear();
		hasProvider.clear();
		isEmpty = true;
		hasDialog.clear();
		dialogMessages.clear();
		dialogTitles.clear();
		dialogYesTexts.clear();
		dialogNoTexts.clear();
		dialogBackColors.clear();
		dialogColor1s.clear();
		dialogColor2s.clear();
	}
	
	/**
	 * Parses fileName from the splash_ad folder under the app's files directory. Any exception
	 * thrown outside the per-field catches stops parsing, is reported and logged, and leaves the
	 * entries added so far in place.
	 */
	public static void loadAds(String fileName) {

		try {
	        File flocation = context.getFilesDir();
	        File file = new File(flocation+"/splash_ad", fileName);
	        FileInputStream fis = new FileInputStream(file);
	        
	        
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc;
			try {
				doc = dBuilder.parse(fis);
			} finally {
				fis.close();
			}
			// normalize merges adjacent text nodes, so the first child read below holds the
			// element's whole text and not a fragment.
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Image");
			// Set before any entry is parsed, so the selection at the end still runs if parsing
			// fails partway.
			if(nList.getLength() != 0)
				isEmpty = false;
			
			// reading elements
			for (int i = 0; i < nList.getLength(); i++) {
				
				Node nNode = nList.item(i);
				
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					
					// type is optional. A missing tag makes item(0) null and the call on it
					// throws, so the catch falls back to AdUtils.typeImage; an empty type tag has
					// no child and gives an empty string instead.
					try{
						Node type_node = eElement.getElementsByTagName("type").item(0).getChildNodes().item(0);
						types.add(type_node != null ? type_node.getNodeValue() : "");
					}
					catch(Exception e){
						types.add(AdUtils.typeImage);
					}
					Log.d("splash type", types.get(types.size()-1)+"");
					// From here on, each tag not wrapped in its own try is required: a missing tag
					// throws, ends the loop, and the outer catch reports the error.
					Node adIdNode = eElement.getElementsByTagName("adID").item(0).getChildNodes().item(0);
					adIds.add(adIdNode != null ? adIdNode.getNodeValue() : "");

					Node urlNode = eElement.getElementsByTagName("url").item(0).getChildNodes().item(0);
					urls.add(urlNode != null ? urlNode.getNodeValue() : "");
					
					Node packageNode = eElement.getElementsByTagName("package").item(0).getChildNodes().item(0);
					packages.add(packageNode != null ? packageNode.getNodeValue() : "");
					
					Node intentTypeNode = eElement.getElementsByTagName("intentType").item(0).getChildNodes().item(0);
					intentTypes.add(intentTypeNode != null ? intentTypeNode.getNodeValue() : "");
					
					Node intentNode = eElement.getElementsByTagName("intent").item(0).getChildNodes().item(0);
					intents.add(intentNode != null ? intentNode.getNodeValue() : "");
					
					Node yesButtonNode = eElement.getElementsByTagName("yes_button").item(0)
							.getChildNodes().item(0);
					yesButtons.add(yesButtonNode != null ? yesButtonNode.getNodeValue() : "");
										
					
					Node noButtonNode = eElement.getElementsByTagName("no_button").item(0)
							.getChildNodes().item(0);
					
					noButtons.add(noButtonNode != null ? noButtonNode.getNodeValue() : "");

					Node frequencyNode = eElement.getElementsByTagName("frequency").item(0)
							.getChildNodes().item(0);
					
					frequencies.add(frequencyNode != null ? frequencyNode.getNodeValue() : "");
					
					
					// Only the exact text "1" counts as true: "1" gives true, while "true" or "0"
					// give false. An empty tag gives false.
					Node imageClickNode = eElement.getElementsByTagName("imageclick").item(0)
							.getChildNodes().item(0);
					if (imageClickNode != null) {
						imageClicks.add(imageClickNode.getNodeValue().equals("1"));
					}
					else {
						imageClicks.add(false);
					}

					
					Node providerTitleNode = eElement.getElementsByTagName("ProviderTitle").item(0)
							.getChildNodes().item(0);
					providerTitles.add(providerTitleNode != null ? providerTitleNode.getNodeValue() : "");
					
					
					
					Node providerLinkNode = eElement.getElementsByTagName("ProviderLink").item(0)
							.getChildNodes().item(0);
					providerLinks.add(providerLinkNode != null? providerLinkNode.getNodeValue() : "");
					
					// Derived from the link just added: non-empty text marks this ad as having a
					// provider.
					if(!providerLinks.get(providerLinks.size()-1).equals(""))
						hasProvider.add(true);
					else
						hasProvider.add(false);

					Node text1Node = eElement.getElementsByTagName("text1").item(0)
							.getChildNodes().item(0);
					text1s.add(text1Node != null ? text1Node.getNodeValue() : "");
					
					Node text2Node = eElement.getElementsByTagName("text2").item(0)
							.getChildNodes().item(0);
					text2s.add(text2Node != null ? text2Node.getNodeValue() : "");
					
					Node color1Node = eElement.getElementsByTagName("color1").item(0)
							.getChildNodes().item(0);
					color1s.add(color1Node != null ? color1Node.getNodeValue() : "");
					
					Node color2Node = eElement.getElementsByTagName("color2").item(0)
							.getChildNodes().item(0);
					color2s.add(color2Node != null ? color2Node.getNodeValue() : "");
					
					// getElementsByTagName searches all descendants in document order, so the
					// first back_color anywhere under the Image is used here, which can be the one
					// inside its dialog when that comes first in the file; color1 and color2 are
					// found the same way.
					Node backColorNode = eElement.getElementsByTagName("back_color").item(0)
							.getChildNodes().item(0);
					backColors.add(backColorNode != null ? backColorNode.getNodeValue() : "");
					
					Node installInsistNode = eElement.getElementsByTagName("install_insist").item(0)
							.getChildNodes().item(0);
					// An empty install_insist defaults to "0" and not to an empty string.
					installInsists.add(installInsistNode != null ? installInsistNode.getNodeValue() : "0");
					
					
					
					Node smsEmailNode = eElement.getElementsByTagName("sms_email").item(0)
							.getChildNodes().item(0);
					smsEmails.add(smsEmailNode != null ? smsEmailNode.getNodeValue() : "");
					
					
					// toast is optional in the same way as type, but falls back to an empty
					// string.
					try{
						Node toastNode = eElement.getElementsByTagName("toast").item(0)
								.getChildNodes().item(0);
						toasts.add(toastNode != null ? toastNode.getNodeValue() : "");
					}
					catch(Exception e){
						toasts.add("");
					}
					
					
					Boolean has_dialog = false;

					
					NodeList dialogNodes = eElement.getElementsByTagName("dialog");
									
					// Without a dialog element, empty placeholders keep the seven dialog lists
					// aligned with the other lists.
					if (dialogNodes.getLength() == 0) {
						dialogMessages.add("");
						dialogTitles.add("");
						
						dialogYesTexts.add("");
						dialogNoTexts.add("");
						dialogBackColors.add("");
						dialogColor1s.add("");
						dialogColor2s.add("");
					}
					else {
						has_dialog = true;
					}
					hasDialog.add(has_dialog);
					
					
					if(has_dialog) {
						// Only the first dialog element is read, and any further ones are ignored.
						Node dialogNode = dialogNodes.item(0);
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element dialogElement = (Element) dialogNode;
							// Each dialog field has its own catch, so a missing subtag adds a
							// default and the lists stay aligned. The three color fields fall back
							// to AdUtils colors, and the text fields fall back to empty strings.
							try {
								try{
									Node dialogMessageNode = dialogElement.getElementsByTagName("message").item(0).getChildNodes().item(0);
									dialogMessages.add(dialogMessageNode != null ? dialogMessageNode.getNodeValue() : "");
								}
								catch(Exception e){
									dialogMessages.add("");
								}
								
								try{
									Node dialogTitleNode = dialogElement.getElementsByTagName("title").item(0).getChildNodes().item(0);
									dialogTitles.add(dialogTitleNode != null ? dialogTitleNode.getNodeValue() : "");
								}
								catch (Exception e){
									dialogTitles.add("");
								}
								try{
									Node dialogYesTextNode = dialogElement.getElementsByTagName("dialog_yes").item(0).getChildNodes().item(0);
									dialogYesTexts.add(dialogYesTextNode != null ? dialogYesTextNode.getNodeValue() : "");
								}
								catch (Exception e){
									dialogYesTexts.add("");
								}
								
								try {
									Node dialogNoTextNode = dialogElement.getElementsByTagName("dialog_no").item(0).getChildNodes().item(0);
									dialogNoTexts.add(dialogNoTextNode != null ? dialogNoTextNode.getNodeValue() : "");
								}
								catch (Exception e){
									dialogNoTexts.add("");
								}

								try{
									Node dialogBackColorNode = dialogElement.getElementsByTagName("back_color").item(0).getChildNodes().item(0);
									dialogBackColors.add(dialogBackColorNode != null ? dialogBackColorNode.getNodeValue() : "");
								}
								catch(Exception e){
									dialogBackColors.add(AdUtils.grayColor);
								}
								
								try {
									Node dialogColor1Node = dialogElement.getElementsByTagName("color1").item(0).getChildNodes().item(0);
									dialogColor1s.add(dialogColor1Node != null ? dialogColor1Node.getNodeValue() : "");
								}
								catch(Exception e){
									dialogColor1s.add(AdUtils.blackColor) ;
								}
								try{
									Node dialogColor2Node = dialogElement.getElementsByTagName("color2").item(0).getChildNodes().item(0);
									dialogColor2s.add(dialogColor2Node != null ? dialogColor2Node.getNodeValue() : "");
								}
								catch(Exception e){
									dialogColor2s.add(AdUtils.blueColor);
								}

							} catch (Exception dialogEx) {
							}
						}
					}
				}
			} // end for loop
		} catch (Exception e) {
			// The report carries a label, the exception text and the source "Splash". From
			// Honeycomb on, the thread pool executor lets it run alongside other AsyncTasks
			// instead of waiting in the serial default queue; executeOnExecutor does not exist
			// below that level.
			ErrorReporter reporter = new ErrorReporter(context);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				reporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "parsing xml", e.toString(), "Splash");
			else
				reporter.execute("parsing xml", e.toString(), "Splash");
			

			e.printStackTrace();
		}
		
		
		// pick the ad to show; -1 means none is available
		if(!isEmpty ){
			// The shared context is passed to AdSelector, and its result becomes the index that
			// WebPageClient reads the ad type from.
			currentIndex = new AdSelector(context).selectAdIndex();
			if (currentIndex == -1) {
				isEmpty = true;
			}
		}
	}
}
