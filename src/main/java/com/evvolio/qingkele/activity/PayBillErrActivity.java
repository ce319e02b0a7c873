/*
 * Shows a payment outcome page chosen by a string code passed in the intent. The code is read only
 * when the intent's action is "type", which lauchSelf always sets. "0" shows success and hides the
 * extra text, "1" shows failure with advice, and "2" or any other code keeps the layout's own
 * texts. The only button returns to the main screen and finishes this page.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;

public class PayBillErrActivity extends BaseActivity {
    /**
     * 0 成功
     * 1 失败
     */
    private String type = "1";
    private TextView tvTitle = null;
    private TextView  tvPayResult = null;
    private TextView tvText = null;

    public static void lauchSelf(Context context,String type) {
        Intent intent = new Intent();
        // The action string doubles as a marker that initOurLayout checks before reading the
        // "type" extra.
        intent.setAction("type");
        intent.putExtra("type",type);
        intent.setClass(context,PayBillErrActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_bill_err);
        tvTitle = (TextView)findViewById(R.id.title);
        tvPayResult = (TextView)findViewById(R.id.tv_pay_result);
        tvText = (TextView)findViewById(R.id.pay_text);

        if ("type".equals(getIntent().getAction())){
            type = getIntent().getStringExtra("type");

            Log.i("YinLianPay","PayBill get type "+type);

            if (TextUtils.equals("0",type)){
                tvTitle.setText("支付成功");
                tvPayResult.setText("您的订单支付成功。");
                tvText.setVisibility(View.GONE);
            }else if (TextUtils.equals("1",type)){
                tvTitle.setText("支付失败");
                tvPayResult.setText("您的订单支付失败。");
                tvText.setText("请确认银联支付成功，如有疑问请联系客服。");
            }else if (TextUtils.equals("2",type)){

            }
        }

        findViewById(R.id.back_main_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.lauchSelf(PayBillErrActivity.this);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }
}
