// Stand-in for the CRM server: the version file and the package download of the update check
// (com.crm.utils.UpdateManager) of the server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * GET /ymcrmapi/version.xml: the latest record (highest versionCode) of the "versions" table as
 * &lt;update&gt;&lt;version&gt;versionCode&lt;/version&gt;&lt;name&gt;versionName&lt;/name&gt;&lt;url&gt;url&lt;/url&gt;&lt;/update&gt;;
 * 404 when the table is empty.<br>
 * POST /ymcrmapi/json/project-data/downNewVersion!downloadAPK: the package (fileTxt, base64) of
 * the latest record whose url is that path; 404 when there is none.
 */
class SettingApi {

	static final String VERSION_FILE = "/ymcrmapi/version.xml";
	static final String DOWNLOAD_APK = "/ymcrmapi/json/project-data/downNewVersion!downloadAPK";

	static void register(CrmServer server) {
		server.file(VERSION_FILE, "text/xml;charset=UTF-8", SettingApi::versionFile);
		server.file(DOWNLOAD_APK, "application/vnd.android.package-archive", SettingApi::downloadApk);
	}

	static byte[] versionFile(Store store, Map<String, String> params) {
		JSONObject latest = latest(store, null);
		if (latest == null) {
			return null;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>" + latest.optLong("versionCode", 0)
				+ "</version><name>" + escape(latest.optString("versionName")) + "</name><url>"
				+ escape(latest.optString("url")) + "</url></update>";
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] downloadApk(Store store, Map<String, String> params) {
		JSONObject latest = latest(store, DOWNLOAD_APK);
		return latest == null ? null : Base64.getMimeDecoder().decode(latest.optString("fileTxt"));
	}

	/**
	 * The record with the highest versionCode (among those with the url, when url is not null).
	 */
	private static JSONObject latest(Store store, String url) {
		JSONObject latest = null;
		for (JSONObject version : store.list("versions")) {
			if (url != null && !url.equals(version.optString("url"))) {
				continue;
			}
			if (latest == null || version.optLong("versionCode", 0) > latest.optLong("versionCode", 0)) {
				latest = version;
			}
		}
		return latest;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
