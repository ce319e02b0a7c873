/*
 * Shows a paged, pull-to-refresh list of actions requested with type RIGHT_NOW, where each row
 * counts down to a reveal and then shows the winner. initOurLayout wires the adapter and the pull
 * listeners: a header pull calls loadData(true) to restart at page 1, and a footer pull calls
 * loadData(false) to append the next page. The activity's models list is shared by the adapter,
 * the item click handler and the network callbacks. Rows move through ptye states 2 (counting
 * down), 4 (revealing, which fetches the result by eid) and 3 (opened). Remaining countdown time
 * is written back into the model when a row is recycled or clicked, so it survives scrolling.
 */
package com.evvolio.qingkele.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolio.qingkele.BaseActivity;
import com.evvolio.qingkele.DateFormatUtil;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.ActionType;
import com.evvolio.qingkele.model.ActionsModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;
import com.evvolio.qingkele.view.CountDownTextView;
import com.evvolio.qingkele.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class WillOpenActivity extends BaseActivity{

	/**
	 * Shared backing list: the inner adapter reads it directly, and loadData and the lucky-result
	 * callback change it in place before calling notifyDataSetChanged.
	 */
	private List<ActionsModel> models = new ArrayList<>();
	private PullToRefreshView ptr = null;
	private ListView lvContaner = null;
	private WillOpenAdaper adapter = null;
	/**
	 * Next page to request; it is reset to 1 on refresh and advanced only after a non-empty
	 * response, so after two successful loads it is 3.
	 */
	private int page = 1;
	private int pageCount = 20;

	public static void lauchSelf(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WillOpenActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initOurLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_willopen);

		ptr = (PullToRefreshView) findViewById(R.id.ptr_will_open);
		lvContaner = (ListView) findViewById(R.id.lv_will_open);

		adapter = new WillOpenAdaper(this);
		lvContaner.setAdapter(adapter);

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
		ptr.headerRefreshing();

		setBackBtn(R.id.BackButton);
		
		lvContaner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int pos, long id) {
				// The row's tag is the ViewHolder set in getView; copying the live lessTotal into
				// the model makes the details screen start from the current remaining time instead
				// of the value first loaded.
				ActionsModel am = models.get(pos);
				Object obj = convertView.getTag();
				if (null != obj) {
					ViewHolder holder = (ViewHolder) obj;

					am.countdownTime = holder.cdTvCountDown.lessTotal;
				}
				ActionDetails.lauchSelf(WillOpenActivity.this, am);
			}
		});
	}

	/**
	 * A refresh resets page to 1, and clears models only once new data arrives. A null or empty
	 * result leaves models and page unchanged, so the next footer pull asks for the same page
	 * again. Success and failure both pass ptr to hideList.
	 */
	private void loadData(final boolean refresh) {
		if (refresh)
			page = 1;
		NetTools.getActions(ActionType.RIGHT_NOW, page, pageCount, new NetTools.ActionsListener() {

			@Override
			public void onSuccess(List<ActionsModel> ads) {
				if (null != ads && ads.size() > 0) {
					// Clearing inside the callback, and only for non-empty data, keeps the old
					// rows visible when a refresh fails or returns nothing.
					if (refresh)
						models.clear();
					page++;
					models.addAll(ads);
					adapter.notifyDataSetChanged();
				}

				hideList(ptr);
			}

			@Override
			public void onFaild(ParseResponseHead.AccessResult ar) {
				hideList(ptr);
			}
		});
	}

	/**
	 * Caches one row's views: the left part holds the picture and price, and the right part holds
	 * either the countdown block or the opened winner block.
	 */
	class ViewHolder {
		// 左部分
		public ImageView ivCorner = null;
		public ImageView ivLittle = null;
		public TextView tvDes = null;
		public TextView tvPrice = null;

		// 右边
		// 还没开奖
		public CountDownTextView cdTvCountDown = null;
		public RelativeLayout rllCountDown = null;

		// 已开奖
		public RelativeLayout rllOpened = null;
		public TextView tvLuckName = null;
		public TextView tvLuckCount = null;
		public TextView tvLuckTime = null;
		public ImageView ivLuckAvatar = null;
	}

	public class WillOpenAdaper extends BaseAdapter {

		private Context mContext = null;

		public WillOpenAdaper(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list; any other out-of-range position throws from
			// List.get.
			return models.size() == 0 ? null : models.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_will_open, null);

				holder.ivCorner = (ImageView) convertView.findViewById(R.id.iv_al_little_corner);
				holder.ivLittle = (ImageView) convertView.findViewById(R.id.iv_al_little);
				holder.tvDes = (TextView) convertView.findViewById(R.id.tv_al_des);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_al_price);

				holder.cdTvCountDown = (CountDownTextView) convertView.findViewById(R.id.tv_countDownTime);
                holder.rllCountDown = (RelativeLayout) convertView.findViewById(R.id.ll_right_bottom_end_countdown);
                
				holder.rllOpened = (RelativeLayout) convertView.findViewById(R.id.ll_right_bottom_end);
				holder.tvLuckName = (TextView) convertView.findViewById(R.id.tv_luck_name);
				holder.tvLuckCount = (TextView) convertView.findViewById(R.id.tv_luck_count);
				holder.tvLuckTime = (TextView) convertView.findViewById(R.id.tv_luck_time);
				holder.ivLuckAvatar = (ImageView) convertView.findViewById(R.id.iv_right_bottom_end);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still show another model's data, so every field is blanked and
			// both right-hand blocks are hidden before binding.
			holder.ivCorner.setImageBitmap(null);
			holder.ivLittle.setImageBitmap(null);
			holder.tvDes.setText("");
			holder.tvPrice.setText("");

			holder.rllCountDown.setVisibility(View.GONE);
			holder.rllOpened.setVisibility(View.GONE);
			holder.tvLuckName.setText("");
			holder.tvLuckCount.setText("");
			holder.tvLuckTime.setText("");
			holder.ivLuckAvatar.setImageBitmap(null);

			final ActionsModel am = models.get(position);
			// The countdown view's tag is the model it showed last; saving its lessTotal back lets
			// that model resume from the same remaining time when it is bound again.
			Object oldAm = holder.cdTvCountDown.getTag();
			if(null != oldAm){
				ActionsModel amOld = (ActionsModel)oldAm;
				amOld.countdownTime = holder.cdTvCountDown.lessTotal;
			}
			
			// Stops the previous model's timer so its tick and times-up callback no longer act on
			// this reused view.
			holder.cdTvCountDown.stopRun();
			x.image().bind(holder.ivLittle, am.litpic);
			holder.tvDes.setText(am.getTitle());
			holder.tvPrice.setText("价格: ¥" + am.listprice);

			// Winner name and avatar are set only when at least one lucky name exists; otherwise
			// they stay blank from the reset above.
			if (null != am.luckNames && am.luckNames.size() > 0) {
				holder.tvLuckName.setText("中奖者:" + am.luckNames.get(0).name);
				x.image().bind(holder.ivLuckAvatar,
						am.luckNames.get(0).luckAvatar);
			}
			holder.tvLuckCount.setText("本期得奖人数:" + am.luckyCount);
			holder.tvLuckTime.setText(DateFormatUtil.getDisplayTime(am.luckyTime));
			
			// onTimesUp reads the model back from this tag, so it must be set before beginRun.
			holder.cdTvCountDown.setTag(am);
			if (null != am) {

				// A revealing row requests the result by eid on every bind. The result is marked 3
				// and replaces the model with the same eid and cid at the same index, or is
				// appended if none matches. Example: for [A,B,C] with B matched at index 1,
				// removing B gives [A,C], and since 1 < 2 the result is inserted at 1, giving
				// [A,B',C]. If C at index 2 matches, the size after removal is 2, so the result is
				// added at the end.
				if (4 == am.ptye) {
                    holder.rllCountDown.setVisibility(View.VISIBLE);
                    holder.cdTvCountDown.setText("揭晓中");
					NetTools.getLuckByeid(am.eid,
                            new NetTools.LuckyListener() {
                                @Override
                                public void onSuccess(ActionsModel ac) {
                                    if (null == ac)
                                        return;
                    
                                    	ac.ptye = 3;
                                    	int removeIndex = 0;
                                    	boolean remove = false;
                                    	for(ActionsModel am:models){
                                    		if(am.eid.equals(ac.eid) && am.cid == ac.cid){
                                    			remove = true;
                                    			break;
                                    		}
                    						removeIndex++;
                                    	}
                                    	if(remove)
                                    	{
                                    		models.remove(removeIndex);
                                    		if(removeIndex < models.size()){
                                    			models.add(removeIndex, ac);
                                    		}else{
                                    			if(models.size() == 0)
                                    				models.add(ac);
                                    			else
                                    				models.add(models.size(), ac);
                                    		}
                                    	}else{
                                    		models.add(ac);
                                    	}
                                    	
                                    	adapter.notifyDataSetChanged();
                                }

                                // Failures are ignored, so the row stays in state 4 and asks again
                                // on its next bind.
                                @Override
                                public void onFaild(ParseResponseHead.AccessResult ar) {
                                    
                                }
                            });
				}
				else if (3 == am.ptye) {
					holder.rllOpened.setVisibility(View.VISIBLE);
					
					if(!TextUtils.isEmpty(am.corIcon))
						x.image().bind(holder.ivCorner, am.corIcon);
				} else if (2 == am.ptye) {

					holder.rllCountDown.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(am.corIcon))
						x.image().bind(holder.ivCorner, am.corIcon);
					// An expired or zero countdown switches the model to revealing and rebinds, so
					// the ptye-4 branch starts the result request. The check uses the
					// countdownTime field, while the timer itself is set from getCountdownTime().
					if (0 >= am.countdownTime) {
						am.ptye = 4;
						holder.cdTvCountDown.setText("揭晓中");
						notifyDataSetChanged();
					} else {
						holder.cdTvCountDown.setTimes(am.getCountdownTime());
						holder.cdTvCountDown.beginRun(new CountDownTextView.TimesUpListener() {
							@Override
							public void onTimesUp(View v) {
								// Uses the model tagged on the view rather than the captured one,
								// so the state change hits whichever model the view was bound to
								// when time ran out.
								ActionsModel ac = (ActionsModel)v.getTag();
								ac.ptye = 4;
								notifyDataSetChanged();
							}
						});
					}
				}
			}
			return convertView;
		}
	}
}
