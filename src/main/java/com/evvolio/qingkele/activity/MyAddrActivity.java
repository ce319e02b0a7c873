/*
 * Shows the signed-in user's delivery addresses: the first address returned by the server fills
 * the top text view, and the rest fill a list through the inner adapter. InitView fetches the user
 * info, rebuilds both views from it and stores the raw address data back on MainActivity.user. It
 * runs from initOurLayout and again in onResume, so edits made in AddAddrActivity show when this
 * screen returns. Tapping the top text or a row opens AddAddrActivity in add or change mode.
 * Deleting a row calls the server, drops the row locally, then fetches user info again and reruns
 * InitView.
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
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

import java.util.ArrayList;

/**
 * Screen holding the primary address and the list of other addresses, both filled from the same
 * fetched list.
 */
public class MyAddrActivity extends BaseActivity {

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_addr);
		tvAddr = (TextView) findViewById(R.id.addr);
		listView = (ListView) findViewById(R.id.lo_list);
		adapter = new AddrAdaper(this);
		listView.setAdapter(adapter);
		setBackBtn(R.id.BackButton);
		
		findViewById(R.id.add_addr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddAddrActivity.lauchSelf(MyAddrActivity.this, AddAddrActivity.ADDADDR);
			}
		});
		
		// An empty top text means no address has been loaded, so the tap opens add mode. Otherwise
		// it opens change mode with the id of the first fetched address and the trimmed shown
		// text.
		tvAddr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(tvAddr.getText())) {
					AddAddrActivity.lauchSelf(MyAddrActivity.this, AddAddrActivity.ADDADDR);
				}else{
					AddAddrActivity.lauchSelf(MyAddrActivity.this, AddAddrActivity.CHANGEADDR, address.get(0).id, tvAddr.getText().toString().trim());
				}
			}
		});
		
		InitView();
	}
	
	
	/**
	 * Starts this screen from any Context; no extras are passed.
	 */
	public static void lauchSelf(Context context){
		Intent intent = new Intent();
		intent.setClass(context, MyAddrActivity.class);
		context.startActivity(intent);
	}
	
	final  String Tag = "Addr";

	private TextView tvAddr = null;
	private ListView listView = null;
	private Button btAddAddr = null;

	/**
	 * Full address list from the last successful fetch; index 0 is the one shown in tvAddr.
	 */
	private  ArrayList<UserInfoModel.Address> address = new ArrayList<UserInfoModel.Address>();
	/**
	 * Rows shown by the adapter: the fetched addresses minus every entry whose text equals the
	 * first one's.
	 */
	private  ArrayList<UserInfoModel.Address> listaddress = new ArrayList<UserInfoModel.Address>();
	private AddrAdaper adapter = null;
	
/**
 * Does nothing when MainActivity.user is null. A failed fetch leaves the current views untouched.
 */
private void InitView(){
		
		if (null != MainActivity.user) {
			NetTools.getUserInfo(MainActivity.user, new NetTools.UserInfoListener() {
				@Override
				public void onSuccess(UserInfoModel models) {
					if(UserInfoModel.getUserAddressList(models.addresses)!=null){
						// Replaces the list reference instead of filling it, so listaddress is the
						// only list the adapter reads.
						address = UserInfoModel.getUserAddressList(models.addresses);
						MainActivity.user.addresses = models.addresses;
						for (int i = 0; i < address.size(); i++) {
							Log.i(Tag, "address"+address.get(i).id+" "+address.get(i).val);
						}
						
						if (address != null ) {
							// the first address is shown on top, the list holds the others
							if (address.get(0) != null && !TextUtils.isEmpty(address.get(0).val)) {
								tvAddr.setText(address.get(0).val);
							}
							// With one address or fewer the list below is left empty.
							listaddress.clear();
							if(address.size() > 1){
								listaddress.addAll(address);
								for(int i = 0; i < listaddress.size(); i++){
									if(TextUtils.equals(address.get(0).val, listaddress.get(i).val)){
										// Decrementing i after removal re-checks the element that
										// slid into slot i. For example, [A, B, A] becomes [B]: A
										// at 0 is removed and i returns to 0, B is kept, and the
										// trailing A is removed at index 1.
										listaddress.remove(i--);
									}
								}
							}
							// Needed after listaddress changes so the ListView asks getCount and
							// getView again.
							adapter.notifyDataSetChanged();
							
						}
						
					}
					
					
				}
				
				@Override
				public void onFaild(ParseResponseHead.AccessResult ar) {
					
				}
			});
		}
	}
	
	
	
	@Override
	protected void onResume() {
		// Reloads from the server on every resume, including the first one right after
		// initOurLayout.
		InitView();
		super.onResume();
	}

	/**
	 * Adapter over listaddress; each row has an address text that opens change mode and a delete
	 * control.
	 */
	public class AddrAdaper extends BaseAdapter{
		
		private Context mContext = null;
		class ViewHolder{
			public TextView tvDel = null;
			public TextView tvAddr = null;
		}
		
		public AddrAdaper(Context context){
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// Returns 0 for a null list, so an empty screen shows no rows.
			return listaddress != null ? listaddress.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (listaddress != null && listaddress.size() > 0) {
				if (position < listaddress.size()) {
					return listaddress.get(position);
				}
				
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by the model stored as a view tag.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyAddrActivity.this).inflate(R.layout.item_other_addr, null);
				holder.tvDel = (TextView) convertView.findViewById(R.id.del);
				holder.tvAddr = (TextView) convertView.findViewById(R.id.addr);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are rebuilt on each bind, so a recycled row always acts on the model now
			// at this position.
			final UserInfoModel.Address model = listaddress.get(position);
			holder.tvAddr.setText(model.val);
			holder.tvAddr.setTag(model);
			holder.tvAddr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AddAddrActivity.lauchSelf(MyAddrActivity.this, AddAddrActivity.CHANGEADDR, model.id, model.val);
				}
			});
			holder.tvDel.setTag(model);
			holder.tvDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					NetTools.deleteAddr(model.id, new NetTools.AddrListener() {
						
						@Override
						public void onSuccess(AddrModel models) {
							showToast("删除地址成功");
							// Removes the row at once so it disappears before the follow-up fetch
							// finishes. InitView then rebuilds the list from the server.
							listaddress.remove(model);	
							adapter.notifyDataSetChanged();							
							NetTools.getUserInfo(MainActivity.user, new NetTools.UserInfoListener() {
								
								@Override
								public void onSuccess(UserInfoModel models) {
									// The models from this fetch are not used here. InitView makes
									// its own fetch and rebuilds both views.
									InitView();
								}
								
								@Override
								public void onFaild(ParseResponseHead.AccessResult ar) {
									
								}
							});
						}
						
						@Override
						public void onFaild(ParseResponseHead.AccessResult ar) {
							showToast("删除地址失败");
						}
					});
					
				}
			});
			return convertView;
		}
		
	}
	
}
