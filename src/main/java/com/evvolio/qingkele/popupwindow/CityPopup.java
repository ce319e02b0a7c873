/*
 * Shows a dropdown grid of the cities in QKApplication.CITIES under a header line. Tapping a city
 * writes its name to QKApplication.currentCityName and closes the popup. The button closes it
 * without changing anything. Nothing is handed back to the opener directly: AreaPopup reads
 * currentCityName in its dismiss listener to learn the choice.
 */
package com.evvolio.qingkele.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.BussinessCityModel;

public class CityPopup extends BasePopupWindow {
	private GridView lvLoc = null;
	private CityAdapter adapter = null;
	private TextView tvCurrentLoc = null;
	private Button switchLoc = null;
	/**
	 * Header text is shown exactly as passed, including any prefix the caller adds, such as
	 * "自动识别:".
	 */
	private String cityName = "";

	public static CityPopup newInstance(Context context, View parentView,
			String cityName) {
		CityPopup pop = new CityPopup(context, R.layout.poppup_buss_city,
				parentView, cityName);
		return pop;
	}

	public CityPopup(Context context, int layoutId, View parentView,
			String cityName) {
		super(context, layoutId, parentView);
		this.cityName = cityName;
		initView();
	}

	/**
	 * Once the views exist, the header is updated at once as well as stored.
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
		if(tvCurrentLoc != null){
			tvCurrentLoc.setText(cityName);
		}
	}

	@Override
	public void initView() {
		tvCurrentLoc = (TextView) findViewById(R.id.tv_addr);
		switchLoc = (Button) findViewById(R.id.btn_swit_addr);
		tvCurrentLoc.setText(cityName);
		switchLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without touching currentCityName, so the opener's dismiss handler finds
				// the city unchanged.
				dismiss();
			}
		});
		lvLoc = (GridView) findViewById(R.id.gv_addr);
		adapter = new CityAdapter();
		lvLoc.setAdapter(adapter);
		lvLoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.notifyDataSetChanged();
				// The only state this picker changes; the opener matches this name against CITIES.
				QKApplication.currentCityName = ((BussinessCityModel)adapter.getItem(position)).cityName;
				dismiss();
			}
		});
	}

	public class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null city list shows an empty grid rather than failing.
			return QKApplication.CITIES == null ? 0 : QKApplication.CITIES.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null or empty list; otherwise a plain index lookup.
			return QKApplication.CITIES == null || QKApplication.CITIES.size() == 0
					 ? null
					: QKApplication.CITIES.get(position);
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
				convertView = LayoutInflater.from(aContext).inflate(
						R.layout.item_tuijiancp, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.caipinname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The text is cleared first so a recycled cell never keeps an old city name when the
			// list is empty.
			holder.tvTitle.setText("");
			if (QKApplication.CITIES == null
					 || QKApplication.CITIES.size() <= 0)
				return convertView;
			BussinessCityModel gd = QKApplication.CITIES.get(position);
			holder.tvTitle.setText(gd.cityName);
			holder.tvTitle.setSelected(true);
			return convertView;
		}

		class ViewHolder {
			public TextView tvTitle;
		}
	}
}
