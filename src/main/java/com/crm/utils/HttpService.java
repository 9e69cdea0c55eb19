/*
 * Sends requests to the server base addresses in URLConst and turns each outcome into a small
 * numeric status. Every method first calls isNetworkConnected and returns status 3 without
 * touching the network when it is false. The GET helpers and doPost read the whole body into
 * memory on HTTP 200. Time-outs and 408 map to 6, and other I/O failures to 4. httpGet, httpPost
 * and HttpGetSoftVersion return the body or the status as a String, doGet and doPost wrap it in a
 * ReturnModel, and webService makes a SOAP call instead of a plain HTTP one.
 */
package com.crm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.crm.constants.URLConst;
import com.crm.json.JSONException;
import com.crm.json.JSONObject;
import com.crm.model.Parameter;
import com.crm.model.ReturnModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HTTP服务类
 *
 */
public class HttpService {
	
	/**
	 * HTTP GET 请求
	 * 
	 * @param httpUrl
	 *            请求地址
	 * @param params
	 * 				  参数
	 * @return
	 */
	public static String httpGet(Context context, String httpUrl, String params) {
		boolean connStatus = isNetworkConnected(context);// 网络连接状态
		if (connStatus) {
			String response = "";
			try {
				// The caller passes a path relative to URLConst.IP_HTTP and an already encoded
				// query string; nothing here escapes params.
				httpUrl = URLConst.IP_HTTP + httpUrl;
				// 直接通过get请求的URL地址传递数据
				if (params != null && !params.equals("")) {
					httpUrl = httpUrl + "?" + params;
				}
				Log.i("user", "*********" + httpUrl);
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);
				conn.setRequestMethod("GET");
				int returnStatus = conn.getResponseCode();// 返回值
				// Only 200 and 408 set response. Any other status, such as 404, leaves the initial
				// empty string, so the caller receives "" rather than a numeric status.
				if (returnStatus == 200) {
					// 获取响应的输入流对象
					InputStream inSream = conn.getInputStream();
					// 获取字节数组输出流
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// 创建字节数组
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inSream.read(buffer)) != -1) {
						// 将字节数组中的数据写入到字节数组输出流
						outStream.write(buffer, 0, len);
					}
					// 获取服务器响应的字节数组
					byte[] data = outStream.toByteArray();
					outStream.flush();
					outStream.close();// 关闭流对象
					inSream.close();
					// Decodes with the platform default charset, unlike doPost, which decodes
					// explicitly as UTF-8.
					response = new String(data);// 字符串转码
				} else if (returnStatus == 408) {
					response = String.valueOf(6);
				}
				// Returning here skips the code after the try block, but the finally block still
				// runs first.
				if (response != null) {
					return response;
				}
			} catch (MalformedURLException e) {
				response = String.valueOf(4);
			} catch (SocketTimeoutException e) {
				response = String.valueOf(6);
			} catch (IOException e) {
				response = String.valueOf(4);
			} catch (Exception e) {
				response = String.valueOf(4);
			} finally {
				if (response == null) {
					response = String.valueOf(1);
				}
			}
			return response;
		} else {
			return String.valueOf(3);
		}
	}
	
	/**
	 * HTTP GET请求
	 * 
	 * @param context
	 * @param httpUrl
	 * @param params
	 * @return 返回模型，数据为JSONObject.toString()
	 */
	public static ReturnModel doGet(Context context, String httpUrl, String params) {
		// Starts at 1, so a status other than 200, 408 or 504 (for example 500) comes back as 1
		// with no JSON set.
		ReturnModel returnModel = new ReturnModel();
		returnModel.setReturnStatus(1);
		boolean connStatus = isNetworkConnected(context);// 网络连接状态
		if (connStatus) {
			StringBuffer http = new StringBuffer("");
			http.append(URLConst.IP_HTTP);
			http.append(httpUrl);
			if (params != null && !params.equals("")) {
				http.append("?");
				http.append(params);
			}
			try {
				URL url = new URL(http.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setRequestMethod("GET");
				int returnStatus = conn.getResponseCode();// 返回值
				if (returnStatus == 200) {
					// 获取响应的输入流对象
					InputStream inSream = conn.getInputStream();
					// 获取字节数组输出流
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// 创建字节数组
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inSream.read(buffer)) != -1) {
						// 将字节数组中的数据写入到字节数组输出流
						outStream.write(buffer, 0, len);
					}
					// 获取服务器响应的字节数组
					byte[] data = outStream.toByteArray();
					outStream.flush();
					outStream.close();// 关闭流对象
					inSream.close();
					String response = new String(data);// 字符串转码
					// The body must be a single JSON object. A JSON array or plain text raises
					// JSONException and gives status 2. Parsing and then calling toString
					// normalises the text that is stored.
					JSONObject jsonObject = new JSONObject(response);
					returnModel.setJson(jsonObject.toString());
					returnModel.setReturnStatus(0);
				} else if (returnStatus == 408) {
					returnModel.setReturnStatus(6);
				} else if (returnStatus == 504) {
					// A gateway time-out is treated the same as a client time-out.
					returnModel.setReturnStatus(6);
				}
			} catch (MalformedURLException e) {
				returnModel.setReturnStatus(4);
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				returnModel.setReturnStatus(6);
				e.printStackTrace();
			} catch (IOException e) {
				returnModel.setReturnStatus(4);
				e.printStackTrace();
			} catch (JSONException e) {
				returnModel.setReturnStatus(2);
				e.printStackTrace();
			}
		} else {
			returnModel.setReturnStatus(3);
		}
		return returnModel;
	}
	
	/**
	 * HTTP POST请求
	 * 
	 * @param context
	 * @param httpUrl
	 * @param params
	 * @return
	 */
	public static ReturnModel doPost(Context context, String httpUrl, List<Parameter> params) {
		ReturnModel returnModel = new ReturnModel();
		// Unlike doGet, the default is 2, so a non-200 response or any caught failure comes back
		// as status 2.
		returnModel.setReturnStatus(2);
		boolean connStatus = isNetworkConnected(context);// 网络连接状态
		if (connStatus) {
			StringBuffer http = new StringBuffer("");
			StringBuffer param = new StringBuffer("");
			http.append(URLConst.IP_HTTP).append(httpUrl);
			try {
				// Builds a form body with a leading ampersand. For example, params (a, 1) and (b,
				// "x y") give "&a=1&b=x%20y". A null or empty list sends an empty body.
				if (Validate.isNotNull(params)) {
					for (Parameter parameter : params) {
						param.append("&").append(encodeValue(parameter.getName()));
						param.append("=").append(encodeValue(parameter.getValue()));
					}
				}
				URL url = new URL(http.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setRequestMethod("GET");
				conn.setDoOutput(true);
				conn.setDoInput(true);
                // Getting the output stream sends the request, so the body is written before
                // getResponseCode reads the reply.
                OutputStream outputStream = conn.getOutputStream();// 获得输出流
                outputStream.write(param.toString().getBytes("UTF-8"));// 写数据
                outputStream.flush();// 吐出数据
                outputStream.close();// 关闭流对象
				int returnStatus = conn.getResponseCode();// 返回值
				if (returnStatus == 200) {
					// 获取响应的输入流对象
					InputStream inSream = conn.getInputStream();
					// 获取字节数组输出流
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// 创建字节数组
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inSream.read(buffer)) != -1) {
						// 将字节数组中的数据写入到字节数组输出流
						outStream.write(buffer, 0, len);
					}
					// 获取服务器响应的字节数组
					byte[] data = outStream.toByteArray();
					outStream.flush();
					outStream.close();// 关闭流对象
					inSream.close();
					// Decodes as UTF-8, which matches the encoding used to write the request body.
					String response = new String(data, "UTF-8");// 字符串转码
					JSONObject jsonObject = new JSONObject(response);
					returnModel.setJson(jsonObject.toString());
					returnModel.setReturnStatus(0);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				returnModel.setReturnStatus(2);
			} catch (IOException e) {
				e.printStackTrace();
				returnModel.setReturnStatus(2);
			} catch (JSONException e) {
				e.printStackTrace();
				returnModel.setReturnStatus(2);
			}
		} else {
			returnModel.setReturnStatus(3);
		}
		return returnModel;
	}
	
	/**
	 * HTTP 请求（参数拼接在请求地址中，以GET方式发送）
	 * 
	 * @param httpUrl		请求地址
	 * @param params			参数集合
	 * @return
	 */
	public static String httpPost(Context context, String httpUrl, List<Parameter> params) {
		boolean connStatus = isNetworkConnected(context);// 网络连接状态
		if (connStatus) {
			httpUrl = URLConst.IP_HTTP + httpUrl;
			// Starts as null. Any status other than 200 or 408 therefore leaves it null, the
			// finally block turns it into "1", and that value is returned.
			String result = null;
			if (Validate.isNotNull(params)) {
				StringBuffer sb = new StringBuffer(httpUrl);
				int index = 0;
				// The first parameter is joined with "?" and the rest with "&". For example, (id,
				// 5) and (q, "a b") give "...?id=5&q=a%20b".
				for (Parameter parameter : params) {
					if (index > 0) {
						sb.append("&").append(encodeValue(parameter.getName())).append("=").append(encodeValue(parameter.getValue()));
					} else {
						sb.append("?").append(encodeValue(parameter.getName())).append("=").append(encodeValue(parameter.getValue()));
					}
					index++;
				}
				httpUrl = sb.toString();
			}
			try {
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// No read time-out is set, so a server that accepts the connection but never
				// answers can block this call indefinitely.
				conn.setConnectTimeout(6000);
				conn.setRequestMethod("GET");
				int returnStatus = conn.getResponseCode();// 返回值
				if (returnStatus == 200) {
					// 获取响应的输入流对象
					InputStream inSream = conn.getInputStream();
					// 获取字节数组输出流
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// 创建字节数组
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inSream.read(buffer)) != -1) {
						// 将字节数组中的数据写入到字节数组输出流
						outStream.write(buffer, 0, len);
					}
					// 获取服务器响应的字节数组
					byte[] data = outStream.toByteArray();
					outStream.flush();
					outStream.close();// 关闭流对象
					inSream.close();
					result = new String(data);// 字符串转码
				} else if (returnStatus == 408) {
					result = String.valueOf(6);
				}
				if (result != null) {
					return result;
				}
			} catch (MalformedURLException e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				result = String.valueOf(4);
			} catch (IOException e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				result = String.valueOf(4);
			} catch (Exception e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				result = String.valueOf(4);
			} finally {
				if (result == null) {
					result = String.valueOf(1);
				}
			}
			return result;
		} else {
			return String.valueOf(3);
		}
	}
	
	
	/**
	 * HTTP POST 获取安装包，成功时返回输入流，否则返回接口状态
	 * 
	 * @param httpUrl
	 *            请求地址
	 * @return
	 */
	public static Object HttpGetSoftVersion(Context context, String httpUrl) {
		// Returns either an InputStream or a String, so callers must check the type with
		// instanceof.
		httpUrl = URLConst.IP_HTTP + httpUrl;
		boolean connStatus = isNetworkConnected(context);// 网络连接状态
		if (connStatus) {
			String result = "";
			InputStream inputStream = null;
			try {
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(6000);
				conn.setRequestMethod("POST");
				int returnStatus = conn.getResponseCode();// 返回值
				// On 200, the live connection stream is returned unread. The caller owns it and
				// must read and close it.
				if (returnStatus == 200) {
			    	inputStream = conn.getInputStream();
			    	return inputStream;
				} else if (returnStatus == 408) {
					result = String.valueOf(6);
				}
				if (result != null) {
					return result;
				}
			} catch (MalformedURLException e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				result = String.valueOf(4);
			} catch (IOException e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				result = String.valueOf(4);
			} catch (Exception e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				result = String.valueOf(4);
			} finally {
				if (result == null) {
					result = String.valueOf(1);
				}
			}
			return result;
		} else {
			return String.valueOf(3);
		}
	}
	
	/**
	 * WebService
	 * @param nameSpace	命名空间
	 * @param methodName	方法名
	 * @param endPoint	服务地址
	 * @param parameters	参数
	 * @return
	 */
	public static String webService(Context context, String nameSpace, String methodName, String endPoint, String parameters) {
		String returnFlag = null;
		boolean connStatus = isNetworkConnected(context);// 网络连接状态
		if (connStatus) {
			try {
				String url = URLConst.IP_WS + endPoint;// 服务器端
				String soapAction = "";
				SoapObject rpc = new SoapObject(nameSpace, methodName);
				// The whole payload goes in one SOAP property named "params", so the service
				// method must take a single string parameter with that name.
				rpc.addProperty("params", parameters);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				envelope.bodyOut = rpc;

				// 兼容.net服务器
				envelope.dotNet = true;
				// 设置序列化后的内容给envelope
				envelope.setOutputSoapObject(rpc);
				final HttpTransportSE transport = new HttpTransportSE(url);
				// An empty SOAPAction header is sent, so the server has to dispatch on the body
				// element named by nameSpace and methodName.
				transport.call(soapAction, envelope);
				SoapObject result = (SoapObject) envelope.bodyIn;
				if (result != null) {
					// Only the first property of the response body is returned, as its string
					// form.
					returnFlag = result.getProperty(0).toString();
				} else {
					// A missing response body is reported as 2.
					returnFlag = String.valueOf(2);
				}
			} catch (IOException e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				returnFlag = String.valueOf(4);
			} catch (XmlPullParserException e) {
				Log.e("TVG", String.valueOf(e.getMessage()));
				returnFlag = String.valueOf(4);
			}
		} else {
			returnFlag = String.valueOf(3);
		}
		return returnFlag;
	}
	
	
	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context, no connectivity service or no active network all give false, so the
		// callers report status 3.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectivityManager != null) {
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					// isAvailable reports whether the active network could be used. It does not
					// test that the server can be reached.
					return mNetworkInfo.isAvailable();
				}
			}
		}
		return false;
	}
	
	public static String encodeValue(Object value) {
		try {
			// URLEncoder writes a space as "+" and a real plus as "%2B", so replacing "+"
			// afterwards only affects spaces. For example, "a b+c" becomes "a%20b%2Bc". A null
			// value is encoded as the text "null".
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this fallback only guards the checked exception and
			// returns the value unencoded.
			return String.valueOf(value);
		}
	}
	
}
