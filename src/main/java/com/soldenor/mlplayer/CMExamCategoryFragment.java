/*
 * Shows a pull-to-refresh list of exam categories loaded by a CMExamCategory, and opens an exam
 * center page for a tapped category. The fragment creates the data holder once and registers
 * itself as its update listener. The inner CategoryAdapter serves the XListView as its data
 * source, click handler and refresh listener, and it reads rows straight from cmExamCategory. A
 * pull calls UpdateData. When the load reports back through OnUpdateDataFinish, the fragment stops
 * the refresh animation, redraws the rows and toggles the empty layout. If no session id is
 * stored, it also asks the host activity for a login dialog whose callback can retry the refresh.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMExamCategory;
import com.soldenor.mlplayer.business.CMExamCategoryItem;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;

import me.maxwin.view.XListView;

public class CMExamCategoryFragment extends BaseFragment implements IMCommon.IMUpdateDataListener{

    //fragment的创建方法
    public static CMExamCategoryFragment newInstance(Bundle args) {
        // Callers may put a "title" string in args; onActivityCreated uses it as the page title
        // and falls back to the exam center string without args.
        CMExamCategoryFragment f = new CMExamCategoryFragment();
        f.setArguments(args);
        return f;

    }

    /**
     * Created only when null, so a rebuilt view reuses already loaded categories and skips the
     * initial refresh because the adapter count is above zero.
     */
    private CMExamCategory cmExamCategory = null;
    private CategoryAdapter mCategoryAdapter = null;
    private XListView mlistView = null;//分类列表
    private LinearLayout mImage = null;//空白界面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list_cate, container, false);
    }

    //创建fragment后调用
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments() != null) {
            setTitle((String) getArguments().get("title"));
        }
        else {
            setTitle(getString(R.string.examcenter));
        }
        setRightNaviNone();
        // Hosted in CMMainUI the page has no left button; in any other activity it gets a back
        // button.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }
        mImage = getEmptyLayout(1);
        if(mCategoryAdapter == null) {
            mCategoryAdapter = new CategoryAdapter(getActivity());
        }
        mlistView = (XListView) getView().findViewById(R.id.list);
        // The adapter is passed three times because it implements the data source, item click and
        // pull-refresh interfaces in one object.
        mlistView.setPullLoadEnable(false);//无加载响应
        mlistView.setPullRefreshEnable(true);//可以下拉刷新
        mlistView.setAdapter(mCategoryAdapter);
        mlistView.setXListViewListener(mCategoryAdapter);
        mlistView.setOnItemClickListener(mCategoryAdapter);
        // The listener is set only when the holder is first created, and the fragment instance
        // keeps it, so load callbacks reach this fragment's OnUpdateDataFinish.
        if(cmExamCategory == null) {
            cmExamCategory = new CMExamCategory();
            cmExamCategory.SetListener(this);
        }
        // With no rows yet, the empty layout is hidden and the refresh header is shown after
        // layout, which starts the first load.
        if(mCategoryAdapter.getCount() <= 0) {
            //这里的post方法可以将要执行的代码放到next消息循环的时间中去，因为view初始化的过程是消耗主线程的执行时间，因此可能在view还没初始化完毕的时候执行，就会出现错误
            getView().post(new Runnable(){

                @Override
                public void run() {
                    mImage.setVisibility(View.GONE);
                    if(mlistView != null) {
                        mlistView.showHeadViewForRefresh();
                    }
                }});
        }
        else {
            if(mCategoryAdapter.getCount()==0){
                mImage.setVisibility(View.VISIBLE);//如果数据为空，则显示空界面，否则不显示
            }
        }
    }

    //空白页的刷新操作
    @Override
    protected void emptyRefresh() {
        super.emptyRefresh();
        // The empty page's refresh action reuses the list's refresh header instead of calling the
        // data holder directly.
        mlistView.showHeadViewForRefresh();
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        //如果fragment中view视图被销毁引起的无法被引用时，所有的对view的操作引用都要在此项判断下
        if(getView() != null) {
            // Both list animations are stopped whichever request finished, since the result code
            // does not say whether it was a refresh or a load-more.
            mlistView.stopLoadMore();
            mlistView.stopRefresh();
            mCategoryAdapter.notifyDataSetChanged();//通知界面更改
            if(mCategoryAdapter != null && mCategoryAdapter.getCount() <= 0) {
                mImage.setVisibility(View.VISIBLE);//如果数据为空，则显示空界面，否则不显示
            }
            else {
                mImage.setVisibility(View.GONE);//如果数据为空，则显示空界面，否则不显示
            }
            // The result code goes to the base fragment's showCallbackMsg before the login check,
            // so an error message can show together with the login dialog.
            showCallbackMsg(Result);
            //是否已经登陆
            if (TextUtils.isEmpty(CMSettings.GetInstance().GetSID())) {
                ((BaseActivity) getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
                    //匿名类
                    @Override
                    public void request() {
                        // After a login, the refresh is retried only if the list is still empty,
                        // so loaded rows are not fetched again.
                        if(mlistView != null) {
                            if(mCategoryAdapter.getCount() <= 0) {
                                mlistView.showHeadViewForRefresh();
                            }
                        }
                    }

                    @Override
                    public boolean finishActivity() {
                        // The callback answers true to the activity's finishActivity query.
                        return true;
                    }
                });
                ((BaseActivity)getActivity()).showLoginDialog();//显示登陆对话框
            }
        }
    }
    //内部类适配器
    public  class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

        private Context mContext = null;
        private LayoutInflater mInflater = null;
        public CategoryAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Returns 0 while the holder is missing, so the list draws nothing and getItem is not
            // asked for rows.
            return cmExamCategory == null ? 0 : cmExamCategory.size();
        }

        @Override
        public Object getItem(int position) {
            return cmExamCategory == null ? null : cmExamCategory.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CateHolder cateHolder;
            // Recycled rows keep their CateHolder as tag, so findViewById runs once per inflated
            // row rather than on each bind.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_examcategory, parent, false);
                cateHolder = new CateHolder();
                cateHolder.cateTitle = (TextView) convertView.findViewById(R.id.categoryname);
                convertView.setTag(cateHolder);
            }
            else {
                //直接找出tag进行操作
                cateHolder = (CateHolder) convertView.getTag();
            }
            CMExamCategoryItem item = (CMExamCategoryItem) getItem(position);
            cateHolder.cateTitle.setText(item.GetTitle());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The item is read through the list's own adapter, which is indexed by the same
            // position the click reports.
            CMExamCategoryItem item = (CMExamCategoryItem) mlistView.getAdapter().getItem(position);
            if(item != null) {
                Bundle bundle = new Bundle();
                bundle.putString("title", item.GetTitle());
                // Opens the exam center for this category id, passing -10 and the category title
                // in the bundle as its title.
                BaseFragment fragment = CMExamCenterFragment.newInstance(-10, bundle, item.GetID());
                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);

            }

        }
        //下拉刷新
        @Override
        public void onRefresh() {
            // Reloads the categories; the outcome arrives in OnUpdateDataFinish.
            if(cmExamCategory != null)
                cmExamCategory.UpdateData();
        }
        //加载更多
        @Override
        public void onLoadMore() {
            // Asks the holder for the next page; its result also comes back through
            // OnUpdateDataFinish.
            if(cmExamCategory != null )
                cmExamCategory.RequestMore();
        }
        //列表项的视图缓存
        class CateHolder {
            TextView cateTitle;
        }

        @Override
        public boolean hasMore() {
            // More pages exist only while a holder exists and has not reported its end.
            return (cmExamCategory != null && !cmExamCategory.IsEnd());
        }

    }



}
