/*
 * Lets the user write a post with a title, body text and one to four images, and returns it as a
 * MyBbsModel to the caller through setResult. Tapping an image slot either shows that picture
 * full-size or opens the multi-image selector. The selector's result replaces mSelectPath, which
 * is the list every slot reads by index. Data passed in through lauch (goodluckid, etitle,
 * localid) is copied into the returned model unchanged.
 */
package com.evvolio.qingkele.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.MyBbsModel;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.xutils.x;

public class PublishActivity extends BaseActivity implements View.OnClickListener{
    private String goodluckid = "";
    private String etitle = "";

    private EditText etbTitlle = null;
    private EditText etContent = null;
    private ImageView ivImg1 = null;
    private ImageView ivImg2 = null;
    private ImageView ivImg3 = null;
    private ImageView ivImg4 = null;
    private int localid = 0;

    public static final String EXTRADATA = "mybbs";

    /**
     * Started for a result: on a successful publish the caller receives RESULT_OK with the post
     * under the EXTRADATA key, and a back press gives no such result.
     */
    public static void lauch(Activity context,String goodluckid,String etitle,int localid,int requestCode){
       Intent intent = new Intent(context,PublishActivity.class);
        intent.putExtra("goodluckid",goodluckid);
        intent.putExtra("etitle",etitle);
        intent.putExtra("localid",localid);
        context.startActivityForResult(intent, requestCode);
    }

    private Button btnPublish = null;

    /**
     * Paths chosen in the selector, in slot order. Slot i shows entry i, so the list must never be
     * longer than four.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>(4);

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_publish);
        goodluckid = getIntent().getStringExtra("goodluckid");
        etitle = getIntent().getStringExtra("etitle");
        localid = getIntent().getIntExtra("localid",0);
        etbTitlle = (EditText)findViewById(R.id.et_btitle);
        etContent = (EditText) findViewById(R.id.et_content);
        ivImg1 = (ImageView)findViewById(R.id.bbs_img1);
        ivImg2 = (ImageView)findViewById(R.id.bbs_img2);
        ivImg3 = (ImageView)findViewById(R.id.bbs_img3);
        ivImg4 = (ImageView)findViewById(R.id.bbs_img4);

        btnPublish = (Button) findViewById(R.id.btn_publish);
        ivImg1.setOnClickListener(this);
        ivImg2.setOnClickListener(this);
        ivImg3.setOnClickListener(this);
        ivImg4.setOnClickListener(this);
        btnPublish.setOnClickListener(this);

        setBackBtn(R.id.BackButton);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bbs_img1:
                if (0<mSelectPath.size()){
                    ArrayList<String> urls = new ArrayList<String>();
                    String url = mSelectPath.get(0);
                    if (!url.startsWith("file://"))
                        url = "file://"+url;
                    urls.add(url);
                    BigImageActivity.lauchSelft(PublishActivity.this,urls);
                }else
                showSeletor();
                
                break;
            case R.id.bbs_img2:
                if (1<mSelectPath.size()){
                    ArrayList<String> urls = new ArrayList<String>();
                    String url = mSelectPath.get(1);
                    if (!url.startsWith("file://"))
                        url = "file://"+url;
                    urls.add(url);
                    BigImageActivity.lauchSelft(PublishActivity.this,urls);
                }else
                    showSeletor();
                break;
            case R.id.bbs_img3:
                if (2<mSelectPath.size()){
                    ArrayList<String> urls = new ArrayList<String>();
                    String url = mSelectPath.get(2);
                    if (!url.startsWith("file://"))
                        url = "file://"+url;
                    urls.add(url);
                    BigImageActivity.lauchSelft(PublishActivity.this,urls);
                }else
                    showSeletor();
                break;
            case R.id.bbs_img4:
                if (3<mSelectPath.size()){
                    ArrayList<String> urls = new ArrayList<String>();
                    String url = mSelectPath.get(3);
                    if (!url.startsWith("file://"))
                        url = "file://"+url;
                    urls.add(url);
                    BigImageActivity.lauchSelft(PublishActivity.this,urls);
                }else
                    showSeletor();
                break;
            case R.id.btn_publish:
                String bTittle = etbTitlle.getText().toString().trim();
                // The trimmed texts are only used for these checks. The model is built from the
                // untrimmed field text, so leading and trailing spaces are kept in the post.
                if (TextUtils.isEmpty(bTittle)){
                    showToast("标题不能为空!");
                    break;
                }
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    showToast("内容不能为空!");
                    break;
                }

                // Publishing needs at least one chosen image, in addition to a non-empty title and
                // body.
                if (mSelectPath.size()<=0){
                    showToast("至少选择一张图片才能发布");
                    break;
                }

                //add goluckid etbTitlle editTitle
                Intent data = new Intent();
                MyBbsModel mybbs = MyBbsModel.newInstance4Publishing(goodluckid,etbTitlle.getText().toString()
                ,etContent.getText().toString(),mSelectPath,localid,etitle);
                data.putExtra(EXTRADATA,mybbs);
                setResult(RESULT_OK,data);
                finish();
                break;
        }
    }

    private static final int REQUEST_IMAGE = 2;
    private void showSeletor(){
        Intent intent = new Intent(PublishActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 4);
        // 设置模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        if(mSelectPath != null && mSelectPath.size()>0){
            // Passing the current paths preselects them, and the list returned by the selector
            // replaces mSelectPath as a whole.
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取返回的图片列表
        if (requestCode == REQUEST_IMAGE&&resultCode == RESULT_OK) {
            // Each bound image makes the next slot visible so another can be added; the fourth
            // slot has no next one. Slots past a smaller selection are emptied, and hidden past
            // the next free one.
            mSelectPath = data.getStringArrayListExtra("select_result");
            ImageView[] slots = {ivImg1, ivImg2, ivImg3, ivImg4};
            // With 2 images chosen, slot index 2 is cleared but stays visible as the next free
            // slot, and slot index 3 is cleared and hidden. The loop below then binds images 0 and
            // 1 and makes slot index 2 visible.
            for (int i = mSelectPath.size(); i < slots.length; i++) {
                slots[i].setImageDrawable(null);
                if (i > mSelectPath.size()) slots[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < mSelectPath.size();i++){
                switch (i){
                    case 0:
                        x.image().bind(ivImg1,mSelectPath.get(i));
                        ivImg2.setVisibility(View.VISIBLE);
                        continue;
                    case 1:
                        x.image().bind(ivImg2,mSelectPath.get(i));
                        ivImg3.setVisibility(View.VISIBLE);
                        continue;
                    case 2:
                        x.image().bind(ivImg3,mSelectPath.get(i));
                        ivImg4.setVisibility(View.VISIBLE);
                        continue;
                    case 3:
                        x.image().bind(ivImg4,mSelectPath.get(i));
                        break;
                }
            }
        }
    }
}
