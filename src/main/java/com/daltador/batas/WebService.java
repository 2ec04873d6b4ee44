/*
 * Fixed settings for the SOAP calls: credential placeholders, namespaces, endpoint URLs and
 * operation names, plus small helpers that build SOAP action strings and return method names.
 */
package com.daltador.batas;

public class WebService
{
	public static final String COUNTRY = "Nepal";
	public static final String AGENT_ID = "YOUR_AGENT_ID";
	public static final String Portal_Password = "YOUR_PORTAL_PASSWORD";
	public static final String API_Password = "YOUR_API_PASSWORD";
	public static final String RESELLER_ID = "YOUR_RESELLER_ID";
	public static final String Merchant_ID = "YOUR_MERCHANT_ID";
	public static final String Signature_Passcode = "YOUR_SIGNATURE_PASSCODE";
	public static final String NPAY = "NPAY";
	public static final String UserName = "YOUR_USERNAME";

	public static final String Namespace = "WebServices";
	/**
	 * The trailing "?" is part of the endpoint string as callers receive it.
	 */
	public static final String url = "https://payservice.example/MobileService/txnservice.asmx?";

	public static final String NEA_NAMESPACE = "services";
	public static final String NEA_URL = "https://payservice.example/NEAWS/txnservice.asmx";


	public static final String Authenticate = "Authenticate";
	public static final String CheckMeroTvAccount = "CheckMeroTvAccount";
	public static final String CheckVianetAccount = "CheckVianetAccount";
	public static final String CheckWorldlinkAccount = "CheckWorldlinkAccount";
	public static final String GetDenomination = "DenominationList";
	public static final String GetCustomerBillInfo = "NEABILLInfo";
	public static final String GETBRANCH = "NEALocationList";
	public static final String international_transfer = "international_transfer";

	/**
	 * This static field is shared by every instance. Each helper overwrites it and returns it, so
	 * callers should use the returned value, since a later call on any instance replaces the
	 * field.
	 */
	private static String method;

	/**
	 * Returns the same text as getSoapAction(UserFundUpdate), written out in full.
	 */
	public String soapaction_UserFundUpdate(){
		method="WebServices/UserFundUpdate";
		return method;
	}

	public static final String UserFundUpdate = "UserFundUpdate";

	public String  method_Ebanklist(){
		method = "EBankLists";
		return method;
	}
	/**
	 * Uses the prefix returned by npay_webservices() instead of Namespace, giving that prefix plus
	 * "/" plus method_Ebanklist().
	 */
	public String soapAction_Ebanklist(){
		method = "nPAY/EBankLists";
		return method;
	}

	/**
	 * For example, getSoapAction(Authenticate) yields "WebServices/Authenticate".
	 */
	public static String getSoapAction(String method) {
		return Namespace + "/" + method;
	}

	public String npay_url() {

		return "https://gateway.npay.com.np/websrv/service.asmx";
	}

	public String npay_webservices(){
		return "nPAY";
	}


}
