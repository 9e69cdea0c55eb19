/*
 * Makes one SOAP 1.0 call that carries a single property, params, and reduces the outcome to an
 * integer code. Local failures map to fixed codes: no network gives 3, a timeout 6, an I/O or
 * parse failure 4, and an unusable reply 2. Otherwise the code is the leading integer of the
 * reply's first property.
 */
package com.crm.utils;

import android.content.Context;

import com.crm.constants.URLConst;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WebService调用类
 */
public class WebService {

	/**
	 * 调用WebService，参数放在属性params中
	 * 
	 * @param context
	 * @param nameSpace	命名空间
	 * @param methodName	方法名
	 * @param endPoint	服务地址
	 * @param parameters	参数（JSON文本）
	 * @return 服务器返回的状态码（返回文本开头的整数，"0,57"为0）；
	 *         2 返回数据异常，3 无网络，4 连接错误，6 连接超时
	 */
	public static int transportCall(Context context, String nameSpace, String methodName, String endPoint, String parameters) {
		if (!HttpService.isNetworkConnected(context)) {
			return 3;// 无网络
		}
		try {
			String url = URLConst.IP_WS + endPoint;
			SoapObject request = new SoapObject(nameSpace, methodName);
			request.addProperty("params", parameters);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpSE = new HttpTransportSE(url, 30 * 1000);
			// Blocks the calling thread for the whole round trip, bounded by the 30 second timeout
			// set above.
			httpSE.call("", envelope);
			// A reply body that is not a SoapObject, such as a SOAP fault, counts as unusable data
			// (2).
			if (!(envelope.bodyIn instanceof SoapObject)) {
				return 2;// 返回数据异常
			}
			SoapObject obj = (SoapObject) envelope.bodyIn;
			if (obj == null || obj.getPropertyCount() == 0) {
				return 2;// 返回数据异常
			}
			String result = obj.getProperty(0).toString().trim();
			// 返回文本开头的整数为状态码，逗号后为附加数据
			int comma = result.indexOf(',');
			if (comma >= 0) {
				result = result.substring(0, comma).trim();
			}
			// A reply of "0,57" yields 0. A reply with no leading number, such as "ok", throws
			// NumberFormatException, which maps to 2.
			return Integer.parseInt(result);
		} catch (SocketTimeoutException e) {
			return 6;// 连接超时
		} catch (IOException e) {
			return 4;// 连接错误
		} catch (XmlPullParserException e) {
			return 4;// 解析错误
		} catch (NumberFormatException e) {
			return 2;// 返回数据异常
		}
	}
}
