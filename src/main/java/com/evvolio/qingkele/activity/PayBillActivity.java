/*
 * Shows the result page after payment, using the order number and amount from the static
 * PayBillModel.paybill and a product title built from the static cart list
 * GoodsCarModel.goodsCarmodels. After building the title it either empties the cart (memory and
 * database) or, for a buy-now purchase, only resets the ActionDetails.buyNow flag. Two buttons
 * leave for the main screen or the lucky-bag screen, and both finish this activity.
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
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.db.PayBillModel;
import com.evvolio.qingkele.model.GoodsCarModel;

public class PayBillActivity extends BaseActivity {
    private TextView tvSubid = null;
    private TextView tvTitle = null;
    private TextView tvPrice = null;

    public static void lauchSelf(Context context) {
        Intent intent = new Intent();
        intent.setClass(context,PayBillActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_bill);
        Intent intent = getIntent();
        // The returned data string is only logged.
        String data = intent.getDataString();
        Log.i("YinLianPay", "return " + data);

        tvSubid = (TextView)findViewById(R.id.subid);
        tvSubid.setText("订单号:"+ PayBillModel.paybill.subid);

        tvPrice = (TextView)findViewById(R.id.price);
        tvPrice.setText("金额:"+PayBillModel.paybill.costPrice);

        tvTitle = (TextView)findViewById(R.id.title);

        if (GoodsCarModel.goodsCarmodels.size() == 1) {
            if (!TextUtils.isEmpty(GoodsCarModel.goodsCarmodels.get(0).title)) {
                tvTitle.setText("商品名称:"+GoodsCarModel.goodsCarmodels.get(0).title);
            }
        } else if (GoodsCarModel.goodsCarmodels.size() > 1) {
            if (!TextUtils.isEmpty(GoodsCarModel.goodsCarmodels.get(0).title)
                    && !TextUtils.isEmpty(GoodsCarModel.goodsCarmodels.get(1).title)) {
                String title = "商品名称:"+GoodsCarModel.goodsCarmodels.get(0).title + GoodsCarModel.goodsCarmodels.get(1).title;
                title = title + "等" + GoodsCarModel.goodsCarmodels.size() + "件商品";

                tvTitle.setText(title);
            }
        }

        // This must run after the title is built, because clearing the cart first would leave
        // nothing to read. Buy-now purchases keep the cart and only reset the flag for the next
        // purchase.
        if (!ActionDetails.buyNow){
            GoodsCarModel.goodsCarmodels.clear();
            DataBaseTools.getSingleTon().deleteGoodsCars();
        }else {
            ActionDetails.buyNow = false;
        }

        findViewById(R.id.back_main_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.lauchSelf(PayBillActivity.this);
                finish();
            }
        });
        findViewById(R.id.goto_my_lucky_bag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckyBagActivity.lauchSelf(PayBillActivity.this,"");
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }
}
