/*
 * Shows one shared post fetched by its id with NetToolsBbsDt: avatar, up to four photos, author,
 * titles, date, item number, lucky number and reveal time. The fetched BbsdtModel is kept in hms,
 * which both the report button and photo taps read. Photo views start hidden, and loadimg reveals
 * only those with a url; tapping one opens BigImageActivity over the non-empty urls. The report
 * button checks hms.isreport and otherwise asks for confirmation before calling reportEllige.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xszj.mba.imageloader.core.ImageLoader;
import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.dialog.SureAndCancelDialog;
import com.evvolio.qingkele.model.BbsdtModel;
import com.evvolio.qingkele.net.NetToolsBbsDt;
import com.evvolio.qingkele.net.ParseResponseHead;

import java.util.ArrayList;

import org.xutils.x;

public class BbsDetailActivity extends BaseActivity{

    /**
     * Post id from the "bid" extra, used both to fetch the detail and to send a report.
     */
    private String bid = "";
    public ImageView ivAvatar = null;
    public ImageView img1 = null;
    public ImageView img2 = null;
    public ImageView img3 = null;
    public ImageView img4 = null;

    public TextView tvUname = null;
    public TextView tvpublishDate = null;
    public TextView tvBtitle = null;
    public TextView tvEtitle = null;
    public TextView tvGoodnumber = null;
    public TextView tvLuckynumber = null;
    public TextView tvLuckytime = null;
    public TextView tvContent = null;
    /**
     * Null until the fetch succeeds. The report button treats null as not yet reported, and photo
     * taps need it set, which holds because loadimg only runs from displayContent after hms is
     * assigned.
     */
    public BbsdtModel hms = null;


    public static void lauch(Context context , String bid){
        Intent intent = new Intent(context , BbsDetailActivity.class);
        intent.putExtra("bid" , bid);
        context.startActivity(intent);
    }


    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bbsdt);
        bid = getIntent().getStringExtra("bid");
        tvBtitle = (TextView) this.findViewById(R.id.bbs_title);
        ivAvatar = (ImageView) this.findViewById(R.id.bbs_avatar);
        // The default circular avatar stays until displayContent binds the fetched one.
        ivAvatar.setImageBitmap(QKApplication.defalut_circle_avatar);
        img1 = (ImageView) this.findViewById(R.id.bbs_img1);
        img2 = (ImageView) this.findViewById(R.id.bbs_img2);
        img3 = (ImageView) this.findViewById(R.id.bbs_img3);
        img4 = (ImageView) this.findViewById(R.id.bbs_img4);
        tvUname = (TextView) this.findViewById(R.id.bbs_uname);
        tvpublishDate = (TextView) this.findViewById(R.id.bbs_ptime);
        tvEtitle = (TextView) this.findViewById(R.id.bbs_etitle);
        tvGoodnumber = (TextView) this.findViewById(R.id.bbs_goodnumber);
        tvLuckynumber = (TextView) this.findViewById(R.id.bbs_lukynumber);
        tvLuckytime = (TextView) this.findViewById(R.id.bbs_lukytime);
        tvContent = (TextView) this.findViewById(R.id.bbs_content);
        // Hidden at start so a post with fewer than four photos leaves no empty slots; loadimg
        // shows each one that has a url.
        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        img4.setVisibility(View.GONE);
        setBackBtn(R.id.BackButton);
        this.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An isreport of 1 marks a post this user has already reported. Any other value,
                // or no loaded detail yet, opens the confirm dialog instead.
                if(hms!=null && 1==hms.isreport){
                    showToast("您已经举报过了,我们会尽快处理");
                }else {
                    SureAndCancelDialog sur = new SureAndCancelDialog(BbsDetailActivity.this,
                            "举报该晒单", "是否举报该晒单？", new SureAndCancelDialog.ClickWhat() {
                        @Override
                        public void clickOk() {
                            showToast("举报成功");
                            // reportEllige takes only the post id, and no result from it is
                            // handled here.
                            NetToolsBbsDt.reportEllige(bid);
                        }
                        @Override
                        public void clickCancel() {
                        }
                    });
                    sur.show();
                    setDialogSize(sur,0.8f);
                }
            }
        });
        getData();
    }

    private void getData(){
        NetToolsBbsDt.getBbsDtActions(bid, new NetToolsBbsDt.BbsLisener() {
            @Override
            public void onSuccess(BbsdtModel detail) {
                // A null detail leaves the screen as it was set up, with no message; only onFaild
                // shows a toast.
                if(detail!=null){
                    hms = detail;
                    displayContent(hms);
                }
            }
            @Override
            public void onFaild(ParseResponseHead.AccessResult ar) {
                showToast("获取详情失败");
            }
        });
    }

    private void displayContent(BbsdtModel bbsDt){
        // The avatar is bound through xutils with the circular options, while the photos use
        // ImageLoader.
        x.image().bind(ivAvatar, bbsDt.avatar, QKApplication.IO_CIRCLE);
        loadimg(bbsDt.img1 ,  img1, 0);
        loadimg(bbsDt.img2 ,  img2, 1);
        loadimg(bbsDt.img3,   img3, 2);
        loadimg(bbsDt.img4,   img4, 3);
        tvUname.setText(bbsDt.lukyName);
        tvBtitle.setText(bbsDt.btitle);
        tvContent.setText(bbsDt.content);
        tvpublishDate.setText(bbsDt.publishDate);
        tvEtitle.setText(bbsDt.etitle);
        // Only the label prefixes are added here; each value is shown exactly as the model holds
        // it.
        tvGoodnumber.setText("商品期数: " + bbsDt.goodNumber);
        tvLuckytime.setText("揭晓时间: " + bbsDt.luckyTime);
        tvLuckynumber.setText("幸运号码: " + bbsDt.luckyNumber);
    }

    // Shows the image if a url is set; a tap opens all non-empty images in the big image viewer
    private void loadimg(String url , ImageView iv, int index){
        // An empty url leaves the view hidden and without a click listener.
        if(!TextUtils.isEmpty(url)){
            iv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, iv);
            iv.setTag(index);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // The list is rebuilt from hms on each tap, in slot order img1 to img4,
                    // skipping empty urls.
                    ArrayList<String> urls = new ArrayList<String>();
                    if(!TextUtils.isEmpty(hms.img1)){
                        urls.add(hms.img1);
                    }
                    if(!TextUtils.isEmpty(hms.img2)){
                        urls.add(hms.img2);
                    }
                    if(!TextUtils.isEmpty(hms.img3)){
                        urls.add(hms.img3);
                    }
                    if(!TextUtils.isEmpty(hms.img4)){
                        urls.add(hms.img4);
                    }
                    // The viewer opens at the tapped url's place among the non-empty urls.
                    if(urls.size()>0){
                        // Example: with img1 empty and img2 and img3 set, a tap on img3 builds two
                        // urls and opens the viewer at index 1.
                        BigImageActivity.lauchSelft(BbsDetailActivity.this, urls, urls.indexOf(url));
                    }
                }
            });
        }
    }


}
