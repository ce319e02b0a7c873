/*
 * Loads one article by its id through NetToolsArcticle and shows its title and HTML body. The
 * top-bar title comes from the launch extra and keeps the layout's text when that extra is empty.
 * While loading, both text views show a loading message. A null article or a failed request
 * switches them to a failure message, and setFaile makes the body tappable to run loadData again.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.ArticleModel;
import com.evvolio.qingkele.net.NetToolsArcticle;
import com.evvolio.qingkele.net.ParseResponseHead;

public class ArticleActivity extends  BaseActivity {
    private String aid = "";
    private TextView tvSecondTitle = null;
    private TextView tvContent = null;

    /**
     * aid selects the article to fetch; title is only shown in the top bar when it is non-empty.
     */
    public static void lauch(Context context, String aid, String title) {
        Intent intent = new Intent();
        intent.putExtra("aid", aid);
        intent.putExtra("title", title);
        intent.setClass(context, ArticleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_textdetails);
        this.setBackBtn(R.id.BackButton);
        aid = getIntent().getStringExtra("aid");
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            ((TextView)this.findViewById(R.id.tv_title)).setText(title);
        }
        tvSecondTitle = (TextView) this.findViewById(R.id.tvsecond_title);
        tvContent = (TextView) this.findViewById(R.id.tvcontent);
        loadData();
    }
    private void loadData(){
        tvSecondTitle.setText("加载中");
        tvContent.setText("加载中");
        NetToolsArcticle.getContent(aid, new NetToolsArcticle.ArticleLisener() {
            @Override
            public void onSuccess(ArticleModel aticle) {
                if(aticle!=null){
                    tvSecondTitle.setText(aticle.title);
                    // The body is parsed with Html.fromHtml, so its markup is shown as styled text
                    // rather than as raw tags.
                    tvContent.setText(Html.fromHtml(aticle.content));
                }else  {
                    setFaile();
                }
            }

            @Override
            public void onFaild(ParseResponseHead.AccessResult ar) {
                setFaile();
            }
        });
    }

    // Shows the failure text and lets a tap on the content retry loading
    private void setFaile(){
        tvSecondTitle.setText("加载失败");
        tvContent.setText("加载失败,点我重新加载");
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed before reloading, so further taps during the new request
                // start no extra loads; a later failure installs it again.
                tvContent.setOnClickListener(null);
                loadData();
            }
        });
    }
}
