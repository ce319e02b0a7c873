/*
 * Lists the user's own shaidan records in a pull-to-refresh list, loading them page by page, and
 * drives each record through publishing. Every row has one button; oper decides from ispublish and
 * status whether to open PublishActivity, open the detail screen, show a wait toast or retry a
 * failed upload. PublishActivity hands back the filled-in model. publish() then uploads it in the
 * background. The integer local_id links the returned model and each upload callback back to its
 * row in models. All state lives in the models list, the page counter and the adapter, which is
 * notified after every change.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.MyBbsModel;
import com.evvolio.qingkele.net.NetToolsMyBbs;
import com.evvolio.qingkele.net.NetToolsPublishBbs;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Activity whose rows are MyBbsModel records, with the status each one has on screen kept in
 * memory.
 */
public class MyBbsActivity extends BaseActivity{

	/**
	 * Backing list for the adapter; paging appends to it and publish callbacks change its entries
	 * in place.
	 */
	private List<MyBbsModel> models = new ArrayList<MyBbsModel>();
	
	private PullToRefreshView ptr = null;
	private ListView lvContaner = null;
	private MyBbsAdapter adapter = null;
	
	/**
	 * Request code that picks out PublishActivity results in onActivityResult.
	 */
	private static final int REQUEST_PUBLISH = 34692;
	public MyBbsActivity() {
		
	}
	
	public static void lauch(Context ctx)
	{
		Intent it = new Intent(ctx, MyBbsActivity.class);
		ctx.startActivity(it);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mybbs);
		ptr = (PullToRefreshView) findViewById(R.id.ptr);
		lvContaner = (ListView) findViewById(R.id.lv);
		
		adapter = new MyBbsAdapter();
		lvContaner.setAdapter(adapter);
		
		// Pulling down reloads from the first page; pulling up loads the next page.
		ptr.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadData(true);
			}
		});
		
		ptr.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadData(false);
			}
		});
		
		// Puts the view into its header-refresh state; the header listener above is the only path
		// here that calls loadData(true).
		ptr.headerRefreshing();
		
		setBackBtn(R.id.BackButton);
	}
	
	/**
	 * Handles a row button tap. A normal unpublished record gets a new local_id and opens the
	 * publish form. A published record opens its detail. A record still publishing only gets a
	 * toast. A failed record is marked publishing and sent again.
	 */
	private void oper(final MyBbsModel mbb)
	{
		switch (mbb.status) {
		case MyBbsModel.STATUS_NORMAL:
			if(mbb.ispublish == MyBbsModel.PUBLISH_NO)
			{
				// This id is the only key that later matches the form result and the upload
				// callbacks back to this record.
				mbb.local_id = (int) System.currentTimeMillis() / 1000;
				PublishActivity.lauch(this, mbb.goodluckid,mbb.etitle,mbb.local_id,REQUEST_PUBLISH);
			}
			else
			{
				BbsDetailActivity.lauch(this, mbb.bbsid);
			}
			
			break;
		case MyBbsModel.STATUS_PUBLLISHING:
			showToast("正在发送中,请稍后..");
			break;
		case MyBbsModel.STATUS_PUBLISH_FAILED:
			mbb.status = MyBbsModel.STATUS_PUBLLISHING;
			adapter.notifyDataSetChanged();
			publish(mbb);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK)
		{
			// The returned model carries the local_id given in oper, so the loop copies its
			// images, title and content onto the matching row.
			MyBbsModel mbbp = (MyBbsModel) data.getSerializableExtra(PublishActivity.EXTRADATA);
			if(mbbp!=null)
			{
				for(int i=0;i<models.size();i++)
				{
					MyBbsModel bbs = models.get(i);
					if(mbbp.local_id == bbs.local_id)
					{
						bbs.status = MyBbsModel.STATUS_PUBLLISHING;
						bbs.img1 = mbbp.img1;
						bbs.img2 = mbbp.img2;
						bbs.img3 = mbbp.img3;
						bbs.img4 = mbbp.img4;
						bbs.btitle = mbbp.btitle;
						bbs.content = mbbp.content;
						break;
					}
				}
				adapter.notifyDataSetChanged();
				// Uploads the returned object, not the list entry. The callbacks look up the row
				// again by local_id.
				publish(mbbp);
			}
		}
	}
	
	
	/**
	 * Starts the background upload. On success with a model, the matching row gets the server
	 * bbsid and becomes published. A null model, or a failure, marks the matching row as failed so
	 * a tap retries it.
	 */
	private void publish(MyBbsModel mbbp)
	{
		NetToolsPublishBbs.publish(mbbp.img1, mbbp.img2, mbbp.img3, mbbp.img4, mbbp.goodluckid, mbbp.btitle, mbbp.content, mbbp.local_id, new NetToolsPublishBbs.PublishListener() {
			
			@Override
			public void onSuccess(MyBbsModel bbsmodel,int localid) {
				if(bbsmodel!=null)
				{
					// The server model has no local_id of its own, so the callback's id is set on
					// it before the lookup.
					bbsmodel.local_id = localid;
					for(int i=0;i<models.size();i++)
					{
						MyBbsModel bbs = models.get(i);
						if(bbsmodel.local_id == bbs.local_id)
						{
							bbs.status = MyBbsModel.STATUS_NORMAL;
							bbs.bbsid = bbsmodel.bbsid;
							bbs.ispublish = MyBbsModel.PUBLISH_YES;
							break;
						}
					}
				}
				else
				{
					for(int i=0;i<models.size();i++)
					{
						MyBbsModel bbs = models.get(i);
						if(bbs.local_id == localid)
						{
							bbs.status = MyBbsModel.STATUS_PUBLISH_FAILED;
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFaild(ParseResponseHead.AccessResult ar, int localid) {
				for(int i=0;i<models.size();i++)
				{
					MyBbsModel bbs = models.get(i);
					if(bbs.local_id == localid)
					{
						bbs.status = MyBbsModel.STATUS_PUBLISH_FAILED;
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Next page number to request; it is reset to 1 on refresh and advanced only when a page
	 * returns rows.
	 */
	private int page = 1;
	private int pageCount = 20;
	
	private void loadData(final boolean refresh)
	{
		// An empty or null page changes nothing. On refresh the old rows are also kept, because
		// models is cleared only once new rows arrive.
		if(refresh)
		{
			page = 1;
		}
		NetToolsMyBbs.getMyBbsActions(page, pageCount, new NetToolsMyBbs.MyBbsLisener() {
			
			@Override
			public void onSuccess(List<MyBbsModel> hms) {
				if(hms!=null)
				{
					if(hms.size() >0 )
					{
						if(refresh)
						{
							models.clear();
						}
						page++;
						models.addAll(hms);
						adapter.notifyDataSetChanged();
					}
				}
				// Runs on both success and failure so the refresh indicator is always handed back
				// through hideList.
				hideList(ptr);
			}
			
			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
				hideList(ptr);
			}
		});
	}
	
	/**
	 * Adapter over models. Each row shows a picture, title, period number and win time, plus a
	 * status label and an action button.
	 */
	class MyBbsAdapter extends BaseAdapter{

		public MyBbsAdapter() {

		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			if(models.size()==0)
			{
				return null;
			}
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class ViewHolder{
			public Button btnBbsStatus = null;
			public ImageView ivLittle = null;
			public TextView tvEtitle = null;
			public TextView tvGoodNumber = null;
			public TextView tvLuckytime = null;
			public Button btn_puborwatch=null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView== null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyBbsActivity.this).inflate(R.layout.item_mybbs, null);
				holder.btnBbsStatus = (Button) convertView.findViewById(R.id.iv_al_little_corner);
				holder.btn_puborwatch=(Button)convertView.findViewById(R.id.btn_puborwatch);
				
				holder.ivLittle = (ImageView) convertView.findViewById(R.id.iv_al_little);
				holder.tvEtitle = (TextView) convertView.findViewById(R.id.tv_al_des);
				holder.tvGoodNumber = (TextView) convertView.findViewById(R.id.tv_goods_number);
				holder.tvLuckytime = (TextView) convertView.findViewById(R.id.tv_luckytime);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Clears every field first, because a recycled row would otherwise show the previous
			// record's picture and text.
			holder.ivLittle.setImageBitmap(null);
			holder.btnBbsStatus.setText("");
			holder.tvEtitle.setText("");
			holder.tvGoodNumber.setText("");
			holder.tvLuckytime.setText("");
			holder.btn_puborwatch.setText("");
			MyBbsModel am = models.get(position);
			// Loads litpic into the image view with xUtils.
			x.image().bind(holder.ivLittle, am.litpic);
			// Unpublished records show their label by status. Published records always show the
			// view label, whatever their status.
			switch (am.ispublish)
			{
			case MyBbsModel.PUBLISH_NO:
			{
				switch (am.status) 
				{
				case MyBbsModel.STATUS_NORMAL:
					holder.btnBbsStatus.setText("未晒单");
					holder.btn_puborwatch.setText("我要晒单");
					holder.btnBbsStatus.setBackgroundResource(R.drawable.green_small);
					holder.btn_puborwatch.setBackgroundResource(R.drawable.green_large);
					break;
				case MyBbsModel.STATUS_PUBLLISHING:
					holder.btnBbsStatus.setText("晒单中");
					holder.btn_puborwatch.setText("请稍后....");
					holder.btnBbsStatus.setBackgroundResource(R.drawable.green_small);
					holder.btn_puborwatch.setBackgroundResource(R.drawable.green_large);
					break;
				case MyBbsModel.STATUS_PUBLISH_FAILED:
					holder.btnBbsStatus.setText("晒单失败:(");
					holder.btn_puborwatch.setText("点击重发");
					holder.btnBbsStatus.setBackgroundResource(R.drawable.green_small);
					holder.btn_puborwatch.setBackgroundResource(R.drawable.green_large);
					break;
				}
			}
				break;
			case MyBbsModel.PUBLISH_YES:
				holder.btnBbsStatus.setText("已晒单");
				holder.btnBbsStatus.setBackgroundResource(R.drawable.red_small);
				holder.btn_puborwatch.setText("查看晒单");
				holder.btn_puborwatch.setBackgroundResource(R.drawable.red_large);
				break;
			}
			// The model is stored as the button's tag and read back on click, so a recycled button
			// acts on its current record.
			holder.btn_puborwatch.setTag(am);
			holder.btn_puborwatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj=v.getTag();
					if(obj!=null)
					{
						MyBbsModel mbbst = (MyBbsModel) obj;
						oper(mbbst);
					}
				}
			});
			holder.tvEtitle.setText(am.etitle);
			holder.tvGoodNumber.setText("商品期数: " + am.goodNumber);
			holder.tvLuckytime.setText("得奖时间: "+ am.luckyTime);
			
			return convertView;
		}
		
	}

}
