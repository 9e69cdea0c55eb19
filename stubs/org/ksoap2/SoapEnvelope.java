// Stand-in for the ksoap2 SOAP library (org.ksoap2, not served by Maven Central):
// the envelope with the members the app calls (VER10, bodyOut, bodyIn).
package org.ksoap2;

/**
 * A SOAP envelope: bodyOut is the request written by the transport, bodyIn the answer it read.
 */
public class SoapEnvelope {

	/** SOAP 1.1 envelope, the version the app asks for. */
	public static final int VER10 = 100;

	/** The request body (a SoapObject). */
	public Object bodyOut;

	/** The answer body (a SoapObject) after a call. */
	public Object bodyIn;

	/** The version given to the constructor. */
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
