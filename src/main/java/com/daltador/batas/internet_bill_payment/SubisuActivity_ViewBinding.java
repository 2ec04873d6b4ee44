/*
 * Binds the six input fields and the pay button of SubisuActivity to views found by resource ID
 * under a root view, and clears those references again on unbind. The one-argument constructor
 * uses the activity window's decor view as that root, and the two-argument constructor does the
 * lookups. Each lookup throws if the view is absent or of another type. unbind may run only once
 * per binding.
 */
package com.daltador.batas.internet_bill_payment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daltador.batas.R;

public class SubisuActivity_ViewBinding implements Unbinder {
  private SubisuActivity target;

  @UiThread
  public SubisuActivity_ViewBinding(SubisuActivity target) {
    // Searching from the decor view covers the whole window, so the activity's content view must
    // already be set or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubisuActivity_ViewBinding(SubisuActivity target, View source) {
    this.target = target;

    target.textSubisuid = Utils.findRequiredViewAsType(source, R.id.text_customer_id, "field 'textSubisuid'", EditText.class);
    target.textSubisuMobileNo = Utils.findRequiredViewAsType(source, R.id.text_subisu_mobile, "field 'textSubisuMobileNo'", EditText.class);
    target.textSubisuAmount = Utils.findRequiredViewAsType(source, R.id.text_subisu_amount, "field 'textSubisuAmount'", EditText.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.text_addemail, "field 'textEmail'", EditText.class);
    target.textaddmobile = Utils.findRequiredViewAsType(source, R.id.text_addcontactno, "field 'textaddmobile'", EditText.class);
    target.btn_subisu_pay = Utils.findRequiredViewAsType(source, R.id.btn_subisu_pay, "field 'btn_subisu_pay'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubisuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind fail at the null check above.
    this.target = null;

    target.textSubisuid = null;
    target.textSubisuMobileNo = null;
    target.textSubisuAmount = null;
    target.textEmail = null;
    target.textaddmobile = null;
    target.btn_subisu_pay = null;
  }
}
