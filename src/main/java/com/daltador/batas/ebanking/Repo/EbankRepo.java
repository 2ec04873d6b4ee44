/*
 * Fetches the e-banking bank list from a SOAP service on the network executor, stores each bank in
 * the local Room table, and reports progress through a LiveData of State. loadBankList posts a
 * loading state and builds a signed request. It then parses each returned entry into an EBank and
 * hands it to saveBank, which inserts the bank on the disk executor and posts success. Screens
 * read stored rows through the getBankList LiveData, which refreshes as inserts land, and watch
 * getState for loading, success or error. One State object is reused for every post.
 */
package com.daltador.batas.ebanking.Repo;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.daltador.batas.AppExecutor;
import com.daltador.batas.WebService;
import com.daltador.batas.ebanking.Repo.LocalDataSource.AppDatabase;
import com.daltador.batas.ebanking.model.RoomModels.EBank;
import com.daltador.batas.ebanking.model.State;
import com.daltador.batas.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EbankRepo {

    private static final String TAG = "EbankListRepo";
    private static final String MERCH_ID = "YOUR_MERCHANT_ID";
    private static final String MERCHANT_USERNAME = "merchant_user";
    private static final String MERCHANT_PASSWORD = "YOUR_MERCHANT_PASSWORD";
    private static final String SIGNATURE_KEY = "YOUR_SIGNATURE_KEY";

    // Status codes passed to State.setparams
    private static final int STATE_LOADING = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_ERROR = 2;

    /**
     * The shared repo returned by getInstance keeps the Application from the first call.
     */
    private static EbankRepo INSTANCE;
    private Application application;
    private MutableLiveData<State> stateMutableLiveData;
    private State state;
    private HttpTransportSE androidHttpTransport;

    public EbankRepo(Application application) {

        this.application = application;
        stateMutableLiveData = new MutableLiveData<>();
        state = new State();
    }

    /**
     * Calls after the first ignore app and return the repo that already exists.
     */
    public static EbankRepo getInstance(Application app) {

        if (INSTANCE == null) {
            INSTANCE = new EbankRepo(app);
        }
        return INSTANCE;
    }

    public void loadBankList() {
        Log.d(TAG, "loadBankList: called");
        AppExecutor.getInstance().
                networkIO().execute(() -> {

            state.setparams(STATE_LOADING, "Fetching Data");
            stateMutableLiveData.postValue(state);


            WebService webService = new WebService();
            // The password field carries Utils.sha of the username joined to the password, not the
            // password itself.
            String pwd = MERCHANT_USERNAME + MERCHANT_PASSWORD;
            String hashpwd = Utils.sha(pwd);
            // The epoch-millisecond string is sent as Datetime and is also appended to the
            // signature key. Both uses must therefore come from this one value.
            long date_time = System.currentTimeMillis();
            String datetime = String.valueOf(date_time);
            String key = SIGNATURE_KEY + datetime;
            String signature = Utils.sha(key);

            SoapObject request = new SoapObject(webService.npay_webservices(), webService.method_Ebanklist());

            request.addProperty("MerchantId", MERCH_ID);
            Log.d(TAG, "doInBackground: the merchant id is " + MERCH_ID);
            request.addProperty("MerchantUserName", MERCHANT_USERNAME);
            request.addProperty("MerchantPassword", hashpwd);
            request.addProperty("Signature", signature);
            request.addProperty("Datetime", datetime);

            // A SOAP 1.1 envelope. Setting dotNet switches ksoap2 to the encoding style that .NET
            // services expect.
            SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapSerializationEnvelope.setOutputSoapObject(request);
            soapSerializationEnvelope.dotNet = true;

            this.androidHttpTransport = new HttpTransportSE(webService.npay_url());

            // With debug set, the raw reply is kept in responseDump, which the log below prints.
            this.androidHttpTransport.debug = true;
            try {
                androidHttpTransport.call(webService.soapAction_Ebanklist(), soapSerializationEnvelope);

                // The cast assumes that the result is an object holding one child object per bank.
                SoapObject response = (SoapObject) soapSerializationEnvelope.getResponse();

                Log.d(TAG, "loadBankList: the property count is " + response.getPropertyCount());
                Log.i(TAG, "onPostExecute: response " + androidHttpTransport.responseDump);
                // For example, a reply with three children yields three EBank objects, three disk
                // tasks and therefore three success posts.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    SoapObject soapobjResult = (SoapObject) response.getProperty(i);
                    EBank bank = new EBank();
                    bank.setBankCode(soapobjResult.getPropertyAsString("Bank_Code"));
                    bank.setImageUrl(soapobjResult.getPropertyAsString("Image_Url"));
                    bank.setBankname(soapobjResult.getPropertyAsString("Bank_Name"));
                    bank.setType(soapobjResult.getPropertyAsString("type"));
                    // Each bank is saved in its own disk task.
                    saveBank(bank);

                }
                // An empty response saves nothing, so success is posted here.
                if (response.getPropertyCount() == 0) {
                    state.setparams(STATE_SUCCESS, "Success");
                    stateMutableLiveData.postValue(state);
                }

            } catch (IOException | XmlPullParserException e) {
                // Only network and XML parse errors are caught here. The exception message becomes
                // the error state's text.
                e.printStackTrace();
                state.setparams(STATE_ERROR, e.getMessage());
                stateMutableLiveData.postValue(state);
            }
        });

    }

    /**
     * Each insert runs on the disk executor and may finish after loadBankList's task has ended. A
     * bank code that is already stored keeps its old row, because the insert ignores conflicts.
     */
    private void saveBank(EBank bank) {
        AppExecutor.getInstance().
                diskIO().execute(() -> {
            // Success is posted once per saved bank, from the disk thread, after the row is in.
            AppDatabase.getDatabase(application).banklistDAO().inserEBank(bank);
            state.setparams(STATE_SUCCESS, "Success");
            stateMutableLiveData.postValue(state);
        });
    }


    /**
     * Room LiveData filtered on the type column. It reruns whenever e_bank changes, so it picks up
     * rows as saveBank inserts them.
     */
    public LiveData<List<EBank>> getBankList(String type) {
        return AppDatabase.getDatabase(application).banklistDAO().getBankByType(type);
    }

    public LiveData<List<EBank>> getBankList() {
        return AppDatabase.getDatabase(application).banklistDAO().getAll();
    }


    /**
     * Exposed as read-only LiveData, so only the repo can post new states.
     */
    public LiveData<State> getState() {
        return stateMutableLiveData;
    }
}
