/*
 * Base for request objects that call a SOAP web service in the background and report back through
 * a ResultListener. call checks the request and starts an ApiWorkerAsyncTask. That task posts a
 * SOAP 1.1 envelope, uses the request's namespace and name as the SOAP action, and passes the
 * response or an error text to the listener on the main thread. At most one task per instance runs
 * at a time, because the field holding it is cleared only when the task finishes or is cancelled.
 */
package com.daltador.batas.singleton;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class Batas implements Parcelable {

    /**
     * Once a task is started, one of these callbacks fires for it. onResult gets the response
     * body, onError fires when the call threw or returned null, and onCancel fires on
     * cancellation.
     */
    public interface ResultListener {
        void onResult(SoapObject result);
        void onCancel();
        void onError(Spanned errorText);
    }
    private final Spanned errorText = Html.fromHtml("Something went Wrong!");
    ApiWorkerAsyncTask apiWorkerAsyncTask;
    private static final String TAG = "Batas";

    Batas() {

    }

    protected Batas(Parcel in) {
    }

    /**
     * The null check runs under the lock, so two callers cannot both start a task. A call made
     * while a task is still running is dropped, and its listener never hears back.
     */
    private synchronized void callWorkerThread(SoapObject request, ResultListener resultListener, String url) {
        Log.i(TAG, "callWorkerThread: ");
        if(apiWorkerAsyncTask == null) {
            Log.i(TAG, "callWorkerThread: notnull");
            apiWorkerAsyncTask = new ApiWorkerAsyncTask(request, resultListener, url);
            apiWorkerAsyncTask.execute();
        }
    }

    void call(SoapObject request, ResultListener resultListener, String url) {
        if(request == null) {
            throw new RuntimeException("Request is null");
        }
        callWorkerThread(request, resultListener, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    private class ApiWorkerAsyncTask extends AsyncTask<Void, Void, SoapObject> {

        ResultListener resultListener;

        String url;
        SoapObject request;
        HttpTransportSE transportSE;

        ApiWorkerAsyncTask(SoapObject request, ResultListener resultListener, String url) {
            this.resultListener = resultListener;
            this.request = request;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            Log.i(TAG, "doInBackground: ");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            transportSE = new HttpTransportSE(url);
            // Debug mode keeps the raw request and response text, and onPostExecute logs the
            // response from responseDump.
            transportSE.debug = true;
            try {
                transportSE.call(getSoapAction(), envelope);
                Log.i(TAG, "doInBackground: response");
                return (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "doInBackground: exception " + e);
                // Any network, parsing or cast failure becomes null, which onPostExecute turns
                // into the generic errorText.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            apiWorkerAsyncTask = null;
            resultListener.onCancel();
        }

        private String getSoapAction() {
            Log.i(TAG, "getSoapAction: " + request.getNamespace() + "/" + request.getName());
            // For namespace "services" and name "NEABILLInfo", this yields "services/NEABILLInfo".
            return request.getNamespace() + "/" + request.getName();
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The field is cleared before the callbacks run, so the listener can start the next
            // request from inside its callback.
            apiWorkerAsyncTask = null;
            // The request dump carries the user's credentials, so only its name is logged
            Log.i(TAG, "onPostExecute:" + request.getName() + " request");
            Log.i(TAG, "onPostExecute: " + request.getName() + " response " + transportSE.responseDump);
            if(result==null) {
                resultListener.onError(errorText);
            }
            else {
                resultListener.onResult(result);
            }
        }
    }
}
