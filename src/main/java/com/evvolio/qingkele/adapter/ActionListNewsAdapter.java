/*
 * Binds a caller-supplied list of ActionsModel into rows with an image, a title and a status area
 * driven by ptye: 3 shows a winner label, 2 runs a live countdown, and 4 shows a revealing label
 * while the result is fetched by eid. The list is held by reference and is modified in place when
 * a result arrives; notifyDataSetChanged then rebinds the rows. Remaining countdown time survives
 * recycling because it is written back to the model tagged on the countdown view.
 */
package com.evvolio.qingkele.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolio.qingkele.R;
import com.evvolio.qingkele.StringUtil;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.CountDownTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class ActionListNewsAdapter extends BaseAdapter {

	private List<ActionsModel> models = new ArrayList<>();
	private Context mContext = null;

	public ActionListNewsAdapter(Context context, List<ActionsModel> models) {
		mContext = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_action_new, null);
			holder.ivAction = (ImageView) convertView.findViewById(R.id.iv_action);
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivAction.getLayoutParams();
			// Image height is a third of the screen width minus 10dp. For example, at 1080 px with
			// dip2px(10) = 30, the height is 360 − 30 = 330 px.
			params.height = width/3 - StringUtil.dip2px(mContext, 10);
			holder.ivAction.setLayoutParams(params);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_action);
			holder.llCountDownContainer = (LinearLayout) convertView.findViewById(R.id.ll_countDownTime);
			holder.cdtvTime = (CountDownTextView) convertView.findViewById(R.id.tv_countDownTime);
			holder.llLuckContainer = (LinearLayout) convertView.findViewById(R.id.ll_lucky);
			holder.tvLuckName = (TextView) convertView.findViewById(R.id.tv_lucky_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ActionsModel am = models.get(position);
		holder.tvLuckName.setText("");
		holder.tvTitle.setText("");

		// Saves the previous model's remaining time before the view is reused, so its countdown
		// resumes rather than restarting.
		Object oldAm = holder.cdtvTime.getTag();
		if (null != oldAm) {
			ActionsModel amOld = (ActionsModel) oldAm;
			amOld.countdownTime = holder.cdtvTime.lessTotal;
		}
		// The tag is cleared and is set again only for state 2, so rows in other states never
		// write a remaining time into a model they do not show.
		holder.cdtvTime.setTag(null);
		holder.cdtvTime.stopRun();

		holder.ivAction.setImageBitmap(null);
		holder.llLuckContainer.setVisibility(View.GONE);
		holder.llCountDownContainer.setVisibility(View.GONE);

		x.image().bind(holder.ivAction, am.litpic);
		holder.tvTitle.setText(am.getTitle());
		// Finished rows reuse the countdown area to show a fixed label instead of a timer.
		if (3 == am.ptye) {
			holder.llLuckContainer.setVisibility(View.GONE);
			holder.llCountDownContainer.setVisibility(View.VISIBLE);
			holder.cdtvTime.setText("中奖");
		} else if (2 == am.ptye) {
			holder.llLuckContainer.setVisibility(View.GONE);
			holder.llCountDownContainer.setVisibility(View.VISIBLE);
			holder.cdtvTime.setTag(am);

			// With no time left, the model is moved to revealing and the list rebinds, so the
			// ptye-4 branch below issues the result request.
			if (0 >= am.countdownTime) {
				am.ptye = 4;
				notifyDataSetChanged();
			} else {
				holder.cdtvTime.setTimes(am.countdownTime);
				holder.cdtvTime.beginRun(new CountDownTextView.TimesUpListener() {
					@Override
					public void onTimesUp(View v) {
						 // Reads the model from the view's tag, which is the one bound when time
						 // ran out.
						 ActionsModel ac = (ActionsModel)v.getTag();
						 ac.ptye = 4;
						 notifyDataSetChanged();
					}
				});
			}
		} else if (4 == am.ptye) {
			holder.llLuckContainer.setVisibility(View.GONE);
			holder.llCountDownContainer.setVisibility(View.VISIBLE);
			holder.cdtvTime.setText("揭晓中");
			// An empty eid skips the request, so such a row stays in the revealing state.
			if (!TextUtils.isEmpty(am.eid)) {
				// The request is sent on every bind of a revealing row, and a failed request is
				// ignored.
				NetTools.getLuckByeid(am.eid, new NetTools.LuckyListener() {
					@Override
					public void onSuccess(ActionsModel ac) {
						if (null == ac)
							return;

						ac.ptye = 3;
						int removeIndex = 0;
						boolean remove = false;
						for (ActionsModel am : models) {
							// TextUtils.equals also matches two null eids, where a plain equals
							// call would throw.
							if (TextUtils.equals(am.eid, ac.eid) && am.cid == ac.cid) {
								remove = true;
								break;
							}
							removeIndex++;
						}
						// Replaces the matching model at its own index so the row keeps its
						// position. If no model matches, the result is appended as a new row.
						if (remove) {
							models.remove(removeIndex);
							if (removeIndex < models.size()) {
								models.add(removeIndex, ac);
							} else {
								if (models.size() == 0)
									models.add(ac);
								else
									models.add(models.size(), ac);
							}
						} else {
							models.add(ac);
						}
						notifyDataSetChanged();
					}

					@Override
					public void onFaild(ParseResponseHead.AccessResult ar) {
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter; it caches the row's views in the
	 * row's tag.
	 */
	public static class ViewHolder {
		public ImageView ivAction;
		public TextView tvTitle;

		public LinearLayout llCountDownContainer;
		public CountDownTextView cdtvTime;

		public LinearLayout llLuckContainer;
		public TextView tvLuckName;
	}
}
