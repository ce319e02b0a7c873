/*
 * Shopping cart tab whose rows and totals all come from the static GoodsCarModel.goodsCarmodels
 * list. The inner adapter keeps no list of its own, and every change (quantity steps, typed
 * counts, deletion, removal after a commit reply) goes through its notifyDataSetChanged(tvTotal,
 * tvTotalCount, tvTotalPrice) overload. That overload rewrites the three total views before
 * redrawing the rows. Committing needs a non-empty cart and a logged-in MainActivity.user. The
 * server reply then opens the bill page, strips items whose count came back as 0, or reports
 * partial counts.
 */
package com.evvolio.qingkele.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.qingkele.BaseFragment;
import com.evvolio.qingkele.R;
import com.evvolio.qingkele.activity.ActionDetails;
import com.evvolio.qingkele.activity.CommitBillActivity;
import com.evvolio.qingkele.activity.MainActivity;
import com.evvolio.qingkele.dialog.SureAndCancelDialog;
import com.evvolio.qingkele.model.GoodsCarModel;
import com.evvolio.qingkele.net.NetTools;
import com.evvolio.qingkele.net.ParseResponseHead;

import java.util.ArrayList;

import org.xutils.x;

public class GoodsCarFragment extends BaseFragment implements View.OnClickListener {
    final String Tag="GoodsCar";
    private ListView lvContaner=null;

    private GoodsCarAdaper adapter=null;

    private int page=1;
    private int pageCount=20;
    private Button btCommit=null;
    /**
     * These three views are found in onCreateView before the adapter exists, and they are passed
     * to every adapter refresh so the totals text follows each change.
     */
    private TextView tvTotal =null;
    private TextView tvTotalCount=null;
    private TextView tvTotalPrice=null;

    /** The cart is a tab of MainActivity, which opens on it. */
    public static void lauchSelf(Context context) {
        MainActivity.lauchSelfAndJumpToGoodCar(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_news,container,false);
        lvContaner=(ListView)view.findViewById(R.id.lv_will_open);
        btCommit = (Button)view.findViewById(R.id.commit);
        tvTotal = (TextView)view.findViewById(R.id.total);
        tvTotalCount = (TextView)view.findViewById(R.id.total_count);
        tvTotalPrice = (TextView)view.findViewById(R.id.total_price);

        btCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(Tag,"on Commit Button");
                // With an empty cart the click does nothing and shows no message.
                if(GoodsCarModel.goodsCarmodels.size()!=0){
                    // Login state is read from the static MainActivity.user; when it is null or
                    // not logged in, the user is sent to the login fragment instead of committing.
                    if(MainActivity.user!=null&&MainActivity.user.Login){
                        NetTools.CommitBill(new NetTools.CommitBillListener(){

                            @Override
                            public void onSuccess(ParseResponseHead.AccessResult ret,ArrayList<GoodsCarModel.ErrorEid> list) {
                                // Code 0 goes straight to the bill page. Any code other than 0 or
                                // 1 produces no action.
                                if(ret.code==0){
                                    Log.i(Tag,"CommitBill sucee");
                                    CommitBillActivity.lauchSelf(getActivity());
                                    Log.i(Tag,"subid "+ GoodsCarModel.subid);//调试log
                                    Log.i(Tag,"costPrice "+GoodsCarModel.costPrice);//调试log
                                }else if(ret.code==1){
                                    // Each entry pairs an eid with a count. A first pass removes
                                    // cart items whose count is 0 and, if any were removed, toasts
                                    // their titles and returns before the second pass. Example:
                                    // with list [{A,0},{B,2}] and cart [A,B], A is removed, the
                                    // toast reads "titleA,…", and B's count is never reported.
                                    if(list!=null){
                                        String tempTitle="";
                                        boolean timeOutFlag=false;
                                        boolean remainFlag=false;
                                        for(int i=0;i<list.size();i++){
                                            if(list.get(i).count==0){
                                                for(int j=0;j<GoodsCarModel.goodsCarmodels.size();j++)
                                                {
                                                    if(TextUtils.equals(list.get(i).eid,GoodsCarModel.goodsCarmodels.get(j).eid)){
                                                        tempTitle+=GoodsCarModel.goodsCarmodels.get(j).title+",";
                                                        GoodsCarModel.goodsCarmodels.remove(j);
                                                        // The list and totals are refreshed right after each
                                                        // removal, so the screen matches the shortened cart.
                                                        adapter.notifyDataSetChanged(tvTotal,tvTotalCount,tvTotalPrice);
                                                        timeOutFlag=true;

                                                    }
                                                }
                                            }
                                        }
                                        if(timeOutFlag)
                                        {
                                            showToast(tempTitle+"已过期，已从购物车中移除");
                                            return;
                                        }


                                        // This pass runs only when no zero-count item was found in
                                        // the cart. It appends "title…N…" for every list entry
                                        // that matches a cart item, with no separator between
                                        // entries.
                                        for(int i=0;i<list.size();i++){
                                            for(int j=0;j<GoodsCarModel.goodsCarmodels.size();j++)
                                            {
                                                if(TextUtils.equals(list.get(i).eid,GoodsCarModel.goodsCarmodels.get(j).eid)){
                                                    tempTitle+=GoodsCarModel.goodsCarmodels.get(j).title+"仅抢得"+list.get(i).count+"件";
                                                    remainFlag=true;
                                                }
                                            }
                                        }

                                        // Partial results still lead to the bill page after the
                                        // toast. If no list entry matched a cart item, nothing is
                                        // shown and no page opens.
                                        if(remainFlag){
                                            showToast(tempTitle);
                                            CommitBillActivity.lauchSelf(getActivity());
                                        }
                                    }else{
                                        // With no list, the server's err text is shown when
                                        // present, otherwise a generic submit-error message.
                                        if(!TextUtils.isEmpty(ret.err)){
                                            showToast(ret.err);
                                        }else{
                                            showToast("订单提交错误");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFaild(ParseResponseHead.AccessResult ar) {
                                Log.e(Tag, "CommitBill faile");
                                if(ar!=null){
                                    Log.e(Tag,"subid err: "+ ar.toString());
                                    // Only code -4 with a non-empty err redirects to login.
                                    // getActivity() is checked because the callback may arrive
                                    // after the fragment has left its activity.
                                    if(ar.code==-4&&!ar.err.equals("")){
                                        MainActivity ma = (MainActivity)getActivity();
                                        if(ma != null) ma.showLoginFragment();
                                        else Log.i(Tag,"get getActivity is null");
                                    }
                                }else{
                                    Log.e(Tag,"ar is null");
                                }
                            }
                        });
                    }else{
                        Log.i(Tag,"goto Login fragment");
                        MainActivity ma = (MainActivity)getActivity();
                        ma.showLoginFragment();
                    }

                }
            }
        });

        // The adapter is created after the total views are found, and the refresh below fills the
        // totals even for an empty cart.
        adapter=new GoodsCarAdaper(getActivity());

        lvContaner.setAdapter(adapter);

        adapter.notifyDataSetChanged(tvTotal,tvTotalCount,tvTotalPrice);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    protected void loadData(final boolean refresh) {



    }

    @Override
    public void onResume() {

        // Because the cart lives in a static list, rows and totals are recomputed each time the
        // fragment resumes.
        adapter.notifyDataSetChanged(tvTotal,tvTotalCount,tvTotalPrice);
        super.onResume();
    }

    @Override
    public void clearAllDatas() {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Count, items and rows are read live from GoodsCarModel.goodsCarmodels, so any code that
     * changes that list must call the three-view notifyDataSetChanged to keep rows and totals in
     * step.
     */
    public class GoodsCarAdaper extends BaseAdapter{
        private Context mContext=null;
        public GoodsCarAdaper(Context context){
            mContext=context;
        }
        @Override
        public int getCount(){
            return GoodsCarModel.goodsCarmodels.size();
        }

        @Override
        public Object getItem(int position){
            // Returns null on an empty cart; otherwise the list's own bounds apply to position.
            return GoodsCarModel.goodsCarmodels.size()==0?null:GoodsCarModel.goodsCarmodels.get(position);
        }

        @Override
        public long getItemId(int position){
            // Every row reports id 0.
            return 0;
        }
        /**
         * Both price texts use getCarTotal(), while the item count is the number of cart entries,
         * not the sum of quantities. Example: two entries with submitcount 3 each show "共2件商品".
         */
        public void showTotal(View total,View totalCount,View totalPrice){
            TextView tvTotal=(TextView)total;
            TextView tvTotalPrice=(TextView)totalPrice;
            TextView tvTotalCount=(TextView)totalCount;

            // ".00" is a literal suffix: when getCarTotal() gives 35, this shows ￥35.00.
            tvTotal.setText("￥"+GoodsCarModel.getCarTotal()+".00");
            tvTotalCount.setText("共"+GoodsCarModel.goodsCarmodels.size()+"件商品");
            tvTotalPrice.setText("合计"+ GoodsCarModel.getCarTotal()+"元(积分)");
        }

        /**
         * Updates the totals and then does the standard redraw. Calling the plain
         * notifyDataSetChanged() would redraw the rows but leave the totals stale.
         */
        public void notifyDataSetChanged(View total,View totalCount,View totalPrice){
            showTotal(total, totalCount, totalPrice);
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: views are looked up only when a row is first inflated and are
            // then reused through the ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop_cart, null);
                holder.ivDetailPicture=(ImageView)convertView.findViewById(R.id.details_picture);
                holder.btDelbotton=(Button)convertView.findViewById(R.id.delete_botton);
                holder.tvTitleView=(TextView)convertView.findViewById(R.id.title);
                holder.tvRemainNum=(TextView)convertView.findViewById(R.id.remain_num);
                holder.btSub=(ImageView)convertView.findViewById(R.id.subbotton);
                holder.tvSubmitCount=(EditText)convertView.findViewById(R.id.submit_count);
                holder.btAdd=(ImageView)convertView.findViewById(R.id.add_botton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodsCarModel model=GoodsCarModel.goodsCarmodels.get(position);
            // Each control carries the row's model as its tag, and the listeners read it back from
            // the clicked view, so they act on whatever model the recycled row currently shows.
            holder.ivDetailPicture.setTag(model);
            holder.ivDetailPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsCarModel temp=(GoodsCarModel)view.getTag();
                    ActionDetails.lauchSelf(getActivity(),temp.eid);
                }
            });
            holder.btDelbotton.setTag(model);
            holder.btDelbotton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SureAndCancelDialog dlg=new SureAndCancelDialog(getActivity(), "删除商品", "是否删除商品？", new SureAndCancelDialog.ClickWhat() {
                        @Override
                        public void clickOk() {
                            GoodsCarModel temp=(GoodsCarModel)view.getTag();
                            // After removing the item, both the cart totals and MainActivity's
                            // cart badge are refreshed.
                            GoodsCarModel.delet(temp);
                            adapter.notifyDataSetChanged(tvTotal,tvTotalCount,tvTotalPrice);
                            MainActivity ma = (MainActivity)getActivity();
                            ma.displayGoodsCarCount();
                            showToast("删除成功");
                        }

                        @Override
                        public void clickCancel() {

                        }
                    });
                    dlg.show();
                    // The dialog is resized to 0.8 after show().
                    setDialogSize(dlg,0.8f);
                }
            });

            holder.tvSubmitCount.setTag(model);
            holder.tvSubmitCount.setSelection(holder.tvSubmitCount.getText().toString().length());
            // On each edit: empty text sets submitcount to 0 without recomputing totals. A value
            // at or below remain is stored. A larger value shows a toast and keeps the previous
            // count. Example: remain 5, current 3, typing 7 leaves 3. In both non-empty cases the
            // totals text is recomputed.
            class myTextWatcher implements TextWatcher{
                private View view;
                myTextWatcher(View v){
                    view=v;
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    EditText tvCount=(EditText)view;

                    GoodsCarModel temp=(GoodsCarModel)view.getTag();
                    if(TextUtils.isEmpty(tvCount.getText().toString()))
                    {
                        temp.submitcount=0;
                    }else{
                        if(Integer.parseInt(tvCount.getText().toString())<=temp.remain){
                            temp.submitcount=Integer.parseInt(tvCount.getText().toString());
                        }else{
                            showToast("已无商品剩余");
                        }
                        showTotal(tvTotal,tvTotalCount,tvTotalPrice);
                    }
                }
            }
            // The watcher reads the model from the EditText's tag when text changes, not from this
            // call's model variable.
            holder.tvSubmitCount.addTextChangedListener(new myTextWatcher(holder.tvSubmitCount));
            holder.btSub.setTag(model);
            holder.btSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsCarModel temp=(GoodsCarModel)view.getTag();
                    // The minus button never takes the count below 0, and it refreshes the rows
                    // and totals even when nothing changed.
                    if(temp.submitcount>0){
                        --temp.submitcount;
                    }
                    adapter.notifyDataSetChanged(tvTotal,tvTotalCount,tvTotalPrice);
                }
            });
            holder.btAdd.setTag(model);
            holder.btAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsCarModel temp=(GoodsCarModel)view.getTag();
                    // The plus button stops at remain. Example: with remain 3 and submitcount 3,
                    // it shows the no-stock toast instead of incrementing.
                    if(temp.submitcount<temp.remain){
                        temp.submitcount++;
                        adapter.notifyDataSetChanged(tvTotal,tvTotalCount,tvTotalPrice);
                    }else{
                        showToast("已无商品剩余");
                    }
                }
            });
            if (!TextUtils.isEmpty(model.litpic)) {
                x.image().bind(holder.ivDetailPicture, model.litpic);
            }
            holder.tvTitleView.setText(model.title);
            // The shown remainder subtracts the user's own pick. Example: total 10, remain 4,
            // submitcount 1 shows "10个名额/剩余3个".
            int tempRemain=model.remain-model.submitcount;
            holder.tvRemainNum.setText(model.total+"个名额/剩余"+tempRemain+"个");
            // Setting the text fires the watchers added above, which parse the same value back
            // into submitcount and rewrite the totals.
            holder.tvSubmitCount.setText(""+model.submitcount);
            return convertView;
        }

        /**
         * Holds the seven row views found once per inflated row, so rebinding a recycled row needs
         * no further lookups.
         */
        class ViewHolder {
            public ImageView ivDetailPicture=null;
            public Button btDelbotton=null;
            public TextView tvTitleView=null;
            public TextView tvRemainNum=null;
            public ImageView btSub=null;
            public EditText tvSubmitCount=null;
            public ImageView btAdd=null;
        }
    }
}
