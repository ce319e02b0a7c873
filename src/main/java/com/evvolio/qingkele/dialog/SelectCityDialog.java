/*
 * A city picker dialog. onCreate fills a ListView through the inner CityAdapter, which reads the
 * static QKApplication.ADDR_CITIES list on every call and keeps no copy. A row click passes that
 * city's cid, cityName and areas to the ClickWhat listener and then dismisses the dialog.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.GetCityModel;

/**
 * 选择城市: lists QKApplication.ADDR_CITIES and hands back the picked city's id, name and areas.
 */
public class SelectCityDialog extends BaseDialog {
	private ListView listView = null;
	private CityAdapter adapter = null;
	/**
	 * Used only by CityAdapter to inflate rows.
	 */
	private Context context = null;
	private ClickWhat listener = null;

	public SelectCityDialog(Context context, ClickWhat listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_select_city);
		// The list view exists only after setContentView, so the adapter is set up here rather
		// than in the constructor.
		listView = (ListView) findViewById(R.id.lv_will_open);
		adapter = new CityAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// This is CityAdapter.getItem, that is ADDR_CITIES.get(pos); for a null entry
				// nothing happens and the dialog stays open.
				Object obj = parent.getItemAtPosition(pos);
				if (obj != null) {
					GetCityModel city = (GetCityModel) obj;
					if (listener != null) {
						// city.areas is handed on as the areaJson argument.
						listener.selectCity(city.cid, city.cityName, city.areas);
					}
					// Dismisses even when no listener was given.
					dismiss();
				}
			}
		});
	}

	class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return QKApplication.ADDR_CITIES.size();
		}

		@Override
		public Object getItem(int position) {
			return QKApplication.ADDR_CITIES.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				// Inflated with a null parent, so layout_* attributes on item_location's root view
				// are not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_location, null);
				holder.tvCity = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads the shared list again for each row, so it shows the list's current contents.
			holder.tvCity.setText(QKApplication.ADDR_CITIES.get(position).cityName);
			return convertView;
		}

		class ViewHolder {
			public TextView tvCity = null;
		}
	}

	/**
	 * Called from the row click handler, so it runs on the UI thread before the dialog is
	 * dismissed.
	 */
	public interface ClickWhat {
		public void selectCity(String cid, String cityName, String areaJson);
	}
}
