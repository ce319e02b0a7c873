/*
 * Binds a list of BbsModel posts into list rows inflated from item_bbs, reusing row views through
 * a ViewHolder stored in each row's tag. For every row, getView first clears all images,
 * visibility and text, then fills in the post's fields and passes each of the four image URLs to
 * loadimg. loadimg shows a non-empty slot and attaches a click handler that opens BigImageActivity
 * with the post's non-empty image URLs. setModels replaces the list and addModels appends to it,
 * and both call notifyDataSetChanged so the list redraws.
 */
package com.evvolio.qingkele.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolio.qingkele.QKApplication;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.activity.BigImageActivity;
import com.evvolio.qingkele.model.BbsModel;
import com.evvolio.qingkele.model.SuperModel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BbsAdapter extends BaseAdapter {

	private List<BbsModel> models = new ArrayList<BbsModel>();

	private Context aConetext = null;

	/**
	 * Keeps the given list reference itself, so a later addModels appends into that same list
	 * object.
	 */
	public BbsAdapter(List<BbsModel> models, Context context) {
		this.models = models;
		this.aConetext = context;
	}

	public void setModels(List<BbsModel> models) {
		this.models = models;
		notifyDataSetChanged();
	}

	public void addModels(List<BbsModel> models) {
		this.models.addAll(models);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		// Guards only the empty-list case; any other position goes straight to models.get.
		return models.size() == 0 ? null : models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups run only when a row is first created; recycled
		// rows fetch the tagged holder instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aConetext).inflate(R.layout.item_bbs, null);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.bbs_avatar);
			holder.img1=(ImageView) convertView.findViewById(R.id.bbs_img1);
			holder.img2=(ImageView) convertView.findViewById(R.id.bbs_img2);
			holder.img3=(ImageView) convertView.findViewById(R.id.bbs_img3);
			holder.img4=(ImageView) convertView.findViewById(R.id.bbs_img4);
			holder.tvUname = (TextView) convertView.findViewById(R.id.bbs_uname);
			holder.tvDate = (TextView) convertView.findViewById(R.id.bbs_ptime);
			holder.tvBtitle = (TextView) convertView.findViewById(R.id.bbs_title);
			holder.tvEtitle = (TextView) convertView.findViewById(R.id.bbs_etitle);
			holder.tvGoodnumber = (TextView) convertView.findViewById(R.id.bbs_goodnumber);
			holder.tvContent = (TextView) convertView.findViewById(R.id.bbs_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row may still show the previous post's avatar, images and text, so everything
		// is reset before binding; otherwise a post with fewer images would show stale ones.
		holder.ivAvatar.setImageBitmap(QKApplication.defalut_circle_avatar);
		holder.img1.setImageBitmap(null);
		holder.img2.setImageBitmap(null);
		holder.img3.setImageBitmap(null);
		holder.img4.setImageBitmap(null);
		
		// INVISIBLE rather than GONE keeps each slot's space in the layout.
		holder.img1.setVisibility(View.INVISIBLE);
		holder.img2.setVisibility(View.INVISIBLE);
		holder.img3.setVisibility(View.INVISIBLE);
		holder.img4.setVisibility(View.INVISIBLE);

		holder.tvUname.setText("");
		holder.tvDate.setText("");
		holder.tvBtitle.setText("");
		holder.tvEtitle.setText("");
		holder.tvGoodnumber.setText("");
		holder.tvContent.setText("");

		BbsModel am = models.get(position);

		// Loads the avatar through xUtils with the shared circle options, replacing the default
		// circle bitmap set above.
		x.image().bind(holder.ivAvatar, am.avatar, QKApplication.IO_CIRCLE);
		// Slot indexes 0 to 3 match img1 to img4 and are stored in the PosModel tag.
		loadimg(am.img1,am,holder.img1,0);
		loadimg(am.img2,am,holder.img2,1);
		loadimg(am.img3,am,holder.img3,2);
		loadimg(am.img4,am,holder.img4,3);
		holder.tvUname.setText(am.uname);
		holder.tvBtitle.setText(am.btitle);
		holder.tvContent.setText(am.content);
		holder.tvDate.setText(am.publishDate);
		holder.tvEtitle.setText(am.etitle);
		holder.tvGoodnumber.setText("商品期数: " + am.goodNumber);

		return convertView;
	}
	
	/** Shows the image at the given slot; a click opens all non-empty images of the post. */
	private void loadimg(String url,BbsModel bbs,ImageView iv,int pos){
		// A null or empty URL leaves the slot as getView reset it, invisible and without an image.
		if(TextUtils.isEmpty(url)){
			return;
		}
		iv.setVisibility(View.VISIBLE);
		x.image().bind(iv, url);
		PosModel pm = new PosModel();
		pm.bbs = bbs;
		pm.pos = pos;
		// The tag carries the post and slot, so the listener reads the post from the clicked view.
		iv.setTag(pm);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PosModel pmd = (PosModel) v.getTag();
				// Example: img1 empty, img2 "a", img3 "b", img4 empty; tapping the img3 slot
				// builds [a, b], and indexOf("b") gives start index 1.
				ArrayList<String> urls=new ArrayList<String>();
				if (!TextUtils.isEmpty(pmd.bbs.img1)) urls.add(pmd.bbs.img1);
				if (!TextUtils.isEmpty(pmd.bbs.img2)) urls.add(pmd.bbs.img2);
				if (!TextUtils.isEmpty(pmd.bbs.img3)) urls.add(pmd.bbs.img3);
				if (!TextUtils.isEmpty(pmd.bbs.img4)) urls.add(pmd.bbs.img4);
				// The viewer gets only non-empty URLs, so it opens at the tapped URL's place among them.
				if (urls.size()>0){
					BigImageActivity.lauchSelft(aConetext, urls, urls.indexOf(url));
				}
			}
		});
	}

	/**
	 * Holds the views found once per inflated row so rebinding skips repeated lookups.
	 */
	class ViewHolder {
		public ImageView ivAvatar = null;
		public ImageView img1 = null;
		public ImageView img2 = null;
		public ImageView img3 = null;
		public ImageView img4 = null;
		public TextView tvUname = null;
		public TextView tvDate = null;
		public TextView tvBtitle = null;
		public TextView tvEtitle = null;
		public TextView tvGoodnumber = null;
		public TextView tvContent = null;
	}
	
	/**
	 * Pairs a post with the slot index of the image view it is tagged on.
	 */
	public class PosModel extends SuperModel{
		private static final long serialVersionUID = 1L;
		public int pos=0;
		public BbsModel bbs = null;
	}
}
