/*
 * Base for background tasks that take string arguments and finish with a boolean; the constructor
 * prepares a progress dialog on the given context, plus WebService and Function helpers for
 * subclasses.
 */
package com.daltador.batas;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.transport.HttpTransportSE;

public abstract class QueryTxn extends AsyncTask<String, Void, Boolean> {
    ProgressDialog prog;     //Progeress Dialoug
    WebService webService;   //Initialize WebService
    HttpTransportSE httpTransportSE;
    Function function;     //Initialize Function Class
    boolean success = false; //Boolean To Check Webservice Result

    Context context;

    String refill;
    String msg = "msg";

    public QueryTxn(Context context) {

        this.context = context;

        prog = new ProgressDialog(context);
        webService = new WebService();
        // Built without a context, so this helper's stored context stays null.
        function = new Function();
    }

}
