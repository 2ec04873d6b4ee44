/*
 * Sends an internet bill payment as a SOAP request and reports the outcome through
 * checkPaymentResult. paySubisuBill clears the previous result with setValue, so it must be called
 * on the main thread. It builds the request from its arguments and the current user, and
 * networkCall sends it on the network executor. networkCall then posts either a SUCCESS state
 * carrying transaction identifiers or a FAILED state with a message. The user comes from the
 * application at construction and can be replaced with setUser before paying.
 */
package com.daltador.batas.internet_bill_payment;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.daltador.batas.AppExecutor;
import com.daltador.batas.Batham;
import com.daltador.batas.WebService;
import com.daltador.batas.singleton.User;
import com.daltador.batas.singleton.VianetUser;
import com.daltador.batas.utils.NetworkState;
import com.daltador.batas.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SubisuViewModel extends AndroidViewModel {

    private final String TAG = "Internet Bill Payment";
    /**
     * Holds null while a request is in flight; if the response has no status property, nothing is
     * posted and it stays null.
     */
    public MutableLiveData<NetworkState> checkPaymentResult = new MutableLiveData<>();
    private User user;

    public SubisuViewModel(@NonNull Application application) {
        super(application);
        user = ((Batham)getApplication()).getLoggedInUser();
    }
    public void setUser(User user) {
        this.user = user;
    }

    public void paySubisuBill(String customerId, String denominationId, String operatorNo, String receiverPhoneNumber, String senderPhoneNumber, String senderMailId) {
        checkPaymentResult.setValue(null);
        // The same millisecond timestamp serves as partnertxn_no and goes into the signature,
        // tying the two together.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String pinCode = Utils.sha(user.getUserName() + user.getPinCode());
        // Signature is the hash of username, hashed PIN and timestamp concatenated: for user
        // "ann", PIN hash "h" and timestamp "1000" it is Utils.sha("annh1000").
        String signString = Utils.sha(user.getUserName() + pinCode + timestamp);
        String payCode = user.getAgentID();
        // The method name here is also passed to networkCall, which turns it into the SOAP action.
        SoapObject object = new SoapObject("WebServices", "international_transfer");

        object.addProperty("partnertxn_no", timestamp);
        object.addProperty("user_id", "7537");
        object.addProperty("pincode", pinCode);
        object.addProperty("user_name", user.getUserName());
        object.addProperty("reseller_id", "6");
        object.addProperty("mobile_no", receiverPhoneNumber);
        object.addProperty("country_name", "Nepal");
        object.addProperty("denomination_id", denominationId);
        object.addProperty("operator_no", operatorNo);
        object.addProperty("payCode", payCode);
        object.addProperty("senderMobileNumber", senderPhoneNumber);
        object.addProperty("senderemail", senderMailId);
        object.addProperty("PaymentType", "NPAY");
        object.addProperty("Account",customerId);
        // These three fields are sent as empty strings for this bill type.
        object.addProperty("ExtraField1", "");
        object.addProperty("NEAConsumerID", "");
        object.addProperty("NEA_OFFICE_CODE", "");
        object.addProperty("signature", signString);
        networkCall(object, "international_transfer");

    }

    private void networkCall(SoapObject object, final String methodName) {

        // Runs off the calling thread, so results are published with postValue rather than
        // setValue.
        AppExecutor.getInstance().networkIO().execute(()->{
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 serialize in the form an ASP.NET .asmx service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(object);
            final HttpTransportSE transport = new HttpTransportSE("https://paygateway.example/MobileService/txnservice.asmx?");
            transport.debug = true;
            try {
                String action = WebService.getSoapAction(methodName);
                transport.call(action, envelope);
                // The cast throws if the response is not a complex object; the generic catch below
                // turns that into a FAILED state.
                SoapObject result = (SoapObject) envelope.getResponse();
                Log.i(TAG, "onPostExecute: vianet response " + transport.responseDump);
                if (result.hasProperty("status")) {

                    // Status "0" means success; any other value becomes FAILED with the server's
                    // Message property.
                    if (result.getPropertyAsString("status").equalsIgnoreCase("0")) {
                        VianetUser vianetUser = new VianetUser(result.getPropertySafelyAsString("transaction_no"),
                                result.getPropertySafelyAsString("PROCESS_ID"),
                                result.getPropertySafelyAsString("SCT_TXN_ID"),
                                result.getPropertySafelyAsString("CostPrice"));
                        checkPaymentResult.postValue(new NetworkState<>(NetworkState.STATUS.SUCCESS, "SUCCESS", vianetUser));
                    } else
                        checkPaymentResult.postValue(new NetworkState<>(NetworkState.STATUS.FAILED, result.getPropertySafelyAsString("Message")));


                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                checkPaymentResult.postValue(new NetworkState<>(NetworkState.STATUS.FAILED, e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                checkPaymentResult.postValue(new NetworkState<>(NetworkState.STATUS.FAILED, e.getMessage()));
            }
        });

    }
}
