/*
 * Shows a dropdown list of the areas of one business city, with the chosen area drawn in red, and
 * lets the user pick an area or open a nested city picker. Picking an area saves a
 * CurrentCityModel carrying that row index through DataBaseTools and closes the popup. The switch
 * button opens and closes one CityPopup, created on first use and anchored to the same parent
 * view. When that picker closes, this popup reloads its areas for whatever city the picker left in
 * QKApplication.currentCityName. The fields bcm and currenPos are read by the adapter on every
 * redraw, so both must be set before notifyDataSetChanged is called.
 */
package com.evvolio.qingkele.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.db.DataBaseTools;
import com.evvolio.qingkele.model.BussinessCityModel;
import com.evvolio.qingkele.model.CurrentCityModel;

import java.util.Iterator;

public class AreaPopup extends BasePopupWindow {

	private TextView tvCurrentLoc = null;
	private Button switchLoc = null;
	private ListView lvLoc = null;
	/**
	 * City whose areas are listed; the adapter and the header read it directly, so it must be
	 * non-null once initView runs.
	 */
	private BussinessCityModel bcm = null;
	/**
	 * Compared with each row position in getView; a value that matches no row leaves every row
	 * unhighlighted.
	 */
	private int currenPos = 0;// 当前位置
	private AreaAdapter adapter = null;

	public static AreaPopup newInstance(Context context, View parentView,
			BussinessCityModel bcm,int currentPos) {
		// The position is set after construction. Rows are drawn only when the list lays out, so
		// the value still reaches the first draw.
		AreaPopup pop = new AreaPopup(context, R.layout.popup_cities, parentView, bcm);
		pop.setCurrenPos(currentPos);
		return pop;
	}

	public AreaPopup(Context context, int layoutId, View parentView) {
		super(context, layoutId, parentView);
		initView();
	}

	// 赋值
	public AreaPopup(Context context, int layoutId, View parentView,
			BussinessCityModel bcm) {
		super(context, layoutId, parentView);
		// With no city the popup closes itself and initView is skipped, so no views or listeners
		// are bound.
		if (bcm == null) {
			dismiss();
		} else {
			this.bcm = bcm;
			initView();
		}
	}

	public void setCurrenPos(int currenPos) {
		this.currenPos = currenPos;
	}

	public void setBcm(BussinessCityModel bcm) {
		this.bcm = bcm;
	}

	@Override
	public void initView() {
		tvCurrentLoc = (TextView) findViewById(R.id.tv_addr);
		switchLoc = (Button) findViewById(R.id.btn_swit_addr);
		lvLoc = (ListView) findViewById(R.id.list_addr);

		tvCurrentLoc.setText("自动识别:" + bcm.cityName);
		switchLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker and its dismiss listener are created once and reused on later clicks.
				if (cityPopup == null) {
					cityPopup = CityPopup.newInstance(aContext,
							containerView, "自动识别:" + bcm.cityName);
					cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// Runs on every close, including an outside tap or the picker's own
							// button, so the label is reset even when this toggle did not close
							// it.
							switchLoc.setText("切换城市");
							// Runs after any close of the city popup. It only acts when the global
							// city name differs from the shown city. It then swaps in the matching
							// entry from CITIES, resets the selection to the first area (pos 0),
							// saves it and redraws the header and the areas. If no entry matches,
							// nothing changes.
							if (bcm != null
									&& !QKApplication.currentCityName
											.equals(bcm.cityName)) {
								Iterator<BussinessCityModel> iterator = QKApplication.CITIES.iterator();
								while (iterator.hasNext()) {
									BussinessCityModel cc = iterator.next();
									if (cc.cityName
											.equals(QKApplication.currentCityName)) {
										CurrentCityModel ccm = CurrentCityModel.newInstance(cc);
										ccm.pos = 0;
										currenPos = 0;
										bcm = cc;
										tvCurrentLoc.setText("自动识别:" + bcm.cityName);
										DataBaseTools.getSingleTon().saveCurrentCityModel(ccm);
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}
					});
				}
				// The header is refreshed on each click because bcm may have been swapped since
				// the picker was built.
				cityPopup.setCityName("自动识别:" + bcm.cityName);
				// Clicks toggle the picker: while it is open the label reads "关闭" and the next
				// click closes it.
				if (cityPopup.isShowing()) {
					switchLoc.setText("切换城市");
					cityPopup.dismiss();
				} else {
					switchLoc.setText("关闭");
					cityPopup.showAsDown();
				}
			}
		});

		// The adapter is created only after bcm is set, because getCount reads it.
		adapter = new AreaAdapter();
		lvLoc.setAdapter(adapter);
		lvLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the third row stores pos 2: the highlight is redrawn, a model built from
				// bcm is saved with that index, and the popup closes.
				currenPos = position;
				adapter.notifyDataSetChanged();
				CurrentCityModel cm= CurrentCityModel.newInstance(bcm);
				cm.pos = currenPos;
				DataBaseTools.getSingleTon().saveCurrentCityModel(cm);
				dismiss();
			}
		});
	}

	public class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The size is read from bcm on every call, so after bcm is replaced,
			// notifyDataSetChanged lists the new city's areas.
			return bcm.getAreaObjs().size();
		}

		@Override
		public Object getItem(int position) {
			return bcm.getAreaObjs().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(aContext).inflate(R.layout.item_area,
						null);
				holder.btnArea = (TextView) convertView.findViewById(R.id.btn_area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Default colours are set before the check below because a recycled row may still
			// carry the red style of another position.
			holder.btnArea.setBackgroundColor(getColor(aContext, R.color.white));
			holder.btnArea
					.setTextColor(getColor(aContext, R.color.black));
			BussinessCityModel.Area area = bcm.getAreaObjs().get(position);
			if(currenPos == position){
				holder.btnArea.setBackgroundColor(getColor(aContext, R.color.red));
				holder.btnArea
						.setTextColor(getColor(aContext, R.color.white_text_color));
			}
			holder.btnArea.setText(area.aname);

			return convertView;
		}

		class ViewHolder {
			public TextView btnArea = null;
		}
	}

	private CityPopup cityPopup = null;

}
