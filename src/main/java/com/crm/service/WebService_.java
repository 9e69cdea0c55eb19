/*
 * Makes a SOAP call to a web service and returns the first property of the response body as a
 * string, or a short status code on failure. transportCall stores the caller's Context in a static
 * field that isNetworkConnected reads. The connectivity check therefore depends on transportCall
 * having run first.
 */
package com.crm.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crm.constants.URLConst;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebService_ {
	/**
	 * Shared by every caller and replaced on each transportCall.
	 */
	private static Context context;
	
	/**
	 * 返回结果
	 * "2" soap远程调用异常，"3" 无网络，"4" 解析异常，"6" 其他异常
	 */
	public static String transportCall(Context context2, String nameSpace,
			String methodName, String endPoint, String parameters) {
		context = context2;
		boolean isNetworkConnected = isNetworkConnected();
		// "6" stays the result after an IOException or any other exception, because those catch
		// blocks leave it unchanged.
		String result="6";
		
		try {
			if(isNetworkConnected){
				// The endpoint is appended to the base address held in URLConst.IP_WS.
				String url=URLConst.IP_WS+endPoint;//调用的url
				String soapAction = null;
				SoapObject request = new SoapObject(nameSpace, methodName);
				request.addProperty("params", parameters);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				// The timeout is given in milliseconds, so this is 30 seconds.
				HttpTransportSE httpSE = new HttpTransportSE(url, 30 * 1000);
				httpSE.call(soapAction, envelope);
				SoapObject obj = (SoapObject) envelope.bodyIn;
				if(obj!=null){
					result = obj.getProperty(0).toString();
				}else{
					return "2";// soap远程调用异常
				}
			}else{
				return "3";//无网络
			}
		}catch (IOException e) {
			//当前网络异常
		}catch (XmlPullParserException e) {
			result = "4";
		} catch (Exception e) {
			//网络连接异常！当前网络不稳定
		}
		return result;
	}
	
	/**
	 * 查看网络是否连接
	 */
	public static boolean isNetworkConnected() {
		// Returns false when no context has been set yet or when there is no active network.
		if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
	}
}
