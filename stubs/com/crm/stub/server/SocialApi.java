// Stand-in for the CRM server: the SocialApi area of the server stand-in (see CrmServer): the
// social news ("动态") of customers, with their comments, likes and saves.
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Social news. Tables (seeded from stubs/data/social.json) and the record shapes other areas read:
 * <pre>
 * "news": {"newsId":7, "companyId":1, "ownerId":101 (the author's userId),
 *          "module":"CRM_Customer", "moduleId":1 (for CRM_Customer: customers.customerId; the
 *          module's name is customers.customerName),
 *          "content":"今天拜访" (for a voice post: its length in seconds),
 *          "type":0 (0 text, 2 location, 4 image, 5 voice),
 *          "createDate":1700000000000 (epoch ms, a long),
 *          "fileName":"1700000000000.jpg" ("" when none), "fileTxt":"&lt;Base64 of the file&gt;" ("" when none),
 *          "attachmentPath":"/files/news?newsId=7" (a path on this server that serves the file's
 *                           bytes; "" when none: give apps server.url(attachmentPath)),
 *          "fileSize":1234 (bytes, voice only, else 0),
 *          "location":"113.93,22.52-腾讯滨海大厦-深圳市南山区海天二路33号" (type 2 only: the place of a
 *                     visit, "coordinates-name-address"),
 *          "praiseUserIds":[101,102] (who liked it; the like count is its length),
 *          "enshrineUserIds":[101] (who saved it, "收藏")}
 * "comments": {"commentId":3, "newsId":7, "commenterId":101, "content":"好",
 *              "createDate":1700000000000 (epoch ms)}
 * </pre>
 * The author's and commenters' names come from the "users" table (userId, firstName); their portraits are
 * server.url("/image/user_portrait?img_id=" + portraitId) as in LoginApi.
 * <p>
 * <b>GET /ymcrmapi/system-common/loadSocialColumns</b>?entityId&amp;companyId&amp;tableName=CRM_Customer&amp;groupType=2&amp;userId:
 * the customer's detail form (EntityApi.loadColumns), its mobile and its news, newest first:
 * {"returnStatus":0,"mobile":"..","values":[..],"socials":[{"social":{"newsId","createDate","content",
 * "type","isEnshrine","isPraise" (for userId),"operator":{"name","portrait","userId"},
 * "attachment":{"attachmentPath":url or ""}},"reply":[{"commentId","commenterId","commenterIdName","content"}],
 * "praise":n}]}; {"returnStatus":1} for a customer that is not there.
 * <p>
 * <b>GET /files/news</b>?newsId: the news' attachment bytes (404 when none).
 * <p>
 * SOAP /operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService, each with "params" (JSON):
 * <ul>
 * <li>addNew {companyId, userId, module, moduleId, content, type, fileTxt, fileName[, fileSize]}:
 * {"returnStatus":0,"newsId":n}</li>
 * <li>addPraise / removePraise {newsId, userId, ...}, addMyEnshrineSocial / removeMyEnshrineSocial
 * {newsId, userId, ...}: {"returnStatus":0}, 1 when the news is gone</li>
 * <li>addComments {newsId, userId, companyId, type, content}: {"returnStatus":0}, 1 when the news is gone</li>
 * <li>removeNews {newsId} (read by WebService.transportCall): "0", "1" when it is gone; its comments go too</li>
 * </ul>
 */
class SocialApi {

	static final String END_POINT = "/operator-portlet/api/axis/Plugin_OPERATOR_SocialNewsService";

	static void register(final CrmServer server) {
		server.http("/ymcrmapi/system-common/loadSocialColumns", (store, params) -> loadSocialColumns(server, store, params));
		server.file("/files/news", "application/octet-stream", SocialApi::newsFile);
		server.soap(END_POINT, "addNew", SocialApi::addNew);
		server.soap(END_POINT, "addPraise", (store, params) -> mark(store, params, "praiseUserIds", true));
		server.soap(END_POINT, "removePraise", (store, params) -> mark(store, params, "praiseUserIds", false));
		server.soap(END_POINT, "addMyEnshrineSocial", (store, params) -> mark(store, params, "enshrineUserIds", true));
		server.soap(END_POINT, "removeMyEnshrineSocial", (store, params) -> mark(store, params, "enshrineUserIds", false));
		server.soap(END_POINT, "addComments", SocialApi::addComments);
		server.soap(END_POINT, "removeNews", SocialApi::removeNews);
	}

	static String loadSocialColumns(CrmServer server, Store store, Map<String, String> params) throws Exception {
		String[] entity = EntityApi.ENTITIES.get(params.get("tableName"));
		JSONObject record = entity == null ? null : store.find(entity[0], entity[1], params.get("entityId"));
		JSONObject answer = new JSONObject(EntityApi.loadColumns(store, params));
		if (record == null || answer.getInt("returnStatus") != 0) {
			answer = new JSONObject();
			answer.put("returnStatus", 1);
			return answer.toString();
		}
		String userId = params.get("userId");
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject item : store.list("news")) {
			if (item.optString("module").equals(params.get("tableName"))
					&& item.optString("moduleId").equals(record.optString(entity[1]))) {
				int at = 0;
				while (at < news.size() && news.get(at).getLong("createDate") >= item.getLong("createDate")) {
					at++;
				}
				news.add(at, item);
			}
		}
		JSONArray socials = new JSONArray();
		for (JSONObject item : news) {
			JSONObject social = new JSONObject();
			social.put("newsId", item.getLong("newsId"));
			social.put("createDate", item.getLong("createDate"));
			social.put("content", item.optString("content"));
			social.put("type", item.getInt("type"));
			social.put("isEnshrine", contains(users(item, "enshrineUserIds"), userId));
			social.put("isPraise", contains(users(item, "praiseUserIds"), userId));
			JSONObject owner = store.find("users", "userId", item.optString("ownerId"));
			JSONObject operator = new JSONObject();
			operator.put("name", owner == null ? "" : owner.optString("firstName"));
			operator.put("portrait", owner == null ? "" : server.url("/image/user_portrait?img_id=" + owner.optString("portraitId")));
			operator.put("userId", item.getLong("ownerId"));
			social.put("operator", operator);
			JSONObject attachment = new JSONObject();
			String path = item.optString("attachmentPath");
			attachment.put("attachmentPath", path.length() == 0 ? "" : server.url(path));
			social.put("attachment", attachment);
			JSONArray reply = new JSONArray();
			for (JSONObject comment : store.list("comments")) {
				if (comment.optString("newsId").equals(item.optString("newsId"))) {
					JSONObject commenter = store.find("users", "userId", comment.optString("commenterId"));
					JSONObject replyItem = new JSONObject();
					replyItem.put("commentId", comment.getLong("commentId"));
					replyItem.put("commenterId", comment.getLong("commenterId"));
					replyItem.put("commenterIdName", commenter == null ? "" : commenter.optString("firstName"));
					replyItem.put("content", comment.optString("content"));
					reply.put(replyItem);
				}
			}
			JSONObject socialDto = new JSONObject();
			socialDto.put("social", social);
			socialDto.put("reply", reply);
			JSONArray praise = users(item, "praiseUserIds");
			socialDto.put("praise", praise == null ? 0 : praise.length());
			socials.put(socialDto);
		}
		answer.put("mobile", record.optString("mobile"));
		answer.put("socials", socials);
		return answer.toString();
	}

	static byte[] newsFile(Store store, Map<String, String> params) {
		JSONObject item = store.find("news", "newsId", params.get("newsId"));
		if (item == null || item.optString("fileTxt").length() == 0) {
			return null;
		}
		return Base64.getMimeDecoder().decode(item.optString("fileTxt"));
	}

	static String addNew(Store store, Map<String, String> params) throws Exception {
		JSONObject save = new JSONObject(params.get("params"));
		JSONObject item = new JSONObject();
		item.put("companyId", save.getLong("companyId"));
		item.put("ownerId", save.getLong("userId"));
		item.put("module", save.optString("module"));
		item.put("moduleId", save.getLong("moduleId"));
		item.put("content", save.optString("content"));
		item.put("type", save.getInt("type"));
		item.put("createDate", System.currentTimeMillis());
		item.put("fileName", save.optString("fileName"));
		item.put("fileTxt", save.optString("fileTxt"));
		item.put("fileSize", save.optLong("fileSize", 0));
		item.put("praiseUserIds", new JSONArray());
		item.put("enshrineUserIds", new JSONArray());
		long newsId = store.add("news", "newsId", item);
		item.put("attachmentPath", item.optString("fileTxt").length() == 0 ? "" : "/files/news?newsId=" + newsId);
		JSONObject answer = new JSONObject();
		answer.put("returnStatus", 0);
		answer.put("newsId", newsId);
		return answer.toString();
	}

	/**
	 * Adds the caller to, or takes them off, the news' list of users (likes or saves).
	 */
	static String mark(Store store, Map<String, String> params, String list, boolean add) throws Exception {
		JSONObject operation = new JSONObject(params.get("params"));
		JSONObject item = store.find("news", "newsId", operation.optString("newsId"));
		JSONObject answer = new JSONObject();
		if (item == null) {
			answer.put("returnStatus", 1);
			return answer.toString();
		}
		String userId = operation.optString("userId");
		JSONArray users = users(item, list);
		JSONArray kept = new JSONArray();
		for (int i = 0; users != null && i < users.length(); i++) {
			if (!users.get(i).toString().equals(userId)) {
				kept.put(users.get(i));
			}
		}
		if (add) {
			kept.put(operation.getLong("userId"));
		}
		item.put(list, kept);
		answer.put("returnStatus", 0);
		return answer.toString();
	}

	static String addComments(Store store, Map<String, String> params) throws Exception {
		JSONObject save = new JSONObject(params.get("params"));
		JSONObject answer = new JSONObject();
		if (store.find("news", "newsId", save.optString("newsId")) == null) {
			answer.put("returnStatus", 1);
			return answer.toString();
		}
		JSONObject comment = new JSONObject();
		comment.put("newsId", save.getLong("newsId"));
		comment.put("commenterId", save.getLong("userId"));
		comment.put("content", save.optString("content"));
		comment.put("createDate", System.currentTimeMillis());
		store.add("comments", "commentId", comment);
		answer.put("returnStatus", 0);
		return answer.toString();
	}

	static String removeNews(Store store, Map<String, String> params) throws Exception {
		JSONObject remove = new JSONObject(params.get("params"));
		if (store.remove("news", "newsId", remove.optString("newsId")) == null) {
			return "1";
		}
		removeComments(store, remove.optString("newsId"));
		return "0";
	}

	/**
	 * Removes the comments of a news.
	 */
	static void removeComments(Store store, String newsId) {
		for (Iterator<JSONObject> comments = store.list("comments").iterator(); comments.hasNext();) {
			if (comments.next().optString("newsId").equals(newsId)) {
				comments.remove();
			}
		}
	}

	/**
	 * The news' list of user ids under that name, or null.
	 */
	private static JSONArray users(JSONObject item, String list) {
		Object users = item.opt(list);
		return users instanceof JSONArray ? (JSONArray) users : null;
	}

	private static boolean contains(JSONArray users, String userId) throws Exception {
		for (int i = 0; users != null && i < users.length(); i++) {
			if (users.get(i).toString().equals(userId)) {
				return true;
			}
		}
		return false;
	}
}
