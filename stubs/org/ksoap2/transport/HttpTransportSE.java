// Stand-in for the ksoap2 SOAP library (org.ksoap2, not served by Maven Central):
// the HTTP transport. It writes a SOAP 1.1 envelope, POSTs it and reads the answer with
// XmlPullParser into the SoapObject that envelope.bodyIn holds.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SOAP over HTTP. A SOAP Fault or an HTTP status other than 200 throws IOException; an answer
 * that is not a SOAP envelope throws XmlPullParserException.
 */
public class HttpTransportSE {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = writeEnvelope(envelope).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
		conn.setFixedLengthStreamingMode(request.length);
		OutputStream out = conn.getOutputStream();
		out.write(request);
		out.close();
		int status = conn.getResponseCode();
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		String answer = in == null ? "" : read(in);
		if (status != 200 && answer.indexOf("Fault") < 0) {
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		envelope.bodyIn = readEnvelope(answer);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}

	/**
	 * &lt;v:Envelope&gt;&lt;v:Body&gt;&lt;method xmlns="ns"&gt;&lt;name&gt;text&lt;/name&gt;...&lt;/method&gt;&lt;/v:Body&gt;&lt;/v:Envelope&gt;
	 */
	private static String writeEnvelope(SoapEnvelope envelope) {
		SoapObject body = (SoapObject) envelope.bodyOut;
		boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		writeElement(sb, body, dotNet);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	private static void writeElement(StringBuilder sb, SoapObject object, boolean dotNet) {
		String ns = object.getNamespace() == null ? "" : object.getNamespace();
		// .NET: the children share the method's namespace; otherwise only the method is qualified.
		String tag = dotNet ? object.getName() : "n0:" + object.getName();
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(ns)).append("\">");
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			if (value instanceof SoapObject) {
				writeElement(sb, (SoapObject) value, dotNet);
			} else {
				sb.append('<').append(name).append('>');
				sb.append(escape(value == null ? "" : value.toString()));
				sb.append("</").append(name).append('>');
			}
		}
		sb.append("</").append(tag).append('>');
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads Envelope/Body/first element into a SoapObject; a Fault throws IOException.
	 */
	private static SoapObject readEnvelope(String answer) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(answer));
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		// A Fault is thrown here as a plain IOException that carries the faultstring, unlike
		// ksoap2, which parses the Fault into a SoapFault and leaves it in bodyIn.
		if ("Fault".equals(parser.getName())) {
			String faultString = "SOAP Fault";
			while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName()))) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
					faultString = parser.nextText();
				}
			}
			throw new IOException(faultString);
		}
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object body = readValue(parser);
		return body instanceof SoapObject ? (SoapObject) body : new SoapObject(namespace, name);
	}

	/**
	 * The parser is on a START_TAG; reads up to its END_TAG. An element with child elements
	 * gives a SoapObject, an element with only text gives its text.
	 */
	private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				object.addProperty(parser.getName(), readValue(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// A child element with only text comes back here as a String, unlike ksoap2, which gives a
		// SoapPrimitive; toString gives the text in both cases.
		return object.getPropertyCount() > 0 ? object : text.toString();
	}
}
