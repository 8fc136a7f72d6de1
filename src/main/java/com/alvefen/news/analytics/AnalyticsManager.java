package com.alvefen.news.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.alvefen.news.R;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.AnalyticScreen;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Collects screen views and events and sends them to Google Analytics and Firebase.
 */
public class AnalyticsManager {

	public static final String CMG_SITE = "app.cmgdev.com";
	public static final String APP_INTERACTION = "app: interaction";
	public static final String UNCATEGORIZED = "uncategorized";
	public static final String ANALYTICS_EVENT_CM9 = "&cm9";
	public static final String ANALYTICS_EVENT_CM39 = "&cm39";
	public static final String ANALYTICS_EVENT_EA = "&ea";
	public static final String ANALYTICS_EVENT_EL = "&el";
	public static final String ANALYTICS_EVENT_EC = "&ec";
	public static final String CD_PAGE_NAME_KEY = "&cd";

	private static final String SITE_VERSION_OS = "android";
	/**
	 * Created eagerly; every caller shares this instance and its history.
	 */
	private static final AnalyticsManager ourInstance = new AnalyticsManager();

	private static Context mContext;
	public static final String NEWS = "news";
	public static final String CMG = "cmg";
	public static final String CMS_TYPE = "arc";
	private String lastScreenviewCDValue = null;
	public static boolean sentToolsTipAlert;
	private HashMap<String, String> currentScreenHashMap;
	// Private constructor to suppress instantiation
	private AnalyticsManager () {
		historyStack = new LinkedList<>();
	}

	private LinkedList<AnalyticScreen> historyStack;

	/**
	 * Sends a screenview hit to Google Analytics and Firebase.
	 *
	 * @param analytics object containing the values for a screenview analytics hit.
	 */
	public void sendScreenViewAnalytics (ScreenViewAnalytics analytics) {
		sendScreenViewAnalytics(analytics, false);
	}

	/**
	 * Sends a screenview hit to Google Analytics and Firebase.
	 *
	 * @param analytics object containing the values for a screenview analytics hit.
	 * @param fireDupe send the hit even if it repeats the last page name
	 */
	public void sendScreenViewAnalytics (ScreenViewAnalytics analytics, boolean fireDupe) {

		if (analytics == null) {
			return;
		}

		try {
			// Build and send a screen view.
			HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
			screenViewBuilder.setCustomDimension(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getKey(), "standalone page");

			HashMap<String, String> defaultCustomKeyMap = createDefaultKeyMap((HashMap<String, String>) screenViewBuilder.build());

			// Page Category: uncategorized unless the manager provides a primary category
			String pageCategory = analytics.getPrimaryCategory();
			if (pageCategory == null || pageCategory.isEmpty()) {
				pageCategory = UNCATEGORIZED;
			}

			String pageTitle = AnalyticsHelper.formatPageTitle(analytics.pageName(), pageCategory);
			defaultCustomKeyMap.put(CD_PAGE_NAME_KEY, pageTitle);


			// set categories based on pageCategory
			defaultCustomKeyMap = setCategories(pageCategory, defaultCustomKeyMap);

			//set full url
			defaultCustomKeyMap.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), CMG_SITE + defaultCustomKeyMap.get(CD_PAGE_NAME_KEY));

			//set previous screen page url if history stack is populated
			if (historyStack != null && historyStack.size() > 0) {
				// Read before this screen is pushed below, so getLast() is still the prior screen;
				// moving the push above this would report the current page as its own previous
				// page.
				defaultCustomKeyMap.put(GaiDimensionKey.CD27_CONTENT_PREVIOUS_PAGE_NAME.getMapKey(), historyStack.getLast().formattedPageUrl);
			}

			// add the CD values provided by the screen
			if (analytics.getCdValues() != null) {
				// Screen-supplied values override the defaults and categories set above, including
				// the page name used by the duplicate check.
				defaultCustomKeyMap.putAll(analytics.getCdValues());
			}
			// The screen is pushed even when the hit is suppressed as a duplicate below, and it
			// stores the raw primary category, which may be null, not the "uncategorized" default.
			historyStack.add(new AnalyticScreen(analytics.getPrimaryCategory(), analytics.pageName(), pageTitle));

			// fireDupe skips the duplicate check; lastScreenviewCDValue and currentScreenHashMap
			// change only when a hit is actually sent.
			if (!detectDoubleFire(defaultCustomKeyMap) || fireDupe) {
				lastScreenviewCDValue = defaultCustomKeyMap.get(CD_PAGE_NAME_KEY);
				submitGA4ScreenView(defaultCustomKeyMap);
				AnalyticsHandler.submitHashMapAnalytics(defaultCustomKeyMap); //Submit for GAI
				currentScreenHashMap = defaultCustomKeyMap;
				// Counted only for screen views that are sent, not for suppressed duplicates.
				UserPreference.INSTANCE.incrementAppRatingActionCount();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * @param defaultCustomKeyMap hit values about to be sent
	 * @return true if the page name equals the one of the last screen view sent
	 */
	private boolean detectDoubleFire (HashMap<String, String> defaultCustomKeyMap) {
		// Only the page name is compared; a repeat with different dimension values is still
		// treated as a duplicate.
		String potentialNewHit = defaultCustomKeyMap.get(CD_PAGE_NAME_KEY);
		if (lastScreenviewCDValue != null && lastScreenviewCDValue.equals(potentialNewHit)) {
			return true;
		}
		return false;
	}

	/**
	 * Sends an event to Google Analytics and Firebase
	 *
	 * @param analytics object containing the values for an event analytics hit.
	 * @param appendCurrentScreenValues give option to append current screen values
	 */
	public void sendAnalyticEvent (NewsEvent analytics, boolean appendCurrentScreenValues) {

		try {
			// Build and send an Event.
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
			//set page type always constant content - standalone page for events
			eventBuilder.setCustomDimension(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getKey(), "standalone page");
			HashMap<String, String> defaultCustomKeyMap = createDefaultKeyMap((HashMap<String, String>) eventBuilder.build());
			//set previous screen page name if there is one
			if (historyStack != null && historyStack.size() > 1) {
				//second from the end since last would be the page where event fired
				defaultCustomKeyMap.put(GaiDimensionKey.CD27_CONTENT_PREVIOUS_PAGE_NAME.getMapKey(), historyStack.get(historyStack.size() - 2).formattedPageUrl);
			}

			if (appendCurrentScreenValues) {
				//set current screen page name if there is one
				if (historyStack.size() > 0) {
					defaultCustomKeyMap.put(CD_PAGE_NAME_KEY, historyStack.getLast().formattedPageUrl);
				}
				if (currentScreenHashMap != null && !currentScreenHashMap.isEmpty()) {
					if (currentScreenHashMap.containsKey(GaiDimensionKey.CD8_PAGE_URL.getMapKey())) {
						defaultCustomKeyMap.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD8_PAGE_URL.getMapKey()));
					}
					if (currentScreenHashMap.containsKey(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey())) {
						defaultCustomKeyMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey()));
					}
					if (currentScreenHashMap.containsKey(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey())) {
						defaultCustomKeyMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey()).toLowerCase());
					}
					if (currentScreenHashMap.containsKey(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey())) {
						defaultCustomKeyMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey()));
					}

					if (currentScreenHashMap.containsKey(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey())) {
						defaultCustomKeyMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), currentScreenHashMap.get(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey()));
					}
				}
			} else {
				//set current screen page name if there is one
				if (historyStack.size() > 0) {
					defaultCustomKeyMap.put(CD_PAGE_NAME_KEY, historyStack.getLast().formattedPageUrl);
				}
			}

			// Event values go in last and override every default and copied screen value. If
			// getCdValues() returns null, putAll throws, and the catch below means no event is
			// sent at all.
			defaultCustomKeyMap.putAll(analytics.getCdValues());

			submitGA4Event(defaultCustomKeyMap);
			AnalyticsHandler.submitHashMapAnalytics(defaultCustomKeyMap);


		} catch (Exception e) {
		}
	}


	/**
	 * Apply Firebase naming restriction rules to cd key
	 * @param hashKey - the input key to be treated for use as GA4 custom dim key
	 * @return - "fixedKey" output key that has 40 or less char and no spaces, :, % or other
	 * special chars.
	 */
	private String GA4KeyTreatment(String hashKey) {
		String fixedKey = "";

		if (hashKey != null) {
			hashKey = hashKey.replace(" ", "_");
			hashKey = hashKey.replace(":", "_");
			hashKey = hashKey.replace("%", "percent");
			hashKey = hashKey.replace("&", "");
			hashKey = hashKey.replace("/", "_");
			hashKey = hashKey.replace("-", "_");
			hashKey = hashKey.replace("'", "");
			hashKey = hashKey.replace(".", "_");
			hashKey = hashKey.replace("#", "_");
			hashKey = hashKey.replace("(", "_");
			hashKey = hashKey.replace(")", "_");;
			hashKey = hashKey.replace(",", "_");;
			// Collapses the runs of underscores left by the replacements above, e.g. "a : b"
			// becomes "a___b", then "a_b". A run of five underscores still leaves two.
			hashKey = hashKey.replace("___","_");
			hashKey = hashKey.replace("__","_");
			// The 40-character cut happens after the replacements, so it applies to the final key.
			if (hashKey.length() > 40) {
				hashKey = hashKey.substring(0, 40);
			}
			fixedKey = hashKey;
		}
		return fixedKey;
	}

	/**
	 * Apply Firebase restriction rules to string custom dimension value
	 * @param hashVal - the input value to be treated for use as GA4 custom dim value
	 * @param doBasicTreatment - lowercase the value when true
	 * @return - "fixedVal" output value that has 99 or less char
	 */
	public String GA4ValueTreatment(String hashVal, boolean doBasicTreatment) {
		String fixedVal = "";
		//note: if the char limit is reached the rest of the string is removed
		if (hashVal != null) {
			//do some basic tweaks by default
			if (doBasicTreatment) {
				hashVal = hashVal.toLowerCase();
			}
			// Values longer than 99 characters lose everything after the 99th.
			if (hashVal.length() > 99 ) {
				hashVal = hashVal.substring(0,99);
			}
			fixedVal = hashVal;
		}
		return fixedVal;
	}

	/**
	 * Sends the screen view values to Firebase as a GA4 screen_view event.
	 * @param defaultCustomKeyMap hit values to send
	 */
	private void submitGA4ScreenView(HashMap<String, String> defaultCustomKeyMap) {
		Bundle params = new Bundle();
		//add pagetitle explicitly to proper GA4 screen_name
		params.putString("screen_name", GA4KeyTreatment(defaultCustomKeyMap.get(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey())));
		for (Map.Entry<String, String> entry : defaultCustomKeyMap.entrySet()){
			boolean doBasicTreatment = true;
			// The live video id keeps its case; every other value is lowercased.
			if (entry.getKey().equals(GaiDimensionKey.CD90_LIVE_VIDEO_ID.getMapKey() )) {
				doBasicTreatment = false;
			}
			params.putString(GA4KeyTreatment(entry.getKey()), GA4ValueTreatment(entry.getValue(), doBasicTreatment));
		}
		params.putString("screen_class", "MainActivity");

		//send the event after a minimal delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
			}
		}, 10);
	}


	/********  EVENT / ACTIONS TRACKING  *******/

	/**
	 * Sends the event values to Firebase, named after the event action.
	 * @param defaultCustomKeyMap hit values to send
	 */
	private void submitGA4Event(HashMap<String, String> defaultCustomKeyMap) {
		Bundle params = new Bundle();
		for (Map.Entry<String, String> entry : defaultCustomKeyMap.entrySet()){
			boolean doBasicTreatment = true;
			if (entry.getKey().equals(GaiDimensionKey.CD90_LIVE_VIDEO_ID.getMapKey() )) {
				doBasicTreatment = false;
			}
			params.putString(GA4KeyTreatment(entry.getKey()), GA4ValueTreatment(entry.getValue(), doBasicTreatment));
		}

		// The event name is the treated action; with no "&ea" value the name is "".
		String ea = GA4KeyTreatment(defaultCustomKeyMap.get(ANALYTICS_EVENT_EA));
		FirebaseAnalytics.getInstance(mContext).logEvent(ea, params  );

	}


	public void sendAnalyticEvent (NewsEvent event) {
		sendAnalyticEvent(event, false);
	}

	private HashMap<String, String> createDefaultKeyMap (HashMap<String, String> hitMap) {

		// Set even when no Context is available; the remaining defaults need resources and are
		// skipped then.
		hitMap.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), CMG);

		if (mContext == null) {
			return hitMap;
		}

		Resources resources = mContext.getResources();
		// defaults for some base event values besides screen tracking vals for some page tracking baked in for all events
		hitMap.put(GaiDimensionKey.CD1_SITE_MEDIUM.getMapKey(), resources.getString(R.string.gai_siteMedium));
		hitMap.put(GaiDimensionKey.CD2_SITE_ID.getMapKey(), resources.getString(R.string.gai_siteId));
		hitMap.put(GaiDimensionKey.CD3_SITE_METRO.getMapKey(), resources.getString(R.string.gai_siteMetro));
		hitMap.put(GaiDimensionKey.CD4_SITE_TYPE.getMapKey(), resources.getString(R.string.gai_siteType));
		hitMap.put(GaiDimensionKey.CD5_SITE_FORMAT.getMapKey(), resources.getString(R.string.gai_siteFormat));
		hitMap.put(GaiDimensionKey.CD6_SITE_VERSION.getMapKey(), SITE_VERSION_OS);
		hitMap.put(GaiDimensionKey.CD7_SITE_DOMAIN.getMapKey(), CMG_SITE);
		hitMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), resources.getString(R.string.originating_site));
		hitMap.put(GaiDimensionKey.CD55_SITE_VENDOR.getMapKey(), resources.getString(R.string.gai_siteVendor));
		//defaults when not managed down by manager
		hitMap.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), NEWS);
		// Overwrites the CD23 value put above, so CD23 ends up holding the site id string.
		hitMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), resources.getString(R.string.gai_siteId));

		return hitMap;
	}

	public void destroyHistoryStack(){
		// After this, the next hit has no previous page to report.
		historyStack = new LinkedList<>();
	}
	/**
	 * Splits a path into up to three levels, e.g. "/news/local/weather" sets CD10 "news", CD11
	 * "local" and CD12 "weather". Levels past the third are ignored. Mutates and returns the same
	 * map.
	 */
	public HashMap<String, String> setCategories(String catStr, HashMap<String, String> hashMap){
		if (catStr != null && !catStr.isEmpty()) {
			//trim the leading slash off
			if (catStr.startsWith("/")) {
				catStr = catStr.substring(1);
			}

			//check if there is more than 1 category
			if (catStr.contains("/")) {
				String[] vals = catStr.substring(0, catStr.length()).split("/");
				if (vals != null && vals.length > 0) {
					hashMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), vals[0].toLowerCase());
					if (vals.length >= 2) {
						hashMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), vals[1].toLowerCase());
					}
					if (vals.length >= 3 ) {
						hashMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), vals[2].toLowerCase());
					}
				}
			} else {
				hashMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), catStr.toLowerCase());
			}
		}
		return hashMap;
	}

	public String getCurrentScreen(){
		if (historyStack != null && historyStack.size() > 0) {
			return historyStack.getLast().formattedPageUrl;
		}
		return "";
	}

	/**
	 * Maps a navigation item to "section/title", e.g. item "Weather" found under section "Local"
	 * gives "Local/Weather". An item that is not found gives "uncategorized/Weather". A non-item
	 * or an empty title gives "uncategorized".
	 */
	public static String getSubSectionsCategory(Object object){
		String subCategory;
		if (object instanceof NavigationModel.Item && ((NavigationModel.Item)object).getTitle() != null && !((NavigationModel.Item)object).getTitle().isEmpty()) {
			subCategory = ((NavigationModel.Item)object).getTitle();
		} else {
			subCategory = null;
		}

		//map what the real categories in the navigationModel for the applications lines up with
		NavigationModel.Section section = null;
		if (ConfigurationManager.getInstance().getNavigationModel() != null && ConfigurationManager.getInstance().getNavigationModel().getSections() != null && subCategory != null) {
			for (NavigationModel.Section sectionObj : ConfigurationManager.getInstance().getNavigationModel().getSections()) {
				for (NavigationModel.Item subCatObj: sectionObj.getItems()){
					if (subCategory.equals(subCatObj.getTitle())) {
						section = sectionObj;
						break;
					}
				}
				if (section != null) {
					break;
				}
			}
		}
		if (section != null && subCategory != null) {
			return section.getTitle()+"/"+((NavigationModel.Item)object).getTitle();
		} else if (section == null && subCategory != null) {
			return UNCATEGORIZED+"/"+((NavigationModel.Item)object).getTitle();
		} else {
			return UNCATEGORIZED;
		}
	}

	//exception that prints in the format "CustomException[id]"
	public static class CustomException extends Exception {
		String id;

		public  CustomException(String id) {
			this.id = id;
		}

		public String toString() {
			return "CustomException[" + id + "]";
		}
	}

	public static void sendFireBaseLog(String msg) {
		if (msg == null) {
			return;
		}

		try {
			FirebaseCrashlytics.getInstance().log(msg);
		} catch (Exception e) {
			// don't take down the app if logging fails...
		}
	}
	/**
	 * Fire a dupe of the last screen view, marked as sent after the app was resumed
	 */
	public void fireLastScreenView(){
		// Resends only after a screen view was actually sent. It is forced past the duplicate
		// check and pushes another history entry.
		if (historyStack != null && !historyStack.isEmpty() && currentScreenHashMap != null) {
			AnalyticScreen lastScreen = historyStack.getLast();
			if (lastScreen == null ) {
				return;
			}
			sendScreenViewAnalytics(new ScreenViewAnalytics() {
				@Override
				public String pageName() {
					return lastScreen.pageName;
				}

				@Override
				public HashMap<String, String> getCdValues() {
					// This mutates the stored map of the last sent screen in place, so the resent
					// hit and any later event that copies from it report "/app-resumed" as the
					// previous page.
					currentScreenHashMap.put(GaiDimensionKey.CD27_CONTENT_PREVIOUS_PAGE_NAME.getMapKey(), "/app-resumed");
					return currentScreenHashMap;
				}

				@Override
				public String getPrimaryCategory() {
					return lastScreen.primaryCategory;
				}
			}, true);
		}
	}

	//does nothing
	public void sendFireBaseEvent(Bundle bundle, String event) {

	}

	/**
	 * The first non-null Context passed is kept for the process; later contexts are ignored.
	 */
	public static AnalyticsManager getInstance(Context context){
		if (mContext == null) {
			mContext = context;
		}

		return ourInstance;
	}

	/**
	 * Lets the next screen view through even if it repeats the last page name.
	 */
	public void resetDoubleFire () {
		lastScreenviewCDValue = null;
	};
}
