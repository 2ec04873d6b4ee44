/*
 * Sends one payment request to a SOAP web service and reports the outcome through checkResult.
 * callPaymentApi clears the previous result on the calling thread, fills a SoapObject from the
 * application's logged-in user and its own arguments, and hands it to networkCall. networkCall
 * runs the HTTP exchange on the executor from AppExecutor.networkIO(). A response whose status is
 * "0" becomes a SUCCESS state carrying a VianetUser, while any other status or any exception
 * becomes FAILED with a message.
 */
package com.daltador.batas.ebanking;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.daltador.batas.AppExecutor;
import com.daltador.batas.Batham;
import com.daltador.batas.WebService;
import com.daltador.batas.singleton.User;
import com.daltador.batas.singleton.VianetUser;
import com.daltador.batas.utils.NetworkState;
import com.daltador.batas.utils.SingleLiveEvent;
import com.daltador.batas.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EBankingViewModel extends AndroidViewModel {

    private final String TAG = "Internet Bill Payment";
    /**
     * Read once from the application when the view model is built, and dereferenced by
     * callPaymentApi, so a logged-in user must exist by then.
     */
    private User user;
    private SingleLiveEvent<NetworkState> emessage;
    /**
     * The one channel for payment outcomes: null means cleared, otherwise a NetworkState with a
     * VianetUser on success or a message on failure.
     */
    public SingleLiveEvent<NetworkState> checkResult = new SingleLiveEvent<>();

    public EBankingViewModel(@NonNull Application application) {
        super(application);
        user = ((Batham) getApplication()).getLoggedInUser();
        emessage = new SingleLiveEvent<>();
    }

    public void callPaymentApi(String senderMobileNo, String receiverPhoneNo, String senderEmailID,
                               String amount, String operator_no, String account, String advpay,
                               String NEAConsumerID, String NEA_OFFICE_CODE)
    {
        // Reset first so an observer attached after this call does not act on the previous
        // payment's result; the activity's observer skips null.
        checkResult.setValue(null);
        // The current time in milliseconds serves as the partner transaction number and feeds the
        // signature, so two calls in the same millisecond share one number.
        String transactionNo = String.valueOf(System.currentTimeMillis());
        String struser_id = "7537";
        // The PIN is not sent as typed: for user "ab" with PIN "12" this sends Utils.sha("ab12").
        String strpincode = Utils.sha(user.getUserName() + user.getPinCode());
        String strcompanyId = "6";
        // With the example above this is Utils.sha("ab" + Utils.sha("ab12") + transactionNo), so
        // it changes with every transaction number.
        String signature = Utils.sha(user.getUserName() + strpincode + transactionNo);
        String payNumber = user.getAgentID();
        String methodName = "international_transfer";
        String nameSpace = "WebServices";
        // The method name is passed on as well, so networkCall can derive the SOAP action from it.
        SoapObject request = new SoapObject(nameSpace, methodName);
        request.addProperty("partnertxn_no", transactionNo);
        request.addProperty("user_id", struser_id);
        request.addProperty("pincode", strpincode);
        request.addProperty("user_name", user.getUserName());
        request.addProperty("reseller_id", strcompanyId);
        request.addProperty("mobile_no", receiverPhoneNo);
        request.addProperty("country_name", "Nepal");
        request.addProperty("denomination_id", amount);
        request.addProperty("operator_no", operator_no);
        request.addProperty("signature", signature);
        request.addProperty("payCode", payNumber);
        request.addProperty("senderMobileNumber", senderMobileNo);
        request.addProperty("senderemail", senderEmailID);
        request.addProperty("PaymentType", "NPAY");
        request.addProperty("Account", account);
        request.addProperty("ExtraField1", advpay);
        request.addProperty("NEAConsumerID", NEAConsumerID);
        request.addProperty("NEA_OFFICE_CODE", NEA_OFFICE_CODE);
        networkCall(request, methodName);
    }

    private void networkCall(SoapObject soapObject, String methodName){
        // This block runs on the network executor rather than the caller's thread, which is why
        // every result is delivered with postValue.
        AppExecutor.getInstance().networkIO().execute(()->{

            SoapSerializationEnvelope envelopes = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 serialise the envelope in the form .NET services
            // expect.
            envelopes.dotNet = true;
            envelopes.setOutputSoapObject(soapObject);
            HttpTransportSE transportSE = new HttpTransportSE(
                    "https://payservice.example/MobileService/txnservice.asmx?");
            transportSE.debug = true;
            try {
                transportSE.call(WebService.getSoapAction(methodName),
                        envelopes);
                // The cast expects a complex response object; a primitive reply throws
                // ClassCastException, which the generic catch turns into FAILED.
                SoapObject response = (SoapObject) envelopes.getResponse();
                Log.i(TAG, "onPostExecute: EBanking_Inter response " + transportSE.responseDump);
                // With no status property nothing is posted, so observers get no result for this
                // call.
                if (response.hasProperty("status")) {
                    // Only "0", compared ignoring case, counts as success.
                    if (response.getPropertyAsString("status")
                            .equalsIgnoreCase("0")) {
                        // Arguments are positional: transaction number, process id, SCT_TXN_ID and
                        // cost price, which the activity later reads to build the bank form.
                        VianetUser payment = new VianetUser(response.getPropertySafelyAsString("transaction_no"),
                                response.getPropertySafelyAsString("PROCESS_ID"),
                                response.getPropertySafelyAsString("SCT_TXN_ID"),
                                response.getPropertySafelyAsString("CostPrice"));
                        checkResult.postValue(new NetworkState<>(NetworkState.STATUS.SUCCESS, "SUCCESS", payment));
                    } else {
                        checkResult.postValue(new NetworkState<>(NetworkState.STATUS.FAILED, response.getPropertySafelyAsString("Message")));
                    }

                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                checkResult.postValue(new NetworkState<>(NetworkState.STATUS.FAILED, e.getMessage()));
            } catch (Exception e) {
                // Any other failure, including network errors and the cast above, posts FAILED;
                // the message may be null, and the activity ignores a null message.
                e.printStackTrace();
                checkResult.postValue(new NetworkState<>(NetworkState.STATUS.FAILED, e.getMessage()));
            }

        });
    }
}
