/*
 * Full-screen, non-cancellable white dialog fragment that starts a login each time it resumes. A
 * reply whose CODE is "0" stores the user information through the host activity and dismisses the
 * splash. Any other reply, a cancel or an error shows an error alert and leaves the splash up. The
 * host must be an AppCompatActivity, captured in onAttach, since the callbacks build alerts and
 * store data with it.
 */
package com.daltador.batas.authenticate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.daltador.batas.R;
import com.daltador.batas.singleton.Batas;
import com.daltador.batas.singleton.User;
import com.daltador.batas.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class SplashScreenDialogFragment extends DialogFragment {
    private static final String TAG = "SplashScreenDialogFragm";
    private AppCompatActivity appCompatActivity;

    public SplashScreenDialogFragment() {
    }


    /**
     * The bundle is empty; it only gives the fragment a non-null arguments object.
     */
    public static SplashScreenDialogFragment newInstance() {

        Bundle bundle = new Bundle();
        SplashScreenDialogFragment splashScreenDialog = new SplashScreenDialogFragment();
        splashScreenDialog.setArguments(bundle);

        return splashScreenDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature can only be requested before content is added, which is why this
        // happens here, before the fragment's view becomes the dialog content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close it; only dismiss() in the success branch
        // does.
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog() can be null when the fragment is not shown as a dialog, so both checks guard
        // the window calls.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Matching the parent in both directions makes the splash cover the whole screen; this
            // is done in onStart, when the dialog window exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_frag_view, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that is not an AppCompatActivity makes this cast throw ClassCastException.
        appCompatActivity = (AppCompatActivity) context;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Login runs on every resume, so returning to the app while the splash still shows sends
        // another request.
        login();
    }

    private void login() {
        User user = new User();
        // The code sent is the literal text shown, not a value read from the device.
        user.setImeiCode("IMEI");
        user.login(new Batas.ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                // Only exactly "0" counts as success; for example, "1" or "00" goes to the error
                // alert.
                if (Utils.getValue(result, "CODE").equals("0")) {
                    user.storeUserInfo(result, appCompatActivity);
                    dismiss();
                } else {
                    // OK only closes the alert; the splash stays, and login is tried again only on
                    // a later onResume.
                    new AlertDialog.Builder(appCompatActivity)
                            .setTitle(getString(R.string.errorTitle))
                            .setMessage(getString(R.string.errorText))
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .create()
                            .show();
                    return;
                }
            }

            @Override
            public void onCancel() {
                // The same fixed resource text is used for cancel and error; the Spanned message
                // passed to onError is not displayed.
                new AlertDialog.Builder(appCompatActivity)
                        .setTitle(getString(R.string.errorTitle))
                        .setMessage(getString(R.string.errorText))
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }

            @Override
            public void onError(Spanned message) {
                new AlertDialog.Builder(appCompatActivity)
                        .setTitle(getString(R.string.errorTitle))
                        .setMessage(getString(R.string.errorText))
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }
        });
    }


}
