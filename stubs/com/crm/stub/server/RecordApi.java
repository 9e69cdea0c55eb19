// Stand-in for the CRM server: the activity records (a user's social news, "我的动态") of the
// server stand-in (see CrmServer). The "news" and "comments" tables are SocialApi's.
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reads the "news" and "comments" tables in the shapes documented in SocialApi.
 * <ul>
 * <li>GET .../news!getSocialNewsByOwnerId?companyId&amp;userId&amp;page (from 1): the owner's news,
 * newest first, 10 a page: {"return":0,"socialNews":[{"newsId","createDate":"yyyy-MM-dd HH:mm:ss",
 * "type","moduleName","formatDate":"yyyy-MM-dd"}]} (an empty array past the end).</li>
 * <li>GET .../news!getSocialNewsByNewsId?newsId: {"return":0,"socialNews":{"moduleName","module",
 * "content","type","createDate","operatorDto":{"userId","firstName","portrait"},
 * "socialAttachmentDtos":[{"attachmentType","attachmentPath":url,"attachmentComments"}]}} (the
 * array holds the news' file, if any: its comments are the seconds of a voice and the file name
 * of an image; or its place: type 2, path "", comments the location); {"return":1} when the
 * news is gone.</li>
 * <li>GET .../comments!getCommentsByNewsId?newsId: {"return":0,"socialComments":[{"commentId",
 * "content","createDate","operatorDto":{"firstName","portrait"}}]}, oldest first; {"return":1}
 * when the news is gone.</li>
 * <li>SOAP Plugin_OPERATOR_SocialNewsService saveComments {"userId","companyId","newsId","content",
 * "type"}: "0", "1" when the news is gone.</li>
 * </ul>
 */
class RecordApi {

	static final int PAGE_SIZE = 10;

	static void register(final CrmServer server) {
		server.http(UserApi.PATH + "news!getSocialNewsByOwnerId", RecordApi::getSocialNewsByOwnerId);
		server.http(UserApi.PATH + "news!getSocialNewsByNewsId", (store, params) -> getSocialNewsByNewsId(server, store, params));
		server.http(UserApi.PATH + "comments!getCommentsByNewsId", (store, params) -> getComments(server, store, params));
		server.soap(SocialApi.END_POINT, "saveComments", RecordApi::saveComments);
	}

	static String date(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * The name of the record the news is about (a customer's name for CRM_Customer), or "".
	 */
	static String moduleName(Store store, JSONObject item) {
		String[] entity = EntityApi.ENTITIES.get(item.optString("module"));
		if (entity == null) {
			return "";
		}
		JSONObject record = store.find(entity[0], entity[1], item.optString("moduleId"));
		return record == null ? "" : record.optString(entity[1].replace("Id", "Name"));
	}

	static String getSocialNewsByOwnerId(Store store, Map<String, String> params) throws Exception {
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject item : store.list("news")) {
			if (item.optString("ownerId").equals(params.get("userId"))
					&& item.optString("companyId").equals(params.get("companyId"))) {
				news.add(item);
			}
		}
		news.sort((a, b) -> a.optLong("createDate", 0) != b.optLong("createDate", 0)
				? Long.compare(b.optLong("createDate", 0), a.optLong("createDate", 0))
				: Long.compare(b.optLong("newsId", 0), a.optLong("newsId", 0)));
		int page = Math.max(1, Integer.parseInt(params.get("page")));
		JSONArray socialNews = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < news.size() && i < page * PAGE_SIZE; i++) {
			JSONObject item = news.get(i);
			long createDate = item.getLong("createDate");
			socialNews.put(new JSONObject().put("newsId", item.getLong("newsId"))
					.put("createDate", date(createDate, "yyyy-MM-dd HH:mm:ss")).put("type", item.getInt("type"))
					.put("moduleName", moduleName(store, item)).put("formatDate", date(createDate, "yyyy-MM-dd")));
		}
		return new JSONObject().put("return", 0).put("socialNews", socialNews).toString();
	}

	static String getSocialNewsByNewsId(CrmServer server, Store store, Map<String, String> params) throws Exception {
		JSONObject item = store.find("news", "newsId", params.get("newsId"));
		if (item == null) {
			return new JSONObject().put("return", 1).toString();
		}
		JSONObject owner = store.find("users", "userId", item.optString("ownerId"));
		JSONArray attachments = new JSONArray();
		if (item.optString("attachmentPath").length() > 0) {
			attachments.put(new JSONObject().put("attachmentType", item.getInt("type"))
					.put("attachmentPath", server.url(item.optString("attachmentPath")))
					.put("attachmentComments", item.getInt("type") == 5 ? item.optString("content") : item.optString("fileName")));
		} else if (item.optString("location").length() > 0) {
			attachments.put(new JSONObject().put("attachmentType", 2).put("attachmentPath", "")
					.put("attachmentComments", item.optString("location")));
		}
		JSONObject socialNews = new JSONObject().put("moduleName", moduleName(store, item)).put("module", item.optString("module"))
				.put("content", item.optString("content")).put("type", item.getInt("type"))
				.put("createDate", date(item.getLong("createDate"), "yyyy-MM-dd HH:mm:ss"))
				.put("operatorDto", new JSONObject().put("userId", item.getLong("ownerId"))
						.put("firstName", owner == null ? "" : owner.optString("firstName"))
						.put("portrait", UserApi.portrait(server, owner)))
				.put("socialAttachmentDtos", attachments);
		return new JSONObject().put("return", 0).put("socialNews", socialNews).toString();
	}

	static String getComments(CrmServer server, Store store, Map<String, String> params) throws Exception {
		if (store.find("news", "newsId", params.get("newsId")) == null) {
			return new JSONObject().put("return", 1).toString();
		}
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject comment : store.list("comments")) {
			if (comment.optString("newsId").equals(params.get("newsId"))) {
				comments.add(comment);
			}
		}
		comments.sort((a, b) -> Long.compare(a.optLong("createDate", 0), b.optLong("createDate", 0)));
		JSONArray socialComments = new JSONArray();
		for (JSONObject comment : comments) {
			JSONObject commenter = store.find("users", "userId", comment.optString("commenterId"));
			socialComments.put(new JSONObject().put("commentId", comment.getLong("commentId"))
					.put("content", comment.optString("content"))
					.put("createDate", date(comment.getLong("createDate"), "yyyy-MM-dd HH:mm:ss"))
					.put("operatorDto", new JSONObject().put("firstName", commenter == null ? "" : commenter.optString("firstName"))
							.put("portrait", UserApi.portrait(server, commenter))));
		}
		return new JSONObject().put("return", 0).put("socialComments", socialComments).toString();
	}

	static String saveComments(Store store, Map<String, String> params) throws Exception {
		JSONObject save = new JSONObject(params.get("params"));
		if (store.find("news", "newsId", save.optString("newsId")) == null) {
			return "1";
		}
		JSONObject comment = new JSONObject().put("newsId", save.getLong("newsId")).put("commenterId", save.getLong("userId"))
				.put("content", save.optString("content")).put("createDate", System.currentTimeMillis());
		store.add("comments", "commentId", comment);
		return "0";
	}
}
