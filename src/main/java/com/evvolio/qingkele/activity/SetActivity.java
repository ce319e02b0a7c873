/*
 * Settings screen with two actions, each wired as a click listener in initOurLayout. Clearing the
 * cache goes through a confirm dialog and then a cache-clearing dialog. Checking for updates sends
 * the installed version code to the server and compares it with the version code the server
 * returns. Only when the server's version is newer is the prompt handed to UpdateUtil's update
 * manager; otherwise a toast is shown.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.UpdateUtil;
import com.evvolio.qingkele.dialog.ClearCacheDialog;
import com.evvolio.qingkele.dialog.SureAndCancelDialog;
import com.evvolio.qingkele.model.UpdateBean;
import com.evvolio.qingkele.net.NetToolsUpdateVersion;
import com.evvolio.qingkele.net.ParseResponseHead;

public class SetActivity extends BaseActivity {

    /**
     * Starts this screen from any Context with an explicit intent that carries no extras.
     */
    public static void lauchSelf(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set);
        setBackBtn(R.id.BackButton);

        findViewById(R.id.clearcache).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only clickOk goes on to clear the cache; clickCancel is left empty, so
                // cancelling just closes the prompt.
                SureAndCancelDialog dlg = new SureAndCancelDialog(SetActivity.this, "清除缓存", "是否清除缓存",
                        new SureAndCancelDialog.ClickWhat() {

                    @Override
                    public void clickOk() {
                        // The completion toast below is shown right after show(), without waiting
                        // for anything from the cache dialog.
                        ClearCacheDialog ccd = new ClearCacheDialog(SetActivity.this, refreshUi);
                        ccd.show();
                        setDialogSize(ccd);
                        showToast("清除完成");
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
                dlg.show();
                // setDialogSize is applied after show(), with a 0.8f factor here and the default
                // form for the cache dialog above.
                setDialogSize(dlg, 0.8f);
            }
        });

        findViewById(R.id.checkupdate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the package lookup throws, pi stays null and no update request is sent at
                // all.
                PackageManager pm = getPackageManager();
                PackageInfo pi = null;
                try {
                    pi = pm.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pi != null) {
                    int mVersionCode = pi.versionCode;
                    // The version code goes to the server as a decimal string.
                    NetToolsUpdateVersion.getUpdateApk(mVersionCode + "", new NetToolsUpdateVersion.UpdateLisener() {

                        @Override
                        public void onFaild(ParseResponseHead.AccessResult ar) {
                            showToast("获取更新数据失败");
                        }

                        @Override
                        public void onSuccess(UpdateBean lkr) {
                            // A null bean gives no feedback. The bean's version is a string parsed
                            // to int, so a non-numeric value throws here. For example, installed 5
                            // and server "7" gives 5 < 7 and opens the update flow, while server
                            // "5" shows the up-to-date toast.
                            if(lkr != null){
                                int version = Integer.parseInt(lkr.getmVersionCode());
                                if (mVersionCode < version) {
                                    UpdateUtil.getUpdateManager().checkAppUpdate(SetActivity.this,lkr);
                                } else {
                                    showToast("已经是最新版本");
                                }
                            }

                        }
                    });
                }
            }

        });
    }
}
