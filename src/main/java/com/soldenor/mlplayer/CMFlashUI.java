/*
 * Shows a web page inside the app, taking its title and URL from the launching intent's extras
 * under the `cTitle` and `cUrl` keys. `onCreate` sets up the `WebView` with JavaScript enabled and
 * a client that keeps link navigation in the same view. On Honeycomb and later it also turns on
 * window hardware acceleration before loading the URL. `onDestroy` releases the view.
 */
package com.soldenor.mlplayer;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldenor.jwdg.R;

import java.lang.reflect.Field;

public class CMFlashUI extends BaseActivity
{
	/**
	 * Intent extra keys; only the title and URL extras are read here.
	 */
	public static final String cTitle = "com.soldenor.mlplayer.CMWmlUI.title";
    public static final String cType = "com.soldenor.mlplayer.CMWmlUI.type";
    public static final String cUrl = "com.soldenor.mlplayer.CMWmlUI.url";
	
	private WebView webview = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.flash);
        
        webview = (WebView)findViewById(R.id.webview);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		
		this.setTitle(getIntent().getStringExtra(cTitle));
		setLeftBack();
		
		// `Build.VERSION.SDK` is a string, so it is parsed before comparing with the API level.
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
		{
		    int flag = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		    
		    try
		    {
			    // Reads the flag's value from the platform class at runtime; if the lookup or read
			    // throws, the exception is printed and the compile-time constant is kept.
			    Field field = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
			    
			    try
			    {
			        field.setAccessible(true);
			        
			        flag = field.getInt(null);
			    }
			    catch (IllegalArgumentException e)
			    {
			        e.printStackTrace();
			    }
			    catch (IllegalAccessException e)
			    {
			        e.printStackTrace();
			    }
		    }
		    catch (SecurityException e)
		    {
		        e.printStackTrace();
		    }
		    catch (NoSuchFieldException e)
		    {
		        e.printStackTrace();
		    }
		    
			// Passing the flag as both value and mask sets only that bit and leaves the other
			// window flags unchanged.
			getWindow().setFlags(flag, flag);
		}
		 
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WDWebViewClient());
		webview.setOnTouchListener(webviewTouchListener);

		LoadUrl(getIntent().getStringExtra(cUrl));
    }
	
    @Override
    protected void onDestroy()
    {
        if (webview != null)
        {
        	webview.destroy();
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    }

    View.OnClickListener mCloseOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	onBackPressed();
        }
    };
    
    View.OnTouchListener webviewTouchListener = new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning true consumes the touch, so the page ignores touches while any fragment is
			// on the back stack.
			return getSupportFragmentManager().getBackStackEntryCount() > 0;
		}
	};
	
	public void LoadUrl(String surl)
	{
		// A null or empty URL loads nothing and leaves the view blank.
		if (surl != null && surl.length() > 0)
		{
			webview.loadUrl(surl);
		}
	}
	
	View.OnClickListener mFavoriteOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CMGlobal   gl = CMGlobal.getInstance();
            gl.FavoriteItem(CMFlashUI.this,gl.mFlashUIData.item);
        }
    };
	
    final class WDWebViewClient extends WebViewClient
    {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
    		// Loading the URL here and returning true keeps followed links in this view rather
    		// than handing them to another app.
    		view.loadUrl(url);
        	return true;        	
        }
    }
}
