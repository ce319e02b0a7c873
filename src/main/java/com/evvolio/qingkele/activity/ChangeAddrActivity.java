/*
 * Lists the user's saved addresses except the first one and lets each listed address be deleted on
 * the server. InitView parses the address string held on MainActivity.user into address, then
 * copies it into listaddress, which backs the adapter. It runs from initOurLayout and again on
 * every onResume. A delete removes the row at once, then requests fresh user info and calls
 * InitView again when that succeeds.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.AddrModel;
import com.evvolio.qingkele.model.UserInfoModel;
import com.evvolio.qingkele.model.UserInfoModel.Address;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

import java.util.ArrayList;

public class ChangeAddrActivity extends BaseActivity {

    final String Tag =  "Addr";

    private TextView tvAddr = null;
    private ListView listView = null;
    private Button btAddAddr = null;


    /**
     * Full parsed list. listaddress is the filtered copy the adapter displays.
     */
    private ArrayList<Address> address = new ArrayList<Address>();
    private ArrayList<Address> listaddress = new ArrayList<Address>();

    private AddrAdaper adapter = null;


    public static void lauchSelf(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChangeAddrActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initOurLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_addr);
        tvAddr = (TextView) findViewById(R.id.addr);
        listView = (ListView)findViewById(R.id.lo_list);
        adapter = new AddrAdaper(this);
        listView.setAdapter(adapter);

        setBackBtn(R.id.BackButton);
        InitView();
    }

    private void InitView() {

        // Without an address string, the list keeps whatever it showed before.
        if (MainActivity.user.addresses == null) {
            return;
        }
        Log.i(Tag, MainActivity.user.addresses);
        if (UserInfoModel.getUserAddressList(MainActivity.user.addresses) != null) {
            address = UserInfoModel.getUserAddressList(MainActivity.user.addresses);
            int i = 0;
            for (i = 0; i < address.size(); i++) {
                Log.i(Tag, "address" + address.get(i).id + " " + address.get(i).val);
            }
            // The display list is rebuilt only when there are at least two entries and the first
            // has a non-empty value; with zero or one entry it is left as it was.
            if (address != null && address.size() > 1 && address.get(0) != null && !TextUtils.isEmpty(address.get(0).val)) {
                listaddress.clear();
                listaddress.addAll(address);
                // Removes every entry whose value equals the first one's, including the first
                // itself; i-- rechecks the slot that the shift filled. Values [A,B,A,C] become
                // [B,C].
                for (i=0;i<listaddress.size();i++ ) {
                    if (TextUtils.equals(address.get(0).val,listaddress.get(i).val)){
                        listaddress.remove(i--);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }


    }

    @Override
    protected void onResume() {
        // Rebuilds the list each time the screen returns to the foreground, so changes made
        // elsewhere show up.
        InitView();
        super.onResume();
    }

    public class AddrAdaper extends BaseAdapter {
        private Context mContext = null;



        public AddrAdaper(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return (listaddress != null)? listaddress.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (listaddress != null && listaddress.size() > 0 && position < listaddress.size())? listaddress.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is offered, and the holder saves the
            // findViewById lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ChangeAddrActivity.this).inflate(R.layout.item_other_addr,
                        null);
                holder.tvDel = (TextView) convertView.findViewById(R.id.del);
                holder.tvAddr = (TextView) convertView.findViewById(R.id.addr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Address model = listaddress.get(position);
            holder.tvAddr.setText(model.val);


            holder.tvDel.setTag(model);
            holder.tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The server delete uses the address id, while the row is found again later
                    // through the captured model object.
                    NetTools.deleteAddr(model.id, new NetTools.AddrListener() {
                        @Override
                        public void onFaild(ParseResponseHead.AccessResult ar) {
                            showToast("删除地址失败");
                        }

                        @Override
                        public void onSuccess(AddrModel addrModel) {
                            showToast("删除地址成功");
                            // Removes the row locally before the user info refresh, so the list
                            // updates even if that refresh fails; its onFaild does nothing.
                            listaddress.remove(model);
                            adapter.notifyDataSetChanged();
                            //更新一下用户信息，以界面同步
                            NetTools.getUserInfo(MainActivity.user, new NetTools.UserInfoListener() {

                                @Override
                                public void onSuccess(UserInfoModel userInfo) {
                                    // Rebuilds from MainActivity.user.addresses after the refresh.
                                    InitView();
                                }

                                @Override
                                public void onFaild(ParseResponseHead.AccessResult ar) {

                                }

                            });
                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView tvDel = null;
            public TextView tvAddr = null;
    }
    }
}
