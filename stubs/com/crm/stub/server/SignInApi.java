// Stand-in for the CRM server: sign-ins with location (signIn!getSignInListA, Plugin_OA_SignInService)
// and punches (signIn!getSignInType, signIn!getPunchSignByDate, Plugin_OA_PunchSignService) of the
// server stand-in (see CrmServer).
package com.crm.stub.server;

import com.crm.json.JSONArray;
import com.crm.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Sign-ins and punches. Tables (seeded from stubs/data/signin.json):
 * <pre>
 * "signIns": {"signInId":1, "companyId":1, "signInUserId":101, "groupId":10,
 *             "signInDate":"2024-05-06 09:31:02", "signInAddress":"广东省 深圳市 南山区科技园路1号"
 *             (province, city, rest: three parts split on " "), "content":"..",
 *             "attachmentId":"0" ("0" = no photo)}
 * "signInTypes": {"signInTypeId":1, "companyId":1, "isActive":1, "signInStartTime":"09:00:00",
 *             "signInEndTime":"18:00:00", "signInWeek":"1,2,3,4,5", "wifiInfo":"office-wifi,lab" (SSIDs)}
 * "punchSigns": {"punchSignId":1, "companyId":1, "signInUserId":102, "groupId":10, "signInTypeId":1,
 *             "signInDate":"2024-05-06", "realStartTime":"2024-05-06 08:55:10" ("" = not punched),
 *             "signInAddress":"..", "isOutside":"Y"|"", "outsideReason":"..",
 *             "realEndTime":".." ("" = not punched), "signInAddressEnd":"..", "isOutsideEnd":"..",
 *             "outsideReasonEnd":".."}
 * </pre>
 * <ul>
 * <li>GET signIn!getSignInListA (companyId, signInUserId): {"backstatus":0,"signIns":[..]}, every
 * sign-in of the user, newest first (the app picks the day, month and place).</li>
 * <li>SOAP save (Plugin_OA_SignInService): params {signInUserId, companyId, groupId, date,
 * signInAddress, content, attachmentId, fileName}; adds a sign-in (date becomes signInDate, an
 * empty attachmentId "0"). Answers "0", or "2" when the address has not its three parts.</li>
 * <li>GET signIn!getSignInType (companyId): {"backstatus":0,"signInTypes":[..]}.</li>
 * <li>GET signIn!getPunchSignByDate (companyId, signInUserId, signInDate): {"backstatus":0,
 * "punchSign":{..}} with the times and Wi-Fi names of its type, or {"backstatus":1} when the user
 * has no punch that day.</li>
 * <li>SOAP save (Plugin_OA_PunchSignService): punchSignId -1 punches in (a new record of the day),
 * 0 punches out with no record yet (a new record with realStartTime ""; an existing record of the
 * day gets the end punch), an id punches out on that record. Answers "0", or "2" when the user has
 * punched in that day already or the record is not there.</li>
 * </ul>
 */
class SignInApi {

	static final String SIGN_IN_SERVICE = "/oa-portlet/api/axis/Plugin_OA_SignInService";
	static final String PUNCH_SIGN_SERVICE = "/oa-portlet/api/axis/Plugin_OA_PunchSignService";
	private static final String SIGN_INS = "signIns";
	private static final String TYPES = "signInTypes";
	private static final String PUNCHES = "punchSigns";

	static void register(CrmServer server) {
		server.http("/ymcrmapi/json/project-data/signIn!getSignInListA", SignInApi::getSignInList);
		server.soap(SIGN_IN_SERVICE, "save", SignInApi::saveSignIn);
		server.file("/files/signin", "image/jpeg", SignInApi::photo);
		server.http("/ymcrmapi/json/project-data/signIn!getSignInType", SignInApi::getSignInType);
		server.http("/ymcrmapi/json/project-data/signIn!getPunchSignByDate", SignInApi::getPunchSignByDate);
		server.soap(PUNCH_SIGN_SERVICE, "save", SignInApi::savePunchSign);
	}

	static String getSignInList(Store store, Map<String, String> params) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject signIn : store.list(SIGN_INS)) {
			if (same(signIn, "companyId", params.get("companyId"))
					&& same(signIn, "signInUserId", params.get("signInUserId"))) {
				found.add(signIn);
			}
		}
		found.sort((a, b) -> b.optString("signInDate").compareTo(a.optString("signInDate")));
		List<JSONObject> signIns = new ArrayList<JSONObject>();
		for (JSONObject signIn : found) {
			JSONObject row = new JSONObject();
			row.put("signInId", number(signIn, "signInId"));
			row.put("companyId", number(signIn, "companyId"));
			row.put("signInUserId", number(signIn, "signInUserId"));
			row.put("signInDate", signIn.optString("signInDate"));
			row.put("signInAddress", signIn.optString("signInAddress"));
			row.put("content", signIn.optString("content"));
			row.put("attachmentId", signIn.optString("attachmentId"));
			signIns.add(row);
		}
		return new JSONObject().put("backstatus", 0).put("signIns", new JSONArray(signIns)).toString();
	}

	static String saveSignIn(Store store, Map<String, String> params) throws Exception {
		JSONObject sent = new JSONObject(params.get("params"));
		String address = sent.optString("signInAddress").trim();
		// the list shows parts 1 and 2, the detail parts 0 to 2
		if (address.split(" ").length < 3) {
			return "2";
		}
		String attachmentId = sent.optString("attachmentId");
		JSONObject signIn = new JSONObject();
		signIn.put("companyId", sent.getLong("companyId"));
		signIn.put("signInUserId", sent.getLong("signInUserId"));
		signIn.put("groupId", number(sent, "groupId"));
		signIn.put("signInDate", sent.getString("date"));
		signIn.put("signInAddress", address);
		signIn.put("content", sent.optString("content"));
		signIn.put("attachmentId", "0");
		long id = store.add(SIGN_INS, "signInId", signIn);
		// the photo comes as Base64 text; the lists answer the address the app loads it from
		if (attachmentId.length() > 0 && !attachmentId.equals("0")) {
			signIn.put("photo", attachmentId);
			signIn.put("attachmentId", "/files/signin?signInId=" + id);
		}
		return "0";
	}

	static byte[] photo(Store store, Map<String, String> params) {
		JSONObject signIn = store.find(SIGN_INS, "signInId", params.get("signInId"));
		return signIn == null || !signIn.has("photo") ? null : Base64.getMimeDecoder().decode(signIn.optString("photo"));
	}

	static String getSignInType(Store store, Map<String, String> params) {
		List<JSONObject> types = new ArrayList<JSONObject>();
		for (JSONObject type : store.list(TYPES)) {
			if (same(type, "companyId", params.get("companyId"))) {
				types.add(type);
			}
		}
		return new JSONObject().put("backstatus", 0).put("signInTypes", new JSONArray(types)).toString();
	}

	static String getPunchSignByDate(Store store, Map<String, String> params) {
		JSONObject punch = dayRecord(store, params.get("companyId"), params.get("signInUserId"),
				params.get("signInDate"));
		if (punch == null) {
			return new JSONObject().put("backstatus", 1).toString();
		}
		JSONObject type = store.find(TYPES, "signInTypeId", number(punch, "signInTypeId"));
		String address = punch.optString("signInAddress");
		JSONObject answer = new JSONObject();
		answer.put("punchSignId", number(punch, "punchSignId"));
		answer.put("signInDate", punch.optString("signInDate"));
		// a day punched out only has the end address
		answer.put("signInAddress", address.length() > 0 ? address : punch.optString("signInAddressEnd"));
		answer.put("realStartTime", punch.optString("realStartTime"));
		answer.put("realEndTime", punch.optString("realEndTime"));
		answer.put("isOutside", punch.optString("isOutside"));
		answer.put("outsideReason", punch.optString("outsideReason"));
		answer.put("isOutsideEnd", punch.optString("isOutsideEnd"));
		answer.put("outsideReasonEnd", punch.optString("outsideReasonEnd"));
		answer.put("signInTypeId", number(punch, "signInTypeId"));
		answer.put("signInStartTime", type == null ? "" : type.optString("signInStartTime"));
		answer.put("signInEndTime", type == null ? "" : type.optString("signInEndTime"));
		answer.put("wifiInfo", type == null ? "" : type.optString("wifiInfo"));
		return new JSONObject().put("backstatus", 0).put("punchSign", answer).toString();
	}

	static String savePunchSign(Store store, Map<String, String> params) throws Exception {
		JSONObject sent = new JSONObject(params.get("params"));
		long punchSignId = sent.getLong("punchSignId");
		JSONObject punch;
		if (punchSignId > 0) {
			punch = store.find(PUNCHES, "punchSignId", punchSignId);
		} else {
			punch = dayRecord(store, sent.getString("companyId"), sent.getString("signInUserId"),
					sent.getString("signInDate"));
			if (punchSignId < 0) {
				if (punch != null) {
					return "2";
				}
				punch = newRecord(sent);
				punch.put("realStartTime", sent.optString("realStartTime"));
				punch.put("signInAddress", sent.optString("signInAddress"));
				punch.put("isOutside", sent.optString("isOutside"));
				punch.put("outsideReason", sent.optString("outsideReason"));
				store.add(PUNCHES, "punchSignId", punch);
				return "0";
			}
			if (punch == null) {
				punch = newRecord(sent);
				store.add(PUNCHES, "punchSignId", punch);
			}
		}
		if (punch == null) {
			return "2";
		}
		punch.put("realEndTime", sent.optString("realEndTime"));
		punch.put("signInAddressEnd", sent.optString("signInAddressEnd"));
		punch.put("isOutsideEnd", sent.optString("isOutsideEnd"));
		punch.put("outsideReasonEnd", sent.optString("outsideReasonEnd"));
		return "0";
	}

	/** A record of the day with no punch yet. */
	private static JSONObject newRecord(JSONObject sent) throws Exception {
		JSONObject punch = new JSONObject();
		punch.put("companyId", sent.getLong("companyId"));
		punch.put("signInUserId", sent.getLong("signInUserId"));
		punch.put("groupId", number(sent, "groupId"));
		punch.put("signInTypeId", number(sent, "signInTypeId"));
		punch.put("signInDate", sent.getString("signInDate"));
		punch.put("realStartTime", "");
		punch.put("signInAddress", "");
		punch.put("isOutside", "");
		punch.put("outsideReason", "");
		punch.put("realEndTime", "");
		return punch;
	}

	private static JSONObject dayRecord(Store store, String companyId, String userId, String date) {
		for (JSONObject punch : store.list(PUNCHES)) {
			if (same(punch, "companyId", companyId) && same(punch, "signInUserId", userId)
					&& same(punch, "signInDate", date)) {
				return punch;
			}
		}
		return null;
	}

	/** The field's number; 0 when it has none. */
	private static long number(JSONObject record, String field) {
		Object value = record.opt(field);
		return value == null ? 0 : Long.parseLong(value.toString());
	}

	private static boolean same(JSONObject record, String field, String value) {
		Object fieldValue = record.opt(field);
		return fieldValue != null && fieldValue.toString().equals(value);
	}
}
