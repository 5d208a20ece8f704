/*
 * Starts by setting RESULT_CANCELED, then PayOrderTask requests the order. The returned map fills
 * the info text and is kept in order. The pay button does nothing until that map exists, then
 * passes its order_id to PaySdk.pay and closes the screen whatever the outcome.
 */
package com.renmeren.kaoba.activities.bank;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.NonSplashBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.task.exam.PayOrderTask;
import com.pay.sdk.PaySdk;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

import java.util.Map;

/**
 * Pays for an order ("key_ordertype", e.g. qbank, with "key_param", the bank id): the server makes
 * the order, the billing service is asked to pay it. Only a payment the billing service confirms
 * answers RESULT_OK; anything else leaves the bank locked.
 */
public class PayActivity extends NonSplashBaseActivity implements View.OnClickListener {

    private TextView infoView;
    private Map<String, String> order;

    @Override
    protected int titleType() {
        return 1;
    }

    @Override
    protected int layoutResId() {
        return R.layout.payfrag;
    }

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setTitle(R.string.exam_pay_title);
        enableBackButton();
        // Set first, so leaving by the back button, a failed order or a refused payment all answer
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        infoView = (TextView) findViewById(R.id.tv_pay_info);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        new PayOrderTask(this, getIntent().getStringExtra("key_ordertype"), getIntent().getStringExtra("key_param"),
                new TaskCallback<Map<String, String>, Failure, Object>() {
                    @Override
                    public void onSuccess(Map<String, String> result) {
                        order = result;
                        // Reads order_id and fee for the info string; absent keys give null.
                        infoView.setText(getString(R.string.exam_pay_info, result.get("order_id"), result.get("fee")));
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        DialogUtil.showFailureToast(PayActivity.this, failure);
                    }
                }).execute();
    }

    @Override
    public void onClick(View v) {
        if (order == null) {
            return;
        }
        // Only a true return from PaySdk.pay changes the result to RESULT_OK; false shows a toast
        // and keeps RESULT_CANCELED.
        if (PaySdk.pay(this, String.valueOf(order.get("order_id")))) {
            setResult(RESULT_OK);
        } else {
            DialogUtil.showToast(this, getString(R.string.exam_pay_failed));
        }
        // finish runs on both paths, so a failed payment needs a new visit to retry.
        finish();
    }
}
