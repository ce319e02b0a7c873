/*
 * Shows and edits the logged-in user's profile, which is held in the shared static
 * MainActivity.user. Name, phone, district, first address and avatar are filled from that object
 * in initOurLayout, and onResume refreshes the address and district after a network fetch. A name
 * change only edits the on-screen text until Save sends it. An avatar change runs camera or album,
 * then crop, then onActivityResult, then disPlayLocal, which shows the cropped file and uploads
 * it. The mUri and avatar fields carry the image path between those asynchronous steps.
 */
package com.evvolio.qingkele.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.droid4you.util.cropimage.CropImage;
import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.GlobalConst;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.SystemUtils;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.dialog.ChangeUnameDialog;
import com.evvolio.qingkele.dialog.PhotoPickerDialog;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.NetToolsUploadImg;
import com.evvolio.qingkele.net.ParseResponseHead;

import java.io.File;
import java.util.ArrayList;

import org.xutils.x;

public class MyInformationActivity extends BaseActivity {
    final String Tag = "myInformation";
    private TextView tvLocation = null;
    private TextView tvUname = null;
    private TextView tvPhone = null;
    private TextView tvAddr = null;

    public static void lauchSelf(Context context) {
        Intent intent = new Intent();
        intent.setClass(context,MyInformationActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request codes that tell camera, album and crop results apart in onActivityResult; each only
     * has to differ from the others.
     */
    private  static final int FROM_CAMERA = 0x3039;
    private static final int FROM_ALBUM = 0xD431;
    private static final int From_Crop_Result_Code_Pictur = 2;
    /**
     * Path of the image being processed: set before the camera starts or after an album copy, then
     * read when the camera result arrives.
     */
    private Uri mUri= null;
    /**
     * Local file path of the cropped image, taken from the crop result and passed to disPlayLocal.
     */
    private String avatar = null;
    private Bitmap bmHeadPortrait = null;//default avatar
    private ImageView HeadPortraitImage = null;
    private Button btSave = null;
    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_information);
        setBackBtn(R.id.BackButton);

        HeadPortraitImage = (ImageView) findViewById(R.id.head_photo);

        tvUname = (TextView)findViewById(R.id.uname);
        tvLocation = (TextView) findViewById(R.id.location_text);
        tvPhone = (TextView)findViewById(R.id.phone);

        btSave = (Button)findViewById(R.id.save);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save sends only the text currently in tvUname, so a rename made through the
                // dialog is not persisted until this button is pressed.
                NetTools.updateUserInfo(tvUname.getText().toString(), new NetTools.updateUserInfoListenner() {
                    @Override
                    public void onSuccess() {
                        showToast("保存成功");
                    }

                    @Override
                    public void onFaild(ParseResponseHead.AccessResult ar) {
                        showToast("保存失败");
                    }
                });
            }
        });

        if (!TextUtils.isEmpty(MainActivity.user.uname)){
            tvUname.setText(MainActivity.user.uname);
        }else {
            Log.i(Tag,"MainActivity.user.uname is null");
        }

        if (!TextUtils.isEmpty(MainActivity.user.mobile)){
            tvPhone.setText(MainActivity.user.mobile);
        }else {
            Log.i(Tag,"MainActivity.user.mobile is null");
        }

        if (!TextUtils.isEmpty(MainActivity.user.location)){
            tvLocation.setText("所在城区:"+MainActivity.user.location);
        }else {
            Log.i(Tag,"(MainActivity.user.location is null");
        }

        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAddrActivity mAddressAty = new MyAddrActivity();
                mAddressAty.lauchSelf(MyInformationActivity.this);
            }
        });

        findViewById(R.id.change_password_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.lauchSelf(MyInformationActivity.this);
            }
        });

        bmHeadPortrait = BitmapFactory.decodeResource(getResources(),
                R.drawable.ui_default_avatar);
        // A stored avatar equal to the literal text "null" is treated like an empty one, so the
        // bundled default bitmap is shown instead of loading that value as a URL.
        if(!TextUtils.isEmpty(MainActivity.user.avatar)&&!MainActivity.user.avatar.toString().equals("null")){
            x.image().bind(HeadPortraitImage,MainActivity.user.avatar);
        }else{
            HeadPortraitImage.setImageBitmap(bmHeadPortrait);
        }

        findViewById(R.id.change_uname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's OK callback only updates the on-screen name, and an empty name
                // leaves the old text in place.
                ChangeUnameDialog dlg = new ChangeUnameDialog(MyInformationActivity.this,
                        new ChangeUnameDialog.ClickWhat() {
                    @Override
                    public void clickOk(String uname) {
                        if (!TextUtils.isEmpty(uname)){
                            tvUname.setText(uname);
                        }else {
                            Log.i(Tag,"uname is null");
                        }
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
                dlg.show();
                setDialogSize(dlg);
            }
        });

        findViewById(R.id.change_head_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the avatar needs a logged-in user, because the upload result is matched
                // against the current user's uid.
                if(MainActivity.user==null||!MainActivity.user.Login)
                    return;
                PhotoPickerDialog pddl = new PhotoPickerDialog(MyInformationActivity.this, new PhotoPickerDialog.PickListener() {
                    @Override
                    public void onPickWhat(int what) {
                        switch (what){
                            case 0:
                                // Picker choice 0 is the camera and 1 is the album. The camera
                                // writes to a timestamped file in the image cache, and that path
                                // is kept in mUri because the FROM_CAMERA branch reads it back
                                // from there.
                                mUri = Uri.fromFile(new File(GlobalConst.PATH_IMG_CACHE+System.currentTimeMillis()+"camera.jpg.img"));
                                SystemUtils.doTakePhotoAction(MyInformationActivity.this,mUri,FROM_CAMERA);
                                break;
                            case 1:
                                SystemUtils.lauchAlbum(MyInformationActivity.this,FROM_ALBUM);
                                break;
                        }
                    }
                });
                pddl.show();
                setDialogSize(pddl);
            }
        });

        tvAddr = (TextView) findViewById(R.id.addr_text2);

        // Only the first parsed address is shown, and only when its value is non-empty; otherwise
        // the layout's text stays.
        if (MainActivity.user.addresses != null) {
            ArrayList<UserInfoModel.Address> address = UserInfoModel.getUserAddressList(MainActivity.user.addresses);
            if (address!=null &&  address.size()>0
                    && !TextUtils.isEmpty(address.get(0).val)){
                tvAddr.setText(address.get(0).val);
            }
        }

        findViewById(R.id.add_change_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAddrActivity mAddressAty = new MyAddrActivity();
                mAddressAty.lauchSelf(MyInformationActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the address and district reflect edits made in
        // MyAddrActivity. A failed fetch leaves the views as they are.
        NetTools.getUserInfo(MainActivity.user, new NetTools.UserInfoListener() {
            @Override
            public void onSuccess(UserInfoModel ui) {
                ArrayList<UserInfoModel.Address> address = UserInfoModel.getUserAddressList(ui.addresses);
                if (address!=null &&  address.size()>0
                        && !TextUtils.isEmpty(address.get(0).val)){
                    tvAddr.setText(address.get(0).val);
                }
                // The district is read from the shared MainActivity.user, not from the fetched ui
                // object.
                if (!TextUtils.isEmpty(MainActivity.user.location)){
                    tvLocation.setText("所在城区:"+MainActivity.user.location);
                }else {
                    Log.i(Tag,"(MainActivity.user.location is null");
                }
            }

            @Override
            public void onFaild(ParseResponseHead.AccessResult ar) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            // The crop box is the screen width capped at 480 px: a 1080 px wide screen gives
            // 480×480, a 320 px one gives 320×320.
            int size = getResources().getDisplayMetrics().widthPixels;
            switch (requestCode){
                case FROM_CAMERA:
                    CropImage.lauchForResult(this, Math.min(480,size),Math.min(480,size),mUri.getPath(),true,From_Crop_Result_Code_Pictur);
                    break;
                case FROM_ALBUM:
                    ContentResolver resolver = getContentResolver();
                    Uri uriginalUri  = data.getData();
                    // The album image is copied to a timestamped cache file, and the crop gets the
                    // copy's path, not the album's. mUri is only updated once the copy finishes.
                    String path = SystemUtils.getImageRealPathFromURI(uriginalUri,resolver);
                    final String temPath = GlobalConst.PATH_IMG_CACHE+System.currentTimeMillis()+".img";
                    SystemUtils.copyFile(path, temPath,new SystemUtils.CopyFileListner() {
                        @Override
                        public void copyFinish(String newPath) {
                            mUri = Uri.fromFile(new File(temPath));
                            CropImage.lauchForResult(MyInformationActivity.this, Math.min(480,size),Math.min(480,size),temPath,true,From_Crop_Result_Code_Pictur);
                        }

                        @Override
                        public void copyError() {
                            showToast("生成临时文件错误,请检查系统空间是否足够");
                        }
                    });
                    break;
                case From_Crop_Result_Code_Pictur:
                    Log.i(Tag,"From_Crop_Result_Code_Pictur");
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                         // The crop activity returns the cropped file path under the "data" extra.
                         // An empty value stops here with a storage-space toast, before anything
                         // is uploaded.
                         avatar = extras.getString("data");
                        if(TextUtils.isEmpty(avatar)){
                            showToast("生成临时文件错误,请检查系统空间是否足够");
                            return;
                        }
                        disPlayLocal();
                    }else {
                        Log.i(Tag,"extras is null");
                    }
                    break;
            }
        }
        // super is called for every result, including cancelled ones and ones that are not
        // RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the cropped file at once and then uploads it. The upload still goes ahead if the file
     * cannot be decoded into a bitmap.
     */
    private void disPlayLocal(){
       if (!TextUtils.isEmpty(avatar)){
           Bitmap bit = BitmapFactory.decodeFile(avatar);
           if (bit!=null){
               Log.i(Tag,"bit avatar"+avatar.toString());
               HeadPortraitImage.setImageBitmap(bit);
           }

           NetToolsUploadImg.uploadImage(avatar, new NetToolsUploadImg.UploadImgListener() {
               @Override
               public void onSuccess(String avatar, String uid) {
                     if (!TextUtils.isEmpty(avatar)&&!TextUtils.isEmpty(uid)&&MainActivity.user!=null){
                         // The new avatar URL is written into the shared user and the local
                         // database only when the server's uid matches the current user's uid, so
                         // a stale reply for another account changes nothing.
                         if (uid.equals(MainActivity.user.uid)){
                             MainActivity.user.avatar = avatar;
                             DataBaseTools.getSingleTon().saveUserInfoById(uid,MainActivity.user);
                         }
                     }
               }

               @Override
               public void onFaild(ParseResponseHead.AccessResult ar) {
                  if (ar!=null){
                      // Shows the server's error text when an AccessResult is present, and a
                      // generic upload-failure message otherwise.
                      showToast(ar.err);
                  }else {
                      showToast("上传失败");
                  }
               }
           });
       }
    }
}
