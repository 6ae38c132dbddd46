package com.soldenor.mlplayer.business;

/**
 * Item wrapper whose fields live in a native object created by the public constructor.
 */
public class CMExamCategoryItem 
{
	protected int  mNativeObj = 0;
	
	public CMExamCategoryItem()
	{
		nativeConstructor();
	}
	
	/**
	 * Creates no native object, and the argument is unused.
	 */
	protected CMExamCategoryItem(int nativeObj)
	{
	}
	
	@Override
	protected void finalize()   throws Throwable 
	{
		nativeDestructor();
	}
	
	private native void nativeConstructor();
	private native void nativeDestructor();
	
	//attribute methods
	public native   String  GetID();
	public native   java.lang.String  GetTitle();
	public native   java.lang.String  GetFlag();
	public native  boolean SetID(java.lang.String value);
	public native  boolean SetTitle(java.lang.String value);
	public native  boolean SetFlag(java.lang.String value);
}
