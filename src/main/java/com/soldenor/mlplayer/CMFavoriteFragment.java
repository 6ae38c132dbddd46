/*
 * Lists the favorites held by the CMFavorites singleton, opening one on tap or from a long-press
 * menu that can also delete it. If the singleton is empty at start, only the empty layout is shown
 * and no list adapter is set up. Otherwise FavoriteAdapter, built on ItemAdapter, points its
 * mContenthandler at the singleton and registers this fragment as its update listener.
 * OnUpdateDataFinish and onResume redraw the rows, onResume also registers the listener again, and
 * onDestroy clears the singleton's listener. Opening an item goes through the base adapter's
 * SelectItem.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

public class CMFavoriteFragment extends BaseFragment implements IMCommon.IMUpdateDataListener{
    /**
     * Wraps the title in the argument bundle that onActivityCreated reads.
     */
    public static CMFavoriteFragment newInstance(String title) {
        CMFavoriteFragment f = new CMFavoriteFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }
    /**
     * Stays null when there were no favorites at start; onResume and OnUpdateDataFinish test for
     * that before use.
     */
    private FavoriteAdapter mFavoriteAdapter = null;//我们填入的数据适配器
    private ListView mlistView = null;

    //上下文菜单 删除  打开
    private static final int CMD_OPEN = 0x01;
    /**
     * Menu item IDs matched in onContextItemSelected. Every fragment of the activity is offered
     * each context menu pick, so only a pick on a row of this list is handled.
     */
    private static final int CMD_DEL = 0x02;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置标题
        Bundle extras = getArguments();
        if(extras != null) {
            setTitle(extras.getString("title"));
        }
        setLeftBack();
        setRightNaviNone();

        // 没有数据，显示空布局
        CMFavorites fv = CMFavorites.GetInstance();
        // With no favorites the adapter stays null, so onResume skips registering the listener and
        // the page keeps showing the empty layout.
        if(fv.size() <= 0) {
            getEmptyLayout(1).setVisibility(View.VISIBLE);
        }
        else {//否则把数据显示出来
            if(mFavoriteAdapter == null) {
                mFavoriteAdapter = new FavoriteAdapter(getActivity(), "");//本文后面有此适配器的定义，内部类
            }
            mlistView = (ListView) getView().findViewById(R.id.list);//找到listview 控件
            mlistView.setOnItemClickListener(mClicklistener);//对点击的列表项目的处理，长按显示菜单
            // Registration makes a long press open the context menu built in onCreateContextMenu.
            registerForContextMenu(mlistView);
            mlistView.setOnCreateContextMenuListener(this);
            mFavoriteAdapter = new FavoriteAdapter(getActivity(), "");
            mlistView.setAdapter(mFavoriteAdapter);
            // The empty view appears whenever the adapter count reaches zero, for example after
            // the last favorite is deleted.
            mlistView.setEmptyView(getEmptyLayout(1));
            // Binding the data source here also registers this fragment for update callbacks.
            mFavoriteAdapter.LoadData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(mFavoriteAdapter != null) {
            // Registers again on each resume and redraws, so changes made to favorites while
            // paused are shown.
            CMFavorites.GetInstance().SetListener(this);
            mFavoriteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        CMFavorites.GetInstance().SetListener(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(mlistView != null) {
            // Detaching the adapter and dropping the reference lets the destroyed list go; later
            // context picks then fail the parent check.
            mlistView.setAdapter(null);
            mlistView = null;
        }
        super.onDestroyView();
    }
    //长按视图生成上下文菜单
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The two ids added here are the ones compared in onContextItemSelected.
        menu.add(0, CMD_OPEN, 0, R.string.open);
        menu.add(0, CMD_DEL, 0, R.string.delete);
    }


    @Override
    public boolean onContextItemSelected (MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();//内部类
        if (info != null && info.targetView.getParent() == mlistView)
        {
            CMFavorites fv = CMFavorites.GetInstance();//单例取出收藏列表
            if (fv == null) {
                return false;
            }

            // 打开收藏项
            if(item.getItemId() == CMD_OPEN) {
                // Opens the row through the list's adapter, using the position the menu reports.
                mFavoriteAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(info.position));
            }
            else if(item.getItemId() == CMD_DEL) {
                // RemoveItem takes a data index, so header rows are subtracted: with one header,
                // menu position 3 removes favorite 2.
                fv.RemoveItem(info.position - mlistView.getHeaderViewsCount());//移除当前item
                mFavoriteAdapter.notifyDataSetChanged();//数据发生变化，更新显示

            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }
    //当文件的更新完成后，调用此项，更新数据
    @Override
    public void OnUpdateDataFinish(int Result) {
        //视图已销毁时不更新
        if(getView() != null) {
            if(mFavoriteAdapter != null) {
                mFavoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    //收藏列表的适配器
    public class FavoriteAdapter extends ItemAdapter
    {
        public FavoriteAdapter(Context c, String str) {
            super(c, str);

            mInflater = LayoutInflater.from(c);
        }

        public void LoadData() {
            mContenthandler = CMFavorites.GetInstance();
            CMFavorites.GetInstance().SetListener(CMFavoriteFragment.this);
        }
        //必须
        public int getCount()
        {
            // Returns 0 until LoadData has set the data source.
            return mContenthandler == null ? 0 : mContenthandler.size();
        }
        //必须
        public Object getItem(int position)
        {
            // Not null-checked; the list only asks for positions below getCount, which is 0 before
            // LoadData.
            return mContenthandler.get(position);
        }
        //必须
        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;//内部类，存放数据信息

            if(convertView == null)
            {
                // Row views are inflated with no parent and reused through the ViewHolder tag.
                convertView = mInflater.inflate(R.layout.listitem_course_favorite, null);//filltheview
                holder = new ViewHolder();
                //return the view
                holder.titlename = (TextView) convertView.findViewById(R.id.textname);
                holder.textdate = (TextView) convertView.findViewById(R.id.textdate);
                convertView.setTag(holder);//return view with data
            }
            else{
                holder = (ViewHolder)convertView.getTag();//each view has a data set
            }
            //附上具体的内容
            TBrowserItem it = (TBrowserItem) getItem(position);
            holder.titlename.setText( it.GetTitle() );
            holder.textdate.setText( it.GetPubdate() );//内容含时间
            //显示在右端的部分
            if (it.GetModel() == 1){
                holder.textdate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else{
                //格式为item = id title date right的形式，此处是对右端的操作
                holder.textdate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.li_curriculumtag, 0);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView titlename;
            TextView textdate;//显示时间的
        }
    }

    //点击事件，打开所选项
    private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long id) {
            // A plain tap opens the favorite the same way the Open menu entry does.
            mFavoriteAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(position));

        }

    };

}
