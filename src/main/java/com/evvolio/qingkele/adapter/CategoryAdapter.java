/*
 * Turns each CategoryModel into a recycled cell. getView inflates item_category only when no cell
 * is handed back for reuse and keeps its two views in a ViewHolder tag. It then rebinds the icon
 * and title for the current position.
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
import com.evvolio.qingkele.model.CategoryModel;

import java.util.List;

import org.xutils.x;

/**
 * 首页栏目格子: icon and title. Holds the caller's list itself, so changes to it show after
 * notifyDataSetChanged.
 */
public class CategoryAdapter extends BaseAdapter {

	/**
	 * Must not be null: getCount calls size() on it directly.
	 */
	private List<CategoryModel> models = null;
	private Context mContext = null;

	public CategoryAdapter(Context context, List<CategoryModel> models) {
		mContext = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a row's id changes when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled cell already carries its ViewHolder as its tag, so findViewById runs once per
		// cell.
		if (convertView == null) {
			holder = new ViewHolder();
			// The parent with attachToRoot false applies the layout's params without adding the
			// view to the parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryModel cm = models.get(position);
		// Cleared first so a recycled cell does not keep the previous icon while loading.
		holder.ivIcon.setImageBitmap(null);
		// Loads cm.icon into the view through xUtils' image loader.
		x.image().bind(holder.ivIcon, cm.icon);
		holder.tvTitle.setText(cm.title);
		return convertView;
	}

	class ViewHolder {
		public ImageView ivIcon = null;
		public TextView tvTitle = null;
	}
}
