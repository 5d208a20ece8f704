package com.renmeren.kaoba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.SplashActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.app.KBApplication;

/**
 * Activity-hosted alert. Cancelling it or pressing any button leaves it through returnToHome.
 */
public class DisconnectAlertDialog extends SuperAlertDialog {

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        returnToHome();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        returnToHome();
    }

    /**
     * When logged in this opens HomeTabActivity with tab_id 6, otherwise SplashActivity. CLEAR_TOP
     * finishes any activities above an existing instance of the target, and finish() then closes
     * this one.
     */
    private void returnToHome(){
        Intent intent;
        if (KBApplication.isLoggedIn)
        {
            intent = new Intent(this, HomeTabActivity.class);
            intent.putExtra("tab_id", 6);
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
     * A non-null strError becomes the message extra. When it is null, message_id is set instead.
     * The positive button always uses zh_ok.
     */
    public static void show(String strError, Context con)
    {
        Intent intent = new Intent(con, DisconnectAlertDialog.class);
        if (strError != null) {
            intent.putExtra("message", strError);
        } else {
            intent.putExtra("message_id", "");
        }
        intent.putExtra("positive_id", R.string.zh_ok);
        con.startActivity(intent);
    }
}
