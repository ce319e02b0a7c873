// Stand-in for the multi image selector library (me.nereo.multi_image_selector): an activity listing the
// pictures on the device, one ticked row per file, that returns the ticked paths.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the image files under the device's Pictures and DCIM folders, newest first, each row
 * titled with its file name. Tapping a row ticks or unticks it, up to EXTRA_MAX_SELECT_COUNT;
 * "完成" returns the ticked paths, in the order ticked, under EXTRA_RESULT with RESULT_OK. The
 * EXTRA_DEFAULT_LIST paths start ticked (and listed first if not found in those folders). There
 * is no camera entry here, and every pick is a multiple pick (the mode its caller asks for), so
 * EXTRA_SHOW_CAMERA and EXTRA_SELECT_COUNT_MODE change nothing.
 */
public class MultiImageSelectorActivity extends Activity {

	/** boolean: offer taking a photo. */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** int: how many images may be ticked. */
	public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
	/** int: 1 for a multiple pick. */
	public static final String EXTRA_SELECT_COUNT_MODE = "select_count_mode";
	/** ArrayList&lt;String&gt;: the paths ticked before. */
	public static final String EXTRA_DEFAULT_LIST = "default_list";
	/** ArrayList&lt;String&gt; in the result: the ticked paths. */
	public static final String EXTRA_RESULT = "select_result";

	private final List<File> images = new ArrayList<File>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = getIntent().getIntExtra(EXTRA_MAX_SELECT_COUNT, Integer.MAX_VALUE);
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		ArrayList<String> defaults = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_LIST);
		if (defaults != null) {
			for (int i = defaults.size() - 1; i >= 0; i--) {
				File f = new File(defaults.get(i));
				if (!images.contains(f)) {
					images.add(0, f);
				}
			}
			selected.addAll(defaults);
		}

		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckBox row = (CheckBox) convertView;
				if (row == null) {
					row = new CheckBox(MultiImageSelectorActivity.this);
					// the row's tap goes to the list, which enforces the count
					row.setClickable(false);
					row.setFocusable(false);
				}
				File f = images.get(position);
				row.setText(f.getName());
				row.setChecked(selected.contains(f.getPath()));
				return row;
			}
		};
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position).getPath();
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});

		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, selected));
				finish();
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Adds the image files in dir and its subfolders. */
	private void collect(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f);
			} else {
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")
						|| name.endsWith(".bmp") || name.endsWith(".webp")) {
					images.add(f);
				}
			}
		}
	}
}
