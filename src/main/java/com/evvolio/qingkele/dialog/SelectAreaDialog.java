/*
 * Lists areas parsed from a JSON string given to the constructor and reports the tapped area's aid
 * and aname to the Click listener. onCreate inflates the layout, attaches a new AreaAdapter,
 * appends the parsed models to the areas list and then refreshes the list. The adapter reads from
 * that shared list and recycles row views through a ViewHolder stored in each row's tag. A tap
 * calls the listener and then closes the dialog.
 */
package com.evvolio.qingkele.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseDialog;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.model.AreaModel;

import java.util.ArrayList;

public class SelectAreaDialog extends BaseDialog {
	// 区域列表
	private ArrayList<AreaModel> areas = new ArrayList<AreaModel>();
	private ListView listView = null;
	private AreaAdapter Adapter = null;
	private Context context = null;
	String areaJosn = "";
	private Click listener = null;

	public SelectAreaDialog(Context context, Click listener, String js) {
		super(context);
		this.context = context;
		this.listener = listener;
		areaJosn = js;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_select_city);
		listView = (ListView) findViewById(R.id.lv_will_open);
		listView.setAdapter(Adapter);

		// The adapter is attached before areas is filled, so notifyDataSetChanged below is what
		// makes the parsed rows appear.
		Adapter = new AreaAdapter();
		listView.setAdapter(Adapter);

		areas.addAll(AreaModel.paseArealist(areaJosn));
		Adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// getItemAtPosition goes through the adapter's getItem, which returns null only
				// when the list is empty. Unlike most of these dialogs, listener is used without a
				// null check, so a non-null Click has to be passed in.
				Object obj = parent.getItemAtPosition(pos);
				if (obj != null) {
					AreaModel area = (AreaModel) obj;
					listener.selectArea(area.aid, area.aname);
					dismiss();
				}
			}
		});
	}

	class AreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return areas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list; otherwise the position is used as an index into
			// areas.
			return areas.size() == 0 ? null : areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item clicks are resolved by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_location, null);
				holder.ivSelect = (ImageView) convertView.findViewById(R.id.img_select);
				holder.tvCity = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The text is cleared first so that a recycled row never keeps the previous area's
			// name when this entry is null.
			holder.tvCity.setText("");
			AreaModel area = areas.get(position);
			if (area != null) {
				holder.tvCity.setText(area.aname);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView ivSelect = null;
			public TextView tvCity = null;
		}

	}

	public interface Click {
		public void selectArea(String aid, String aname);
	}
}
