/*
 * Builds and shows a one-button alert dialog with a title, a message and an optional status icon.
 */
package com.rentebex.beaver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertBoxManager {

    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);

        alertDialog.setMessage(message);

        // A null status leaves the dialog without an icon, true shows the travel icon and false
        // the stop icon.
        if (status != null)
            alertDialog.setIcon((status) ? R.drawable.travel : R.drawable.stop);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }
}
