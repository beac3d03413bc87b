package net.alrinex.android.dhqq.util;

import android.text.TextUtils;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class ParseConfig {

	public String iconUrl = "http://www.app-host.example:81/test/images/exchange/icon.png";
	
	private String appUpdateURL;

	private String fileUpdateURL;

	private String appChangedlistURL;

	private String fileChangedlistURL;

	private String httpIndex;

	public ParseConfig(Document document) {
		Element KLineGame = document.getRootElement().element("youbi365");

		Element Android = KLineGame.element("Android");

		Attribute AppURL = Android.attribute("AppUpdate");

		Attribute AppchangedURL = Android.attribute("AppChanged");
		
		Attribute iconUrl = Android.attribute(PreferenceUtil.ICON_URL);

		Element http = KLineGame.element("HTTP");

		Attribute index = http.attribute("index");

		Attribute FilechangedURL = http.attribute("FileChanged");

		Attribute FileURL = http.attribute("FileUpdate");

		appChangedlistURL = AppchangedURL.getValue();

		fileChangedlistURL = FilechangedURL.getValue();

		appUpdateURL = AppURL.getValue();

		fileUpdateURL = FileURL.getValue();
		
		httpIndex = index.getValue();
		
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
