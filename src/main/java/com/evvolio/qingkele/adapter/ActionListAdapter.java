/*
 * Binds a caller-supplied list of ActionsModel into rows with an image, a title, participation
 * progress and a button that adds the item to the shopping cart. The list is held by reference,
 * and setModels swaps it and refreshes. The button's click handler casts the adapter's context to
 * MainActivity to update the cart badge, so the adapter must be built with a MainActivity.
 */
package com.evvolio.qingkele.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvolio.qingkele.R;
import com.evvolio.qingkele.StringUtil;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.model.GoodsCarModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ActionListAdapter extends BaseAdapter {

	private List<ActionsModel> models = new ArrayList<>();
	private Context mContext = null;

	public ActionListAdapter(Context context,List<ActionsModel> models) {
		mContext = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
	}
	
	public void setModels(List<ActionsModel> models){
		this.models = models;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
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
					R.layout.item_action_index, null);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_action);
			// Image height is half the screen width minus 24dp. For example, at width 1080 px and
			// a dip2px(24) of 72, the height is 540 − 72 = 468 px. It is set once, when the row is
			// inflated.
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivImage.getLayoutParams();
			params.height = width/2 - StringUtil.dip2px(mContext,24);
			holder.ivImage.setLayoutParams(params);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_action);
			holder.pbProgress = (ProgressBar) convertView.findViewById(R.id.tv_action_progress_bar);
			holder.tvBuyNow = (ImageView) convertView.findViewById(R.id.tv_action_buynow);
			holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_action_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clears values left over from a recycled row before the new model is bound.
		holder.pbProgress.setProgress(0);
		holder.ivImage.setImageBitmap(null);
		holder.tvProgress.setText("");
		holder.tvTitle.setText("");

		ActionsModel am = models.get(position);
		// 跟新进度
		int progress = (int) (am.joinedCount * 100f / (am.limitedJoin * 100f) * 100);
		// The bar uses the raw counts, so it fills in proportion without the percent arithmetic.
		holder.pbProgress.setMax(am.limitedJoin);
		holder.pbProgress.setProgress(am.joinedCount);
		if (100 < progress)
			progress = 100;
		holder.tvProgress.setText(progress + "%");
		holder.tvTitle.setText(am.title);
		
		x.image().bind(holder.ivImage, am.litpic);

		// The model rides on the button's tag, so the click reads whatever row the recycled button
		// currently shows.
		holder.tvBuyNow.setTag(am);
		holder.tvBuyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionsModel am = (ActionsModel) v.getTag();
				GoodsCarModel.inputCar(am);
				Toast.makeText(mContext, "加入购物车成功!", Toast.LENGTH_SHORT).show();
				MainActivity ma = (MainActivity)mContext;
				ma.displayGoodsCarCount();
			}
		});

		return convertView;
	}

	class ViewHolder {
		public ImageView ivImage;
		public TextView tvTitle;
		public ProgressBar pbProgress;
		public ImageView tvBuyNow;
		public TextView tvProgress;
	}

}
