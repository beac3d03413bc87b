/*
 * Reads update-related URLs from a dom4j document once, in the constructor, and exposes them
 * through getters. Under the root's configuration child, the Android element supplies the app
 * update URL, the app change-list URL and an optional icon URL. The HTTP element supplies the
 * index plus the file update and file change-list URLs. Only the icon URL has a fallback; every
 * other value must be present in the document.
 */
package net.alrinex.android.dhqq.util;

import android.text.TextUtils;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

import net.alrinex.android.dhqq.application.AppConstants;

public class ParseConfig {

	/**
	 * This default is kept unless the Android element carries a non-empty icon attribute.
	 */
	public String iconUrl = "http://www.app-host.example:81/test/images/exchange/icon.png";
	
	private String appUpdateURL;

	private String fileUpdateURL;

	private String appChangedlistURL;

	private String fileChangedlistURL;

	private String httpIndex;

	public ParseConfig(Document document) {
		// dom4j's element() and attribute() return null when no match exists, so a missing
		// configuration, Android or HTTP element, or any of the five required attributes, throws
		// NullPointerException when its value is read below.
		Element configNode = document.getRootElement().element(AppConstants.CONFIG_NODE_NAME);

		Element androidNode = configNode.element("Android");

		Attribute appURL = androidNode.attribute("AppUpdate");

		Attribute appChangedURL = androidNode.attribute("AppChanged");
		
		// The attribute name is the same string that PreferenceUtil uses as its preference key for
		// the icon URL.
		Attribute iconUrl = androidNode.attribute(PreferenceUtil.ICON_URL);

		Element http = configNode.element("HTTP");

		Attribute index = http.attribute("index");

		Attribute fileChangedURL = http.attribute("FileChanged");

		Attribute fileURL = http.attribute("FileUpdate");

		appChangedlistURL = appChangedURL.getValue();

		fileChangedlistURL = fileChangedURL.getValue();

		appUpdateURL = appURL.getValue();

		fileUpdateURL = fileURL.getValue();
		
		httpIndex = index.getValue();
		
		// Both a missing attribute and an empty value leave the default; for example, iconUrl=""
		// keeps the built-in URL.
		if (iconUrl != null
				&&!TextUtils.isEmpty(iconUrl.getValue())) {
			this.iconUrl = iconUrl.getValue();
		}
	}

	/**
	 * @return the appUpdateURL
	 */
	public String getAppUpdateURL() {
		return appUpdateURL;
	}

	/**
	 * @return the fileUpdateURL
	 */
	public String getFileUpdateURL() {
		return fileUpdateURL;
	}

	/**
	 * @return the appChangedlistURL
	 */
	public String getAppChangedlistURL() {
		return appChangedlistURL;
	}

	/**
	 * @return the fileChangedlistURL
	 */
	public String getFileChangedlistURL() {
		return fileChangedlistURL;
	}

	/**
	 * @return the httpIndex
	 */
	public String getHttpIndex() {
		return httpIndex;
	}

}
