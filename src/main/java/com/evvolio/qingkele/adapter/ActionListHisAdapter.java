/*
 * Binds a caller-supplied list of HisModel records into history rows showing picture, title,
 * price, winner name and award time. The list is held by reference and only read. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag.
 */
package com.evvolio.qingkele.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.HisModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ActionListHisAdapter extends BaseAdapter{

	private List<HisModel> models = new ArrayList<>();
	private Context mContext = null;
	
	public ActionListHisAdapter(Context context,List<HisModel> models){
		this.models = models;
		mContext = context;
	}
	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; ids below are all 0.
		return models.size() == 0 ? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_his, null);

			holder.ivCorner = (ImageView) convertView.findViewById(R.id.iv_al_little_corner);
			holder.ivLittle = (ImageView) convertView.findViewById(R.id.iv_al_little);
			holder.tvDes = (TextView) convertView.findViewById(R.id.tv_al_des);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_al_price);
			holder.tvLuckName = (TextView) convertView.findViewById(R.id.tv_luck_name);
			holder.tvLuckTime = (TextView) convertView.findViewById(R.id.tv_luck_time);
			
			// Visibility is set only once, at inflation; no later code changes it, so reused rows
			// keep the corner hidden and both winner fields shown.
			holder.ivCorner.setVisibility(View.INVISIBLE);
			holder.tvLuckName.setVisibility(View.VISIBLE);
			holder.tvLuckTime.setVisibility(View.VISIBLE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Blanks the reused row first so an unfinished image load or an old text from another
		// record does not linger.
		holder.ivCorner.setImageBitmap(null);
		holder.ivLittle.setImageBitmap(null);
		holder.tvDes.setText("");
		holder.tvPrice.setText("");
		holder.tvLuckName.setText("");
		holder.tvLuckTime.setText("");

		HisModel am = models.get(position);
		
		x.image().bind(holder.ivLittle, am.litpic);
		holder.tvDes.setText(am.title);
		holder.tvPrice.setText("价格: ¥" + am.listprice);
		holder.tvLuckName.setText("中奖者:" + am.username);
		// addtime is shown as stored, with no date formatting.
		holder.tvLuckTime.setText("得奖时间: " + am.addtime);
		
		return convertView;
	}
	
	class ViewHolder{
		// 左部分
		public ImageView ivCorner = null;
		public ImageView ivLittle = null;
		public TextView tvDes = null;
		public TextView tvPrice = null;

		// 右下角
		public TextView tvLuckName = null;
		public TextView tvLuckTime = null;
	}
}
