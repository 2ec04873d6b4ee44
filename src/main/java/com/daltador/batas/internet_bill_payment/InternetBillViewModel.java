/*
 * Looks up an internet-service customer account and submits a bill payment over SOAP, publishing
 * each outcome through two LiveData fields that screens observe. checkAccount and payBill run on
 * the caller's thread, clear their LiveData with setValue(null), build a SoapObject from the
 * current user's credentials and hand it to checkAccountCall or networkCall. Those helpers run the
 * HTTP call on AppExecutor's network executor and report back with postValue, wrapping parsed data
 * in a VianetUser or an error message in a NetworkState. The user comes from the application's
 * logged-in user unless setUser replaces it.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class InternetBillViewModel extends AndroidViewModel {

    private final String TAG = "Internet Bill Payment";
    /**
     * Result of the latest account lookup: null while a lookup is pending, then a SUCCESS state
     * carrying a VianetUser or a FAILED state carrying a message.
     */
    public MutableLiveData<NetworkState> checkResult;
    /**
     * Result of the latest payBill call, following the same null-then-state pattern as
     * checkResult.
     */
    public MutableLiveData<NetworkState> checkPaymentResult;
    /**
     * Supplies agent ID, user name, pay code and PIN code to every request; it is read when a
     * request is built, and a null user makes either public call throw a NullPointerException.
     */
    private User user;

    public InternetBillViewModel(@NonNull Application application) {
        super(application);
        checkResult = new MutableLiveData<>();
        checkPaymentResult = new MutableLiveData<>();
        user = ((Batham)getApplication()).getLoggedInUser();
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Sends an account lookup and parses the reply on the network executor; the SOAP action is
     * "WebServices/" plus method, so method must match the operation named in object.
     */
    private void checkAccountCall(SoapObject object, String method) {
        AppExecutor.getInstance().networkIO().execute(() -> {
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.setOutputSoapObject(object);
            // Tells ksoap2 to encode the envelope the way .NET web services expect.
            soapEnvelope.dotNet = true;

            HttpTransportSE transportSE = new HttpTransportSE("https://payservice.example/MobileService/txnservice.asmx?");
            transportSE.debug = true;
            try {
                transportSE.call("WebServices/" + method, soapEnvelope);
                // The reply has two levels: status fields are read from its first child, while
                // account and plan fields are read from the outer object itself.
                SoapObject result = (SoapObject) soapEnvelope.getResponse();
                SoapObject response = (SoapObject) result.getProperty(0);
                Log.i(TAG, "onPostExecute: vianet response " + transportSE.responseDump);
                String status_code = response.getPropertySafelyAsString("STATUS_CODE");
                String message = response.getPropertySafelyAsString("MESSAGE");
                // A STATUS_CODE of "0", compared case-insensitively, means the account was found;
                // any other code posts FAILED with the server's MESSAGE.
                if (status_code.equalsIgnoreCase("0")) {
                    Object plansProperty = result.getPropertySafely("RenewalPlans");
                    // When RenewalPlans is missing or not a nested object, an empty SoapObject is
                    // used instead, so the loop runs zero times and the plan list stays empty.
                    SoapObject renewalPlansSoap = plansProperty instanceof SoapObject ? (SoapObject) plansProperty : new SoapObject();
                    List<VianetUser.RenewalPlan> renewalPlans = new ArrayList<>();
                    for (int i = 0; i < renewalPlansSoap.getPropertyCount(); i++) {
                        // Each child of RenewalPlans is cast to SoapObject and read as PlanId,
                        // PlanName and PlanAmount, in that order.
                        SoapObject plan = (SoapObject) renewalPlansSoap.getProperty(i);
                        renewalPlans.add(new VianetUser.RenewalPlan(plan.getPropertySafelyAsString("PlanId"),
                                plan.getPropertySafelyAsString("PlanName"),
                                plan.getPropertySafelyAsString("PlanAmount")));
                    }
                    // The account identifier is the first non-empty of WorldlinkUserName,
                    // MeroTvCustId and VianetCustId; for example, an empty WorldlinkUserName and a
                    // MeroTvCustId of "m1" give "m1", and VianetCustId is used only when both
                    // earlier ones are empty.
                    VianetUser vianetUser = new VianetUser(!"".equals(result.getPropertySafelyAsString("WorldlinkUserName")) ? result.getPropertySafelyAsString("WorldlinkUserName")
                            : (!"".equals(result.getPropertySafelyAsString("MeroTvCustId")) ? result.getPropertySafelyAsString("MeroTvCustId") : result.getPropertySafelyAsString("VianetCustId")),
                            result.getPropertySafelyAsString("CustomerName"),
                            result.getPropertySafelyAsString("PaymentMessage"),
                            result.getPropertySafelyAsString("BillAmount"),
                            renewalPlans);
                    // postValue is required because this runs off the main thread; observers
                    // receive the state later on the main thread.
                    checkResult.postValue(new NetworkState(NetworkState.STATUS.SUCCESS, "SUCCESS", vianetUser));
                }
                else {
                    checkResult.postValue(new NetworkState(NetworkState.STATUS.FAILED, message));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Network and parse failures become FAILED states carrying the exception message,
                // which may be null.
                checkResult.postValue(new NetworkState(NetworkState.STATUS.FAILED, e.getMessage()));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                checkResult.postValue(new NetworkState<>(NetworkState.STATUS.FAILED, e.getMessage()));
            }
        });
    }

    /**
     * Picks the lookup operation from service, compared case-insensitively: "vianet" and
     * "worldlink" select their own operations and any other value selects the MeroTv lookup. Each
     * variant sends the same three credential fields plus the id under an operation-specific
     * property name.
     */
    public void checkAccount(String id, String service) {
        SoapObject request;
        // setValue clears the previous result at once so observers do not act on a stale lookup;
        // this method must therefore be called on the main thread.
        checkResult.setValue(null);
        if (service.equalsIgnoreCase("vianet")) {
            request = new SoapObject("WebServices", "CheckVianetAccount");
            request.addProperty("AGENTID", user.getAgentID());
            request.addProperty("USERNAME", user.getUserName());
            request.addProperty("PASSWORD", user.getPayCode());
            request.addProperty("VianetCustId", id);
            checkAccountCall(request, "CheckVianetAccount");
        }
        else if (service.equalsIgnoreCase("worldlink")) {
            request = new SoapObject("WebServices", "CheckWorldlinkAccount");
            request.addProperty("AGENTID", user.getAgentID());
            request.addProperty("USERNAME", user.getUserName());
            request.addProperty("PASSWORD", user.getPayCode());
            request.addProperty("WORLDLINK_USERNAME", id);
            checkAccountCall(request, "CheckWorldlinkAccount");
        }
        else {
            request = new SoapObject("WebServices", "CheckMeroTvAccount");
            request.addProperty("AGENTID", user.getAgentID());
            request.addProperty("USERNAME", user.getUserName());
            request.addProperty("PASSWORD", user.getPayCode());
            request.addProperty("MEROTV_USERNAME", id);
            checkAccountCall(request, "CheckMeroTvAccount");
        }
    }

    /**
     * Submits a payment through the international_transfer operation, signing it with hashes of
     * the user's credentials and a time-based transaction number.
     */
    public void payBill(String plan, String custID, String operator, String contact, String email, String advpay) {
        checkPaymentResult.setValue(null);
        // The current time in milliseconds serves as the partner transaction number, so two calls
        // in the same millisecond get the same number.
        String partnertxnno = String.valueOf(System.currentTimeMillis());
        // For a user "u" with PIN "1" and transaction number "42", pincode is Utils.sha("u1") and
        // the signature is Utils.sha("u" + pincode + "42"), so the order of concatenation must
        // stay as written.
        String pincode = Utils.sha (user.getUserName() + user.getPinCode());
        String signaturetxn = Utils.sha (user.getUserName() + pincode + partnertxnno);
        String payCode = user.getAgentID();
        SoapObject request = new SoapObject("WebServices", "international_transfer");
        request.addProperty("partnertxn_no", partnertxnno); //timestamps
        request.addProperty("user_id", "7537");
        request.addProperty("pincode", pincode); //sha
        request.addProperty("user_name", user.getUserName());
        request.addProperty("reseller_id", "6");
        request.addProperty("mobile_no", "");
        request.addProperty("country_name", "Nepal");
        request.addProperty("denomination_id", plan);
        // operator picks a fixed operator_no, compared case-insensitively; when it matches none of
        // the three names no operator_no property is sent.
        if (operator.equalsIgnoreCase("vianet")) {
            request.addProperty("operator_no", "15");
        }
        else if (operator.equalsIgnoreCase("worldlink")) {
            request.addProperty("operator_no", "14");
        }
        else if (operator.equalsIgnoreCase("meroTV")) {
            request.addProperty("operator_no", "17");
        }
        request.addProperty("signature", signaturetxn);
        request.addProperty("payCode", payCode);
        request.addProperty("senderMobileNumber", contact);
        request.addProperty("senderemail", email);
        request.addProperty("PaymentType", "NPAY");
        request.addProperty("Account", custID);
        // advpay travels in ExtraField1, and both NEA fields are sent empty for this payment.
        request.addProperty("ExtraField1", advpay);
        request.addProperty("NEAConsumerID", "");
        request.addProperty("NEA_OFFICE_CODE", "");

        networkCall(request, "international_transfer");
    }

    /**
     * Runs the payment call on the network executor and reports through checkPaymentResult; the
     * SOAP action comes from WebService.getSoapAction.
     */
    private void networkCall(SoapObject request, String method) {
        AppExecutor.getInstance().networkIO().execute(() -> {
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            HttpTransportSE transportSE = new HttpTransportSE("https://payservice.example/MobileService/txnservice.asmx?");
            transportSE.debug = true;
            try {
                transportSE.call(WebService.getSoapAction(method), soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.getResponse();
                Log.i(TAG, "onPostExecute: vianet response " + transportSE.responseDump);
                // Only a reply that has a status property posts a result; without one nothing is
                // posted and checkPaymentResult stays at the null set by payBill.
                if (response.hasProperty("status")) {
                    // A status of "0" means success, and transaction_no, PROCESS_ID, SCT_TXN_ID
                    // and CostPrice are kept in the VianetUser sent with it.
                    if (response.getPropertyAsString("status").equalsIgnoreCase("0")) {
                        VianetUser vianetUser = new VianetUser(
                                response.getPropertySafelyAsString("transaction_no"),
                                response.getPropertySafelyAsString("PROCESS_ID"),
                                response.getPropertySafelyAsString("SCT_TXN_ID"),
                                response.getPropertySafelyAsString("CostPrice")
                        );
                        checkPaymentResult.postValue(new NetworkState(NetworkState.STATUS.SUCCESS, "SUCCESS", vianetUser));
                    }
                    else {
                        checkPaymentResult.postValue(new NetworkState(NetworkState.STATUS.FAILED, response.getPropertySafelyAsString("Message")));
                    }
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
