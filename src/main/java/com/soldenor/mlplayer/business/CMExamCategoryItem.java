/*
 * Wraps one exam category as a JSONObject, mData, which starts empty and is replaced by
 * CMExamCategory with an entry from its fetched list. GetID and GetTitle read fields from mData
 * and return an empty string when a field is absent.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

public class CMExamCategoryItem 
{
	protected int  mNativeObj = 0;
	JSONObject mData;
	
	public CMExamCategoryItem()
	{
		nativeConstructor();
	}
	
	protected CMExamCategoryItem(int nativeObj)
	{
	}
	
	@Override
	protected void finalize()   throws Throwable 
	{
		nativeDestructor();
	}
	
	private void nativeConstructor() { mData = new JSONObject(); }
	private void nativeDestructor() { mData = null; }
	
	//attribute methods
	public   String  GetID() { return mData.optString("id"); }
	public   java.lang.String  GetTitle() { return mData.optString("title"); }
	public native   java.lang.String  GetFlag();
	public native  boolean SetID(java.lang.String value);
	public native  boolean SetTitle(java.lang.String value);
	public native  boolean SetFlag(java.lang.String value);
}
