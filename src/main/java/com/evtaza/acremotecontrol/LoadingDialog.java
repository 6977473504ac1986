/*
 * Shows a modal loading dialog with an animated indicator that any caller can later close through
 * a static method. Builder.show replaces the shared static dialog with a new one, so dismissDialog
 * acts only on the most recent dialog. It must not be called before the first show, while the
 * field is still null.
 */
package com.evtaza.acremotecontrol;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.wang.avi.AVLoadingIndicatorView;

public final class LoadingDialog {

    private static Activity activity = null;

    private boolean cancelable;

    static Dialog dialog;

    public static final class Builder {
        Activity activity;
        public boolean cancelable;
        private AVLoadingIndicatorView indicatorView;
        
        public static void dismissDialog(){
            if (dialog.isShowing()) dialog.dismiss();
        }

        public Builder(Activity act) {
            this.activity = act;
        }

        public final LoadingDialog show() {
            dialog = new Dialog(this.activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // cancelable stays false unless the caller sets it before show.
            dialog.setCancelable(this.cancelable);
            dialog.setContentView(R.layout.loading_dialog);

            indicatorView = dialog.findViewById(R.id.aviloading);
            indicatorView.show();
            dialog.show();
            return new LoadingDialog(this);
        }
    }

    private LoadingDialog(Builder builder) {
        this.activity = builder.activity;
        this.cancelable = builder.cancelable;
    }
}
