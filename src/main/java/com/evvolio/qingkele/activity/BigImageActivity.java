/*
 * Shows a list of image URLs as full-screen pages that can be swiped, opening at a chosen page.
 * Callers start it through one of the two launchers, which put the URL list and optional start
 * index into the intent. onCreate builds one page view per URL before the pager asks for any, and
 * the adapter only attaches and detaches those prebuilt views. An image is loaded only when its
 * page becomes selected: onPageSelected starts the load, and the loader listener posts the bitmap
 * or an error image back through the handler. Tapping the image closes the activity.
 */
package com.evvolio.qingkele.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.xszj.mba.imageloader.core.DisplayImageOptions;
import com.xszj.mba.imageloader.core.ImageLoader;
import com.xszj.mba.imageloader.core.assist.FailReason;
import com.xszj.mba.imageloader.core.assist.ImageLoadingListener;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.view.TouchImageView;

import java.util.ArrayList;

/**
 * 大图Activity;
 */
public class BigImageActivity extends Activity implements ViewPager.OnPageChangeListener{
    
    /**
     * Extra keys, written by the launchers and read in onCreate.
     */
    private static final String URLS = "URLS";
    /**
     * When this extra is absent, onCreate's getInt default of 0 opens the first page.
     */
    private static final String INDEX = "INDEX";
    
    private ViewPager pager = null;
    private BigImageAdapter adapter = null;
    /**
     * Created with the activity on the main thread, so the runnables posted from the loader
     * callbacks touch views on that thread.
     */
    private Handler handler = new Handler();
    private int index = 0;
    
    /**
     * One entry per URL, in the same order as urls, so the adapter and onPageSelected use the same
     * position in both lists.
     */
    private ArrayList<MyViewPage> views = null;
    private ArrayList<String> urls = null;

    /**
     * Sends no INDEX extra, so the viewer opens on page 0.
     */
    public static void lauchSelft(Context context, ArrayList<String> urls){
        Intent bigIntent =  new Intent(context,BigImageActivity.class);
        bigIntent.putStringArrayListExtra(URLS, urls);
        context.startActivity(bigIntent);
    }
    
    /**
     * index must lie in 0..urls.size()-1, because onPageSelected reads views.get(pos) and
     * urls.get(pos) with it.
     */
    public static void lauchSelft(Context context, ArrayList<String> urls,int index){
        Intent bigIntent =  new Intent(context,BigImageActivity.class);
        bigIntent.putStringArrayListExtra(URLS, urls);
        bigIntent.putExtra(INDEX, index);
        context.startActivity(bigIntent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_big_imgviewer);

        Bundle bundel = getIntent().getExtras();
        if (bundel != null) {
            urls = bundel.getStringArrayList(URLS);
            index = bundel.getInt(INDEX,0);
        }

        pager = (ViewPager) findViewById(R.id.imagePager);
        views = new ArrayList<MyViewPage>(urls.size());
        adapter = new BigImageAdapter();
        views = new ArrayList<MyViewPage>();
        // Every page is inflated here, so for 5 URLs, 5 page views exist for the whole life of the
        // activity.
        for (int i = 0; i < urls.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_big_image, null);
            TouchImageView imageView = (TouchImageView) view.findViewById(R.id.bigImage);
            ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.pbloading);
            MyViewPage page = new MyViewPage();
            page.view = view;
            page.image = imageView;
            page.pbLoading = pbLoading;
            views.add(page);
        }

        // The listener is set after the adapter, so setCurrentItem(index) below reaches
        // onPageSelected for a non-zero index.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        
        //停在第0页时不会触发onPageSelected，需直接加载；
        if(index != 0){
        	pager.setCurrentItem(index);
        }else
        	onPageSelected(index);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}

    class BigImageAdapter extends PagerAdapter {
        public BigImageAdapter(){
            
        }
        
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the bitmap drops the image when the pager discards a page; the image comes
            // back only when onPageSelected runs for that position again.
            container.removeView(views.get(position).view);
            views.get(position).image.setImageBitmap(null);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = (ViewPager) container;
            // Detaching first means a view that is still a child is not added a second time, which
            // addView would reject because the view already has a parent.
            pager.removeView(views.get(position).view);
            pager.addView(views.get(position).view);
            return views.get(position).view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so comparing identity is enough.
            return view == object;
        }
    }

    /**
     * Holds the root view, image and spinner of one page, so onPageSelected can reach them by
     * position.
     */
    class MyViewPage {
        public View view;
        public TouchImageView image;
        public ProgressBar pbLoading;
   
    }

	@Override
	public void onPageScrollStateChanged(int pos) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {

        final MyViewPage page = views.get(pos);
        String url = urls.get(pos);
        page.pbLoading.setVisibility(View.VISIBLE);
        // Set again on each selection, which replaces the earlier listener on the same image.
        page.image.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB
        // rather than 4 MB. Loaded images are kept in the memory and disk caches.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheInMemory()
                                    .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成
        ImageLoader.getInstance().displayImage(url, page.image, options, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(ImageView arg0) {

            }
            
            @Override
            public void onLoadingFailed(FailReason arg0, ImageView arg1) {
                // On failure, the page shows the loading_error drawable and hides its spinner.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        page.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_error));;
                        page.pbLoading.setVisibility(View.GONE);
                    }
                }); 
            }
            
            @Override
            public void onLoadingComplete(final Bitmap loadedImage, ImageView arg1) {
                // loadedImage is final so the posted runnable can set it on this page's image.
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        page.image.setImageBitmap(loadedImage);;
                        page.pbLoading.setVisibility(View.GONE);
                    }
                });
            }
            
            @Override
            public void onLoadingCancelled(ImageView arg0) {

            }
        });
	}
}
