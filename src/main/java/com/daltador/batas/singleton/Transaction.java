/*
 * Serves as the base for server transactions. Subclasses build a SoapObject in denominationRequest
 * or sdkRequest, and getDenomination and callApiForSDK hand it, with the listener and one shared
 * service endpoint, to the inherited call. Each public method builds its request fresh on every
 * call before sending it.
 */
package com.daltador.batas.singleton;

import android.app.Activity;

import org.ksoap2.serialization.SoapObject;

public abstract class Transaction extends Batas {

    private static final String TAG = "Transaction";

    public abstract SoapObject denominationRequest(Activity activity);

    public void getDenomination(Activity activity, ResultListener listener) {
        SoapObject soapObject = denominationRequest(activity);
        call(soapObject, listener, "https://txnhost.example/MobileService/txnservice.asmx?");
    }


    public abstract SoapObject sdkRequest(Activity activity);

    public void callApiForSDK(Activity activity, ResultListener listener) {
        SoapObject soapObject = sdkRequest(activity);
        call(soapObject, listener, "https://txnhost.example/MobileService/txnservice.asmx?");
    }


}
