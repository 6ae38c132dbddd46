/*
 * Home screen: a pull-to-refresh list with no rows of its own, whose single header holds an image
 * carousel and a grid of shortcut buttons. `GridAdapter` is the central piece: it owns the
 * `CMHome` request, feeds the grid, and receives refresh, data-finish and pager callbacks.
 * `onActivityCreated` inflates the header, hands it to the adapter, finds the guide category and
 * calls `loadData`. A pull on the list calls `onRefresh`, which runs `RequestHome`.
 * `OnUpdateDataFinish` then redraws the grid and rebuilds the carousel from the head items. Grid
 * badges come from the shared `CMNewPublish` counters, and grid clicks replace the detail area
 * with the matching screen.
 */
package com.soldenor.mlplayer;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMHome;
import com.soldenor.mlplayer.business.CMNewPublish;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TNewPublishItem;
import com.soldenor.mlplayer.ui.GridViewNoScroll;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class CMHomeFragment extends BaseFragment
{
    /**
     * Type values put into the bundle for the score screen (slot 3) and the certificate query
     * screen (slot 5).
     */
    private final String    SCORE_TYPE = "score";
    private final String    CERTIFICATE_TYPE = "certificate";
	private XListView mlistView = null;
    private GridAdapter mAdapter = null;
    
    private String    mID = new String();
    private GridViewNoScroll mGridView = null;
    private CMHome mHome = null;
    /**
     * Top category and child position found by `getChildIndex` and passed to the guide screen from
     * grid slot 0; both are -1 until a match is found.
     */
    private int   guideIndex = -1;
    private int   childIndex = -1;
    
    /**
     * Top-category position taken from the arguments; it only chooses the screen title.
     */
    int index = 0;

    public static CMHomeFragment newInstance(int index)
    {
        CMHomeFragment f = new CMHomeFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }
    
    /**
     * Stores type, ID and mode 0 as well, but `onCreate` reads only `index` from the arguments.
     */
    public static CMHomeFragment newInstance(String sType,String sID,int index)
    {
        CMHomeFragment f = new CMHomeFragment();
        Bundle bd = new Bundle();
        bd.putString("type",sType);
        bd.putString("id", sID);
        bd.putInt("mode",0);
        bd.putInt("index", index);
        f.setArguments(bd);
        
        return f;
    }
    
    /**
     * Same arguments as the three-argument form, except that mode is stored as 1.
     */
    public static CMHomeFragment newInstance(String sType,String sID,int index,int mode)
    {
        CMHomeFragment f = new CMHomeFragment();
        Bundle bd = new Bundle();
        bd.putString("type",sType);
        bd.putString("id", sID);
        bd.putInt("mode",1);
        bd.putInt("index", index);
        f.setArguments(bd);
        
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Bundle bd = getArguments();
        
        // Without arguments, `index` stays 0.
        if (bd != null)
        {
            index = bd.getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.home, container, false);
    }
    
    @Override
    public void onDestroyView()
    {
        if (mHome != null)
        {
            // Stops any running home request before the views it updates are released.
            mHome.Cancel();
        }
        
        if (mlistView != null)
        {
            // Detaching the adapters lets the list and grid drop their references; the adapter
            // itself is kept and reused if the view is created again.
            mlistView.setAdapter(null);
            mlistView = null;
        }
        if(mGridView != null) {
        	mGridView.setAdapter(null);
        	mGridView = null;
        }
        // Clears the adapter's references to the header views that are going away.
        mAdapter.SetHeadView(null);
        super.onDestroyView();
    }

    public void onResume()
    {
        super.onResume();

        if (mAdapter != null)
        {
            // Redraws the grid on return so the badge counts are current.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        CMCategory pCat = CMCategory.GetInstance();
        CMCategoryItem mItem = pCat.GetTopItem(index);
        // `GetTopItem` can give null for this index; the screen then falls back to the plain home
        // title.
        if (mItem == null)
        {
        	setTitle(R.string.home);
        }
        else
        {
        	setTitle(mItem.GetTitle());
        }
        mlistView = (XListView) getView().findViewById(R.id.list);
        	// Inflated with the list as parent, for layout parameters only, and added below with
        	// `addHeaderView`.
        	View mHead = LayoutInflater.from(getActivity()).inflate(
        			R.layout.list_header_browser, mlistView, false);
        	mGridView = (GridViewNoScroll) mHead.findViewById(R.id.home_grid);
        	mGridView.setVisibility(View.VISIBLE);
        	// Reusing the existing adapter keeps its `CMHome` results and carousel page when the
        	// view is recreated.
        	if(mAdapter == null) {
        	    mAdapter = new GridAdapter();
        	}
        	mGridView.setAdapter(mAdapter);
        	// Pull-to-refresh is on and load-more is off, matching `hasMore` returning false.
        	mlistView.setPullRefreshEnable(true);
        	mlistView.setPullLoadEnable(false);
        	mlistView.setHeaderDividersEnabled(false);
        	mlistView.setFooterDividersEnabled(false);
        	mlistView.addHeaderView(mHead);
        	mAdapter.SetHeadView(mHead);
        	// The list gets no row adapter; everything it shows lives in the header.
        	mlistView.setAdapter(null);
        	mlistView.setXListViewListener(mAdapter);
        	// Shows the carousel only if `mHome` already holds at least two head items; otherwise
        	// the header stays hidden.
        	mAdapter.UpdateHeadView();
		getChildIndex();
		loadData();
    }
    
    public void showNewPublish() {
    	// Redraws the grid only when cached publish counts were found.
    	if(CMNewPublish.GetInstance().GetCacheData()){
    		mAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Picks the first top item whose type contains "news" and that has a child whose type contains
     * "guide". A news item without such a child is skipped. With no match, guideIndex is the last
     * news item and childIndex stays -1, which CMBrowserNewFragment opens as that item's child 1.
     */
    public void getChildIndex() {
    	for (int i = 0; i < CMCategory.GetInstance().TopItemCount(); i++)
        {
           CMCategoryItem pItem = CMCategory.GetInstance().GetTopItem(i);
              if(pItem.GetType().contains("news")) {
            	  guideIndex = i;
            	  for(int k=0;k<pItem.ChildItemCount();k++) {
            		  if(pItem.GetChildItem(k).GetType().contains("guide")) {
            			  childIndex = k;
            			  return;
            		  }
            	  }
              }
        }
    }

    public void loadData()
    {
    	 // Resets any refresh indicator before checking whether data exists.
    	 mlistView.stopRefresh();
         if (mAdapter.getTotalCount() <= 0)
         {
             // With no carousel pages yet, the refresh header is shown; posting the call runs it
             // after the view is laid out.
             getView().post(new Runnable()
             {
             public void run()
             {
                 // The view may have been destroyed before the post runs, and `onDestroyView`
                 // nulls `mlistView`.
                 if (mlistView != null)
                 {
                     mlistView.showHeadViewForRefresh();
                 }
             }
             });
         }
    }
    
    /**
     * Serves the shortcut grid and also acts as the listener for `CMHome` results, list refresh
     * and carousel page changes.
     */
    private class GridAdapter extends BaseAdapter implements IMCommon.IMUpdateDataListener, XListView.IXListViewListener, ViewPager.OnPageChangeListener
    {
    	  View mHead = null;
          
          ViewPagerCustom mFlipper = null;
          TextView       mHeadTitle = null;
          RadioGroup     mHeadRadio = null;

          /**
           * Icons indexed by grid position, parallel to `titleArr`; each grid position needs an
           * entry in both arrays.
           */
          TypedArray     typedArray = null;
          String[]       titleArr = new String[0];

          /**
           * Carousel page currently shown; it indexes both the pages and the dot buttons.
           */
          int            mHeadIndex = 0;

        public GridAdapter()
        {
            // Registers this adapter as the `CMHome` listener, so results arrive through
            // `OnUpdateDataFinish`.
            mHome = new CMHome(this);
            typedArray = getResources().obtainTypedArray(R.array.home_icon);
            titleArr = getResources().getStringArray(R.array.home_title);
        }
        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_home,
					parent, false);
			Button button = (Button) WebImageCache.get(convertView, R.id.griditem_bot);
			TextView  publishNum = (TextView) WebImageCache.get(convertView, R.id.publishnum);
			// grid slot 4 maps to the fourth publish counter (slot 3 has none)
			if(CMNewPublish.GetInstance().size() != 0) {
			  switch(position) {
			  case 0:
				  getNewPublishNum(0, publishNum);
				  break;
			  case 1:
				  getNewPublishNum(1, publishNum);
				  break;
			  case 2:
				  getNewPublishNum(2, publishNum);
				   break;
			  case 4:
				  getNewPublishNum(3, publishNum);
			  }
			} 
			button.setText((String) getItem(position));
			button.setCompoundDrawablesWithIntrinsicBounds(null,
					typedArray.getDrawable(position), null, null);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String title = getItem(position).toString().trim();
					BaseFragment fragment = null;
					// A blank title makes the click do nothing.
					if (!TextUtils.isEmpty(title)) {
						if(mHome == null)
		            	{
		            		Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		            		return;
		            	}
		                Bundle bd = new Bundle();
		                bd.putString("title", title);
		                // Slots 0, 1, 2 and 4 first mark their publish counter (0, 1, 2 and 3)
		                // through `updateDB`; slots 3 and 5 have no counter.
		                switch (position) {
		                case 0:
		                	updateDB(0);  //更新数据
		                    fragment = CMBrowserNewFragment.newInstance(guideIndex, childIndex,"guide");
		                    break;
		                case 1:
		                	updateDB(1); //更新数据
		                    // The course screen always opens the last top category.
		                    fragment = CMBrowserNewFragment.newInstance(CMCategory.GetInstance().TopItemCount()-1,"course");
		                    break;
		                case 2:
		                	updateDB(2);  //更新数据
		                    fragment = CMExamCategoryFragment.newInstance(bd);
		                    break;
		                case 3:
		                    bd.putString("type", SCORE_TYPE);
		                    fragment = CMScoreListFragment.newInstance(bd);
		                    break;
		                case 4:
		                	updateDB(3);  //更新数据
		                	// Slot 4 needs at least one head item to open.
		                	if (mHome.head_size() < 1)
		                    {
		                		Toast.makeText(getActivity(), getString(R.string.searchfail), Toast.LENGTH_SHORT).show();
		                		return;
		                    }
		                	// The last head entry is reserved for this slot, and the carousel
		                	// shows only the ones before it. For example, with 4 head items the
		                	// carousel has pages 0–2 and slot 4 opens item 3.
		                	TBrowserItem browserItem = mHome.head_get(mHome.head_size()-1);
		                	if(TextUtils.isEmpty(browserItem.GetID())) {
		                		Toast.makeText(getActivity(), getString(R.string.searchfail), Toast.LENGTH_SHORT).show();
		                		return;
		                	}
		                    fragment = CMSingleNewsFragment.newInstance(title,"news",browserItem.GetID(),-2);
		                    break;
		                case 5:
		                    bd.putString("type", CERTIFICATE_TYPE);
		                    fragment = CMQueryFragment.newInstance(bd);
		                    break;
		                }
		                ((BaseActivity) getActivity())
		                        .PushFragmentToDetailsWithPopAll(fragment);
		            }
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return titleArr[position];
		}

		@Override
		public int getCount() {
			return titleArr.length;
		}
		public void updateDB(int position) {
			  // Acts only when counters exist; `Refresh` runs only when `UpdateExam` reports a
			  // change for that counter.
			  if(CMNewPublish.GetInstance().size() > 0) {
				  TNewPublishItem t_item = CMNewPublish.GetInstance().get(position);
				  if(CMNewPublish.GetInstance().UpdateExam(t_item)) {
					  CMNewPublish.GetInstance().Refresh(t_item);
				  }
			  }
		  }
		  
		  /**
		   * Hides the badge for an empty or non-positive count and shows the `largenum` text above
		   * 99. For example, "0" hides the badge, "42" shows 42 and "150" shows `largenum`.
		   */
		  public void getNewPublishNum(int position, TextView textView){
			  String num = CMNewPublish.GetInstance().get(position).GetItemCount();
			  if(TextUtils.isEmpty(num) || Integer.parseInt(num) <= 0) {
				  textView.setVisibility(View.GONE);
			  }
			  else {
					  if(Integer.parseInt(num) > 99) {
						  textView.setText(R.string.largenum);
					  }
					  else {
						  textView.setText(num);
					  }
					  textView.setVisibility(View.VISIBLE);
				  }
		  }
		  
		  public int getTotalCount()
	      {
	          // Number of carousel pages: head items minus the one kept for slot 4. With no head
	          // items this gives -1, which callers treat as empty.
	          return (mHome == null)?0:(mHome.head_size()-1);
	      }

		  public void SetHeadView(View head)
	      {
	          if (head != null)
	          {
	              mHead = head.findViewById(R.id.head);
	              if (mHead != null)
	              {
	                  mFlipper = (ViewPagerCustom)mHead.findViewById(R.id.headfliper);
	                  FrameLayout.LayoutParams old = (FrameLayout.LayoutParams)mFlipper.getLayoutParams();
	                  // The carousel height is two fifths of `CMGlobal.mWidth`; for example, 1080
	                  // gives 432.
	                  old.height = CMGlobal.mWidth*2/5;
	                  mFlipper.setLayoutParams(old);
	                  mHeadTitle = (TextView)mHead.findViewById(R.id.headtitle);
	                  mHeadRadio = (RadioGroup)mHead.findViewById(R.id.headradio);
	              }
	              else
	              {
	                  mFlipper = null;
	                  mHeadTitle = null;
	                  mHeadRadio = null;
	              }
	              // The header starts hidden until `UpdateHeadView` finds pages to show.
	              mHead.setVisibility(View.GONE);
	          }
	          else
	          {
	              mHead = null;
	              mFlipper = null;
	              mHeadTitle = null;
	              mHeadRadio = null;
	          }
	      }

		  /**
		   * Rebuilds the carousel each time: a new pager adapter with one page and one radio dot
		   * per head item, leaving out the last item.
		   */
		  public void UpdateHeadView()
	      {
	          if (mHome == null)
	          {
	              if (mHead != null)
	              {
	                  mHead.setVisibility(View.GONE);
	              }
	          }
	          else
	          {
	              int count = mHome.head_size()-1;

	              if (count > 0)
	              {
	                  if (mHead != null)
	                  {
	                      mHead.setVisibility(View.VISIBLE);

	                      MyAdapter adapter = new MyAdapter();
	                      mHeadRadio.removeAllViews();
	                      // Falls back to the first page when a refresh left fewer pages than the
	                      // saved index.
	                      if (mHeadIndex >= count) mHeadIndex = 0;
	                      for (int i=0; i<count; i++)
	                      {
	                           TBrowserItem item = mHome.head_get(i);
	                           adapter.addItem(item.GetLargeimage());
	                           RadioButton radio = (RadioButton)LayoutInflater.from(getActivity()).inflate(R.layout.radio_head, null);
	            	           // Each dot is added at its page's position, so child index and page
	            	           // index match.
	            	           mHeadRadio.addView(radio,i);
	            	           if (mHeadIndex == i)
	            	           {
	            	               mHeadTitle.setText(item.GetTitle());
	            	           }
	                      }

	                      // A single page cannot be swiped.
	                      if (count == 1)
	                      {
	                          mFlipper.setSwipable(false);
	                      }
	                      else
	                      {
	                          mFlipper.setSwipable(true);
	                      }

	                      mFlipper.setAdapter(adapter);
	                      mFlipper.setOnPageChangeListener(this);
	                      // mHeadIndex survives rebuilds, so the same page and dot come back after
	                      // a refresh; the first page when a refresh left fewer pages.
	                      mFlipper.setCurrentItem(mHeadIndex);
	                      ((RadioButton)(mHeadRadio.getChildAt(mHeadIndex))).performClick();
	                  }
	              }
	              else
	              {
	                  if (mHead != null)
	                  {
	                      mHead.setVisibility(View.GONE);
	                  }
	              }
	          }
	      }
		  
		  @Override
	      public void OnUpdateDataProgress(int nPercent)
	      {
	          
	      }

	      @Override
	      public void OnUpdateDataFinish(int Result)
	      {
	          cancelWait();
	          // The callback can arrive after the view is destroyed; in that case the list and
	          // header are not touched.
	          if (CMHomeFragment.this.getView() != null)
	          {
	              mlistView.stopLoadMore();
	              mlistView.stopRefresh();
	              // `mAdapter` is this adapter, so this redraws the grid badges and rebuilds the
	              // carousel.
	              mAdapter.notifyDataSetChanged();
	              mAdapter.UpdateHeadView();
	              
	              // Success and nothing new show no toast. Any other value shows the network error.
	              if (Result != IMCommon.TResult.ESuccess && Result != IMCommon.TResult.ENothing)
	              {
	                  Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
	              }
	          }
	      }

	      @Override
	      public void onRefresh()
	      {
	    	  ((BaseActivity)getActivity()).getNewPublishInfo();
	          // Publish counts are always reloaded through the activity, but a new home request
	          // starts only if none is running.
	          if (mHome != null && !mHome.IsRunning())
	          {
	              mHome.SetRequestType(0);
	              mHome.RequestHome();
	          }
	      }

	      @Override
	      public void onLoadMore()
	      {
	        
	      }

	      @Override
	      public boolean hasMore()
	      {
	          // No paging: all home data comes from a single request.
	          return false;
	      } 

	      @Override
	      public void onPageScrollStateChanged(int state)
	      {
	          
	      }

	      @Override
	      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	      {
	        
	      }

	      @Override
	      public void onPageSelected(int index)
	      {
	          // Keeps the saved index, selected dot and title in step with the visible page.
	          mHeadIndex = index;
	          ((RadioButton)(mHeadRadio.getChildAt(index))).performClick();
	          TBrowserItem item = mHome.head_get(mHeadIndex);
	          mHeadTitle.setText(item.GetTitle());
	      }
	    
	      /**
	       * Holds carousel image URLs in page order and creates each page's view only when the
	       * pager asks for it.
	       */
	      class  MyAdapter extends PagerAdapter
	      {
	          private  ArrayList<String> mList = new ArrayList<String>();

	          public MyAdapter()
	          {
	          }
	          
	          public void clearItem()
	          {
	              if (mList != null)
	              {
	                  mList.clear();
	              }
	          }
	          
	          public void addItem(String url)
	          {
	              mList.add(url);
	          }

	          @Override
	          public void destroyItem(ViewGroup container, int position,
	                  Object object)
	          {
	              container.removeView((View) object);
	          }

	          @Override
	          public Object instantiateItem(ViewGroup container, final int position)
	          {
	              String url = mList.get(position);
	              ImageView imgView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.list_header_image, null);
	              // Shows the default large image until the URL's bitmap is loaded.
	              WebImageCache.getInstance().loadBitmap(imgView, url, R.drawable.image_defpicbig);
	              container.addView(imgView);
	              imgView.setOnClickListener(new View.OnClickListener() {
	                  @Override
	                  public void onClick(View clickedView)
	                  {  

	                     // The item is chosen by `mHeadIndex`, which `onPageSelected` keeps equal
	                     // to the visible page, rather than by this page's position.
	                     TBrowserItem item = mHome.head_get(mHeadIndex);
	                     
	                     // Course items open the course info screen after storing the browser and
	                     // item in the global browser data; any other flag is handed to
	                     // `NavgateItem`.
	                     if (item.GetFlag().equals("course"))
	                     {
	                         CMGlobal.getInstance().mBrowserUIData.browser = mHome;
	                         CMGlobal.getInstance().mBrowserUIData.item    = item;
	                         
	                         CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(),item.GetModel());
	                         ((BaseActivity) LayoutInflater.from(getActivity()).getContext())
	                         .PushFragmentToDetails(fragment);
	                     }
	                     else
	                     {
	                         CMGlobal.getInstance().NavgateItem(LayoutInflater.from(getActivity()).getContext(),item,-1);
	                     }
	                  }
	              });

	              return imgView;
	          }

	          @Override
	          public int getCount()
	          {
	              return mList.size();
	          }

	          @Override
	          public boolean isViewFromObject(View view, Object object)
	          {
	              // `instantiateItem` returns the page view itself as its key, so identity
	              // comparison is enough.
	              return view == (object);
	          }
	          
	      }
	  }
}
