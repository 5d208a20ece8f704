/*
 * An activity-based alert started through show(). show() puts the error text under "message", or
 * an empty "message_id" when the text is null, and the OK string id under "positive_id".
 * Cancelling and pressing any button both go through returnToHome, which ends this activity.
 */
package com.renmeren.kaoba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.SplashActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.app.KBApplication;

public class DisconnectAlertDialog extends SuperAlertDialog {

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        returnToHome();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        returnToHome();
    }

    /**
     * When logged in this opens HomeTabActivity with TAB_ID_LOGIN, otherwise SplashActivity. CLEAR_TOP
     * finishes any activities above an existing instance of the target, and finish() then closes
     * this one.
     */
    private void returnToHome(){
        Intent intent;
        // Read at click time, so a logout while the alert is open sends the user to the splash
        // screen.
        if (KBApplication.isLoggedIn)
        {
            intent = new Intent(this, HomeTabActivity.class);
            intent.putExtra(HomeTabActivity.TAB_ID, HomeTabActivity.TAB_ID_LOGIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("activity_id", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
        finish();
    }

    /**
     * The OK label travels as an int resource id, not as text.
     */
    public static void show(String strError, Context context)
    {
        Intent intent = new Intent(context, DisconnectAlertDialog.class);
        if (strError != null) {
            intent.putExtra("message", strError);
        } else {
            intent.putExtra("message_id", "");
        }
        intent.putExtra("positive_id", R.string.zh_ok);
        context.startActivity(intent);
    }
}
