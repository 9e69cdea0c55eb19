// Stand-in for the ksoap2 SOAP library (org.ksoap2, not served by Maven Central):
// the serialization envelope with the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * An envelope whose body is a SoapObject.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * .NET style: the request's child elements are qualified with the method's namespace
	 * (written as a default namespace on the method element).
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Sets the request body. */
	public void setOutputSoapObject(Object soapObject) {
		this.bodyOut = soapObject;
	}
}
