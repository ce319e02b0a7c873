/*
 * Form for adding a new address or editing an existing one, chosen by the "model" extra compared
 * against ADDADDR and CHANGEADDR. On open it preselects a hard-coded default city from
 * QKApplication.ADDR_CITIES and a default district parsed from that city's area JSON. The city and
 * district dialogs then overwrite the shared fields cid, m_areaJson and areaId. Save checks city,
 * district and address text, then calls NetTools.addAddr or NetTools.changeAddr and closes the
 * screen on success.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.dialog.SelectAreaDialog;
import com.evvolio.qingkele.dialog.SelectCityDialog;
import com.evvolio.qingkele.model.AddrModel;
import com.evvolio.qingkele.model.AreaModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

import java.util.List;

public class AddAddrActivity extends BaseActivity{
    /**
     * Mode values carried in the "model" extra; the title, the prefilled text and which save
     * request runs all compare against these two.
     */
    static String ADDADDR = "a";
    static String CHANGEADDR = "b";
    private TextView tvCity = null;
    private TextView tvArea = null;
    private EditText EtAddr = null;
    private TextView tvTitle = null;

    /**
     * City id, that city's area JSON and the district id are shared by the preselection, both
     * dialogs and save: the district dialog needs m_areaJson, and save needs cid and areaId to be
     * non-empty.
     */
    private String cid = "";
    private String cityName = "";
    private String m_areaJson= "";
    private String addrId  = "";
    private String areaId  = "";
    private String areaName  = "";
    /**
     * Stays empty if the launch action is not "model"; save then passes its checks but sends
     * neither request.
     */
    private String model  = "";

    public static void lauchSelf(Context context , String model){
        Intent intent = new Intent();
        intent.setAction("model");
        intent.putExtra("model" , model);
        intent.setClass(context , AddAddrActivity.class);
        context.startActivity(intent);
    }

    /**
     * Edit-mode launcher: addrId names the address to change, and addr prefills the text field.
     */
    public static void lauchSelf(Context context , String model,String addrId,String addr){
        Intent intent = new Intent();
        intent.setAction("model");
        intent.putExtra("model" , model);
        intent.putExtra("addrId" , addrId);
        intent.putExtra("addr" , addr);
        intent.setClass(context , AddAddrActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_addr);
        tvCity = (TextView) this.findViewById(R.id.city);
        tvArea = (TextView) this.findViewById(R.id.area);
        EtAddr = (EditText) this.findViewById(R.id.add_addr);
        tvTitle = (TextView) this.findViewById(R.id.title);
        setBackBtn(R.id.BackButton);
        // Both launchers set the action to "model", so this branch runs for any launch made
        // through them.
        if("model".equals(getIntent().getAction())){
            model = getIntent().getStringExtra("model");
            if(TextUtils.equals(model,ADDADDR)){
               tvTitle.setText("添加地址");
            }else  if(TextUtils.equals(model,CHANGEADDR)){
               tvTitle.setText("修改地址");
               addrId = getIntent().getStringExtra("addrId");
               String addr = getIntent().getStringExtra("addr");
               EtAddr.setText(addr);
            }
        }
        // Preselect the default city and its default district
        for(int i=0;i<QKApplication.ADDR_CITIES.size();i++){
            // Cities match by exact name. If none matches, cid and m_areaJson stay empty and the
            // user must pick a city before a district can be chosen.
            if(TextUtils.equals("南宁市" , QKApplication.ADDR_CITIES.get(i).cityName)){
                tvCity.setText(QKApplication.ADDR_CITIES.get(i).cityName);
                cid = QKApplication.ADDR_CITIES.get(i).cid;
                cityName = QKApplication.ADDR_CITIES.get(i).cityName;
                m_areaJson = QKApplication.ADDR_CITIES.get(i).areas;
                List<AreaModel> areas = AreaModel.paseArealist(m_areaJson);
                // The loop does not stop at a match, so if several districts share the default
                // name the last one wins. If none matches, areaId stays empty and save asks for a
                // district.
                for(int j=0;j<areas.size();j++){
                    if(TextUtils.equals("市辖区" , areas.get(j).aname)){
                        areaId = areas.get(j).aid;
                        areaName = areas.get(j).aname;
                        tvArea.setText(areaName);
                    }
                }

            }
        }
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCityDialog dlgSelectCity = new SelectCityDialog(AddAddrActivity.this, new SelectCityDialog.ClickWhat() {
                    @Override
                    public void selectCity(String city, String cityName, String areaJson) {
                        tvCity.setText(cityName);
                        AddAddrActivity.this.cid = city;
                        m_areaJson = areaJson;
                        areaId = "";
                        tvArea.setText("");
                    }
                });
                dlgSelectCity.show();
            }
        });
        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district dialog is built from m_areaJson, so it cannot open until some city
                // has set it.
                if(TextUtils.isEmpty(m_areaJson)){
                    showToast("请先选择城市");
                    return;
                }
                SelectAreaDialog dlgSelectArea = new SelectAreaDialog(AddAddrActivity.this, new SelectAreaDialog.Click() {
                    @Override
                    public void selectArea(String area, String areaName) {
                        tvArea.setText(areaName);
                        AddAddrActivity.this.areaId = area;
                    }
                } , m_areaJson );
                dlgSelectArea.show();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order city, district, address, and only the first missing one
                // is reported. The address is trimmed, so whitespace-only input counts as empty.
                if(TextUtils.isEmpty(cid)){
                    showToast("请选择城市");
                    return;
                }if(TextUtils.isEmpty(areaId)){
                    showToast("请选择城区");
                    return;
                }if(TextUtils.isEmpty(EtAddr.getText().toString().trim())){
                    showToast("请输入地址");
                    return;
                }
                if(TextUtils.equals(model ,ADDADDR)){
                    // The trimmed text is sent. Success closes the screen; on failure the screen
                    // stays open and adds the server's err text when ar is not null.
                    NetTools.addAddr(EtAddr.getText().toString().trim(), cid, areaId, new NetTools.AddrListener() {
                        @Override
                        public void onSuccess(AddrModel addrModel) {
                            showToast("添加地址成功");
                            AddAddrActivity.this.finish();
                        }
                        @Override
                        public void onFaild(ParseResponseHead.AccessResult ar) {
                            if (ar != null) {
                                showToast("添加地址失败:" + ar.err);
                            } else {
                                showToast("添加地址失败");
                            }
                        }
                    });

                }else  if(TextUtils.equals(model ,CHANGEADDR)){
                    // Edit mode sends the addrId received from the launcher, together with the
                    // currently selected city, district and text.
                    NetTools.changeAddr(addrId,EtAddr.getText().toString().trim(), cid, areaId, new NetTools.AddrListener() {
                        @Override
                        public void onSuccess(AddrModel addrModel) {
                            showToast("修改地址成功");
                            AddAddrActivity.this.finish();
                        }
                        @Override
                        public void onFaild(ParseResponseHead.AccessResult ar) {
                            if (ar != null) {
                                showToast("修改地址失败:" + ar.err);
                            } else {
                                showToast("修改地址失败");
                            }
                        }
                    });

                }
            }
        });
    }
}
