/*
 * Starts CMMainUI in a new task, clearing activities above it, then finishes at once so this
 * screen is never left open.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;

public class CMBringbackUI extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent result = new Intent();
		result.setClass(this, CMMainUI.class);
		result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		this.startActivity(result);
		
		this.finish();
	}
}
