/*
 * Checkout screen that charges the shopping-cart total, GoodsCarModel.costPrice, to account
 * credit, to WeChat Pay, or to a UnionPay web page. Three check boxes act as one radio group: each
 * listener unchecks the other boxes and records payMethod and finalPay, and the balance box will
 * not stay checked when credit falls short. Pressing commit shows a progress dialog, starts a
 * 15-second timer thread, then dispatches on payMethod; each payment callback sets payWaitFlag so
 * the timer knows a reply came. Amounts and balance text are refreshed on create and on every
 * resume. The static payMoney and from fields are written only on the WeChat path.
 */
package com.evvolio.qingkele.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.WxTools;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.dialog.RechargeOrOnlinePayDialog;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.NetToolsPay;
import com.evvolio.qingkele.net.ParseResponseHead;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class CommitBillActivity extends BaseActivity {
    /**
     * Cost reported by the WeChat prepay reply, stored as a string, so 500 becomes "500"; being
     * static, it outlives this activity.
     */
    public static String payMoney = "";

    /**
     * Starts this activity with an explicit intent and no extras, so all order data comes from
     * static fields such as GoodsCarModel.costPrice.
     */
    public static void lauchSelf(Context that){
        Intent it = new Intent();
        it.setClass(that, CommitBillActivity.class);
        that.startActivity(it);
    }
    /**
     * Set to 1 just before WxTools starts a WeChat payment; nothing in this class resets it.
     */
    public static int from = 0;
    final String Tag = "pay";
    private Button btCommit = null;
    private TextView tvPayBill = null;
    private TextView tvTotalPrice = null;
    private CheckBox rbRemainPay = null;
    private TextView tvOnLinePay = null;
    private CheckBox btWeiXinPay = null;
    private CheckBox btVsiaPay = null;
    private TextView tvFinalPrice = null;
    /**
     * Amount shown as still to pay online: 0 after the balance box is checked, and the full cost
     * after it is unchecked.
     */
    private int tempOnlinePay = 0;
    /**
     * Amount sent to WeChat prepay and to the UnionPay URL; it stays 0 until one of the three
     * boxes is checked.
     */
    private int finalPay = 0;
    /**
     * payMethod codes; 2 is not used, and the commit switch handles exactly these three values.
     */
    private final int remainPay = 0;
    private final int weixinPay = 1;
    private final int visaPay = 3;
    private int payMethod = remainPay;
    /**
     * Set true by whichever payment path answers, so the 15-second timer thread does not report a
     * timeout.
     */
    private Boolean payWaitFlag = false;

    @Override
    protected void onResume() {
        super.onResume();
        GetMoneyAndshow();
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commit_bill);
        btCommit = (Button) findViewById(R.id.commit);
        tvPayBill = (TextView) findViewById(R.id.textpaybill);
        tvTotalPrice = (TextView) findViewById(R.id.total_price) ;
        rbRemainPay = (CheckBox)findViewById(R.id.remain_sum);
        tvOnLinePay = (TextView) findViewById(R.id.online_pay);
        btWeiXinPay = (CheckBox)findViewById(R.id.wei_xin_pay);
        btVsiaPay = (CheckBox)findViewById(R.id.visa_pay);
        tvFinalPrice = (TextView) findViewById(R.id.final_price);
        this.setBackBtn(R.id.BackButton);

        Drawable drawableAli = this.getResources().getDrawable(
                R.drawable.alipay);
        Drawable drawableWeiXin = this.getResources().getDrawable(
                R.drawable.wei_xin_pay);
        Drawable drawableVisa = this.getResources().getDrawable(
                R.drawable.visa_pay);

        Drawable drawableWeiXinBt = this.getResources().getDrawable(
                android.R.drawable.btn_radio);
        Drawable drawableAliPayBt = this.getResources().getDrawable(
                android.R.drawable.btn_radio);
        Drawable drawableVisaPayBt = this.getResources().getDrawable(
                android.R.drawable.btn_radio);
        Drawable drawableRemainBt = this.getResources().getDrawable(
                android.R.drawable.btn_radio);

        // setCompoundDrawables uses each drawable's bounds as set, so each icon gets 20x20 dp and
        // each radio marker 20x25 dp before being attached.
        drawableAli.setBounds(0, 0, DensityUtil.dip2px(20),
                DensityUtil.dip2px(20));
        drawableWeiXin.setBounds(0, 0, DensityUtil.dip2px(20),
                DensityUtil.dip2px(20));
        drawableVisa.setBounds(0, 0, DensityUtil.dip2px(20),
                DensityUtil.dip2px(20));
        drawableAliPayBt.setBounds(0, 0, DensityUtil.dip2px(20),
                DensityUtil.dip2px(25));
        drawableRemainBt.setBounds(0, 0, DensityUtil.dip2px(20),
                DensityUtil.dip2px(25));
        drawableWeiXinBt.setBounds(0, 0, DensityUtil.dip2px(20),
                DensityUtil.dip2px(25));
        drawableVisaPayBt.setBounds(0, 0, DensityUtil.dip2px(20),
                DensityUtil.dip2px(25));

        // Payment icon on the left and radio marker on the right; the balance box has only the
        // marker.
        btWeiXinPay.setCompoundDrawables(drawableWeiXin, null, drawableWeiXinBt,
                null);
        btVsiaPay.setCompoundDrawables(drawableVisa, null, drawableVisaPayBt,
                null);
        rbRemainPay.setCompoundDrawables(null, null, drawableRemainBt, null);
        GetMoneyAndshow();


        // Checking the balance box with too little credit, e.g. costPrice 500 and credit 300,
        // shows the recharge dialog and unchecks the box again. That uncheck re-enters this
        // listener through the else branch, so online pay then reads 500积分.
        rbRemainPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if(GoodsCarModel.costPrice > MainActivity.user.credit){
                        RechargeOrOnlinePayDialog dlg = new RechargeOrOnlinePayDialog(CommitBillActivity.this, new RechargeOrOnlinePayDialog.ClickWhat() {
                            @Override
                            public void clickRecharge() {
                                ReChargeActivity.lauchSelf(CommitBillActivity.this);
                            }

                            @Override
                            public void clickOnLinePay() {

                            }
                        });
                        dlg.show();
                        setDialogSize(dlg);
                        rbRemainPay.setChecked(false);
                    }
                    else
                    {

                        // Enough credit: nothing is left for online payment, the whole cost goes
                        // to the balance, and the other two boxes are cleared so only one method
                        // stays selected.
                        tempOnlinePay = 0;
                        tvOnLinePay.setText("" + tempOnlinePay + "积分");
                        finalPay = GoodsCarModel.costPrice;
                        payMethod = remainPay;
                        btWeiXinPay.setChecked(false);
                        btVsiaPay.setChecked(false);
                    }
                }
                else
                {
                    tempOnlinePay = GoodsCarModel.costPrice;
                    tvOnLinePay.setText("" + tempOnlinePay + "积分");
                }
            }
        });

        // WeChat Pay is selectable only when the WeChat app is installed; otherwise the box is
        // unchecked at once and payMethod keeps its previous value.
        btWeiXinPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if (!WxTools.T().getWx().isWXAppInstalled()){
                        showToast("对不起,您还没安装微信,不能使用该功能");
                        btWeiXinPay.setChecked(false);
                    }
                    else
                    {
                        // Unchecking the balance box here runs its listener, which resets
                        // tempOnlinePay to the full cost.
                        rbRemainPay.setChecked(false);
                        btVsiaPay.setChecked(false);
                        payMethod = weixinPay;
                        finalPay = GoodsCarModel.costPrice;
                    }
                }
            }
        });

        // Card payment has no precondition; like the other boxes it clears the rest and charges
        // the full cost.
        btVsiaPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    rbRemainPay.setChecked(false);
                    btWeiXinPay.setChecked(false);
                    payMethod = visaPay;
                    finalPay = GoodsCarModel.costPrice;
                }
            }
        });

        btCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each press so a reply from an earlier attempt cannot suppress this
                // attempt's timeout toast.
                payWaitFlag = false;
                final ProgressDialog proDialog = ProgressDialog.show(CommitBillActivity.this, "",
                        "订单提交中...");

                // After 15 seconds, close the dialog and report a timeout if no payment response arrived
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        try {
                            sleep(1000 * 15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The dialog is dismissed after the wait even when a reply already closed
                        // it; only the toast depends on payWaitFlag.
                        proDialog.dismiss();
                        if (!payWaitFlag){
                            showToast("订单提交超时");
                        }
                    }
                };
                thread.start();

                switch (payMethod) {
                    case remainPay: {
                        // Balance payment passes no amount or order argument from this screen.
                        NetTools.PayBill(new NetTools.PayListener() {
                            @Override
                            public void onSuccess() {
                                Log.i(Tag, "NetTools.PayBill OK");
                                payWaitFlag = true;
                                proDialog.dismiss();
                                PayBillActivity.lauchSelf(CommitBillActivity.this);
                                // Calling super.finish() directly bypasses this class's finish()
                                // override.
                                CommitBillActivity.super.finish();
                            }

                            @Override
                            public void onFaild(ParseResponseHead.AccessResult ar) {
                                payWaitFlag = true;
                                proDialog.dismiss();
                                Log.i(Tag, "NetTools.PayBill err");
                                // With a null result there is no err to show, so only the generic
                                // failure text appears; otherwise the server's err text is
                                // appended.
                                if (ar == null)
                                    showToast("支付失败 ");
                                else
                                    showToast("支付失败: " + ar.err.toString());
                            }
                        });
                    }
                    break;


                    case weixinPay: {
                        final int type = 1;

                        NetToolsPay.getPrepay(type, finalPay, new NetToolsPay.PayLisener() {
                            @Override
                            public void onSuccess(String httpresult, int Cost, int iPayType) {
                                payWaitFlag = true;
                                proDialog.dismiss();
                                payMoney = "" + Cost;
                                Log.i(Tag, "wei xin pay " + payMoney);
                                Log.i(Tag, "http result " + httpresult);
                                // Only replies whose iPayType is 1 start WeChat Pay; any other
                                // type just closes the dialog.
                                if (1 == iPayType) {
                                    final PayReq req = new PayReq();
                                    JSONObject json = null;
                                    JSONObject jroot = null;
                                    try {
                                        // The reply is parsed twice: the root holds "times", while
                                        // appid, mch_id and prepay_id sit in the nested
                                        // "payinfodata" object. A missing key throws
                                        // JSONException, which shows the failure toast.
                                        jroot = new JSONObject(httpresult);
                                        json = new JSONObject(httpresult).optJSONObject("payinfodata");

                                        Log.i(Tag, "wx pay " + json.toString());
                                        from = 1;
                                        WxTools.T().payNow(
                                                req,
                                                json.getString("appid"),
                                                json.getString("mch_id"),
                                                json.getString("prepay_id"),
                                                jroot.getString("times"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showToast("支付失败 ");
                                    }
                                }
                            }
                            @Override
                            public void onFaild(ParseResponseHead.AccessResult ar) {
                                payWaitFlag = true;
                                proDialog.dismiss();
                                if (ar == null)
                                    showToast("支付失败 ");
                                else
                                    showToast("支付失败: " + ar.err.toString());
                            }
                        });



                    }
                    break;

                    case visaPay: {
                        // No network request is made here, so the wait ends at once and the dialog
                        // closes before the browser opens.
                        payWaitFlag = true;
                        proDialog.dismiss();
                        String sUrl = "https://api.shop.example/plug/pay/unionpay/pay.php";
                        UserInfoModel user = DataBaseTools.getSingleTon().getUserInfoCache(UserInfoModel.class);
                        // Without a cached user no URL is built and nothing opens. With uid 42,
                        // finalPay 500 and subid 7, the page loaded is
                        // pay.php?uid=42&cost=500&type=1&sibid=7.
                        if (null != user) {
                            sUrl += "?uid=" + user.uid;
                            sUrl += "&cost=" + finalPay;
                            sUrl += "&type=" + 1;
                            sUrl += "&sibid=" + GoodsCarModel.subid;

                            Log.i("YinLianPay", sUrl);
                            WebBrowserActivity.lauch(CommitBillActivity.this, "银联在线支付", sUrl);
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    private void GetMoneyAndshow() {
        // Starts a balance request whose success only logs MainActivity.user.credit. The labels
        // below are filled right away without waiting for the reply, so they show whatever credit
        // MainActivity.user holds at the moment of the call.
        NetTools.getMoney(new NetTools.MoneyListener() {
            @Override
            public void onSuccess(float money) {
                Log.i("pay", "User have " + MainActivity.user.credit);
            }

            @Override
            public void onFaild(ParseResponseHead.AccessResult ar) {

            }
        });
        tvOnLinePay.setText(""+GoodsCarModel.costPrice+"积分");
        tvTotalPrice.setText(""+GoodsCarModel.costPrice+"积分");
        // Final price shows the same number with a ￥ prefix, so 500 becomes ￥500.
        tvFinalPrice.setText("￥"+GoodsCarModel.costPrice);
        tvTotalPrice.setText(""+GoodsCarModel.costPrice+"积分");
        rbRemainPay.setText("余额支付（余额："+ MainActivity.user.credit +"积分）");
    }

    @Override
    public void finish() {
        // Cleared on every exit but the one after a successful balance payment, where
        // PayBillActivity reads and clears it.
        ActionDetails.buyNow = false;
        super.finish();
    }
}
