/*
 * Shows a non-cancelable error dialog whose single button dismisses a LoadingFragment.
 */
package com.daltador.batas.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.daltador.batas.LoadingFragment;
import com.daltador.batas.R;

public class DialogUtils {
    /**
     * setCancelable(false) means the dialog closes only through the Dismiss button, so the
     * fragment is dismissed only on that click; any exception while building or showing it is
     * swallowed and no dialog appears.
     */
    public static void showErrorDialog(Spanned msg, String title, Activity activity, final LoadingFragment fragment) {
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setTitle(title)
                    .setIcon(R.drawable.ic_action_name)
                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismissSafelyLoadingFragment(fragment);
                        }
                    })
                    .create().show();
        } catch (Exception e) {

        }
    }
    /**
     * Any exception from dismiss, including a NullPointerException for a null fragment, is caught
     * and ignored.
     */
    public static void dismissSafelyLoadingFragment(LoadingFragment loadingFragment){
        try{
            loadingFragment.dismiss();
        }catch(Exception ex){
        }
    }
}
