/*
 * A dialog with no title bar whose content is the dialog_app_rater layout; AppRater finds its
 * three buttons and wires them up.
 */
package com.libs.apprater;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.dalsatec.anglemeterpro.R;

public class AppRaterDialog extends Dialog {

    public AppRaterDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_rater);
    }
}
