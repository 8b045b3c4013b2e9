/*
 * Builds and shows a titleless dialog from the dialog layout, with the given title and content in
 * its two text views. Both buttons only dismiss it. The dialog is held in a static field, so each
 * call replaces the reference kept from the previous call.
 */
package com.valtatix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valtatix.storyread.R;

public class CommUi {

    /**
     * Holds the most recently built dialog. The click listeners read this field when clicked, so
     * they dismiss whichever dialog was stored last.
     */
    static Dialog dialog;

    public static void showdialog(Activity activity, String title, String content) {
        dialog = new Dialog(activity);
        try {
            // Window features must be requested before setContentView on the next step; a failure
            // is only logged.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(R.layout.dialog);
        try {
            dialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE,
                    R.layout.dialog_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button ok = (Button) dialog.findViewById(R.id.yes);
        Button no = (Button) dialog.findViewById(R.id.no);
        TextView txtitle = (TextView) dialog.findViewById(R.id.diatitle);
        TextView txcon = (TextView) dialog.findViewById(R.id.diacon);
        txtitle.setText(title);
        txcon.setText(content);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
