package com.soldenor.mlplayer.business;

/**
 * Result codes and callback interfaces shared by the native-backed item classes; callbacks report
 * results as plain ints checked against TResult.
 */
public class IMCommon
{
	/**
	 * Zero is the only plain success code; any other value, positive or negative, needs its own
	 * handling.
	 */
	public class TResult {
		/**
		 * 返回成功
		 */
		public static final int ESuccess           =	0;
		/**
		 * 表示网络仍然没有链接上 
		 */
		public static final int ENetDisconnect     =	1;
		/**
		 * 网络超时
		 */
		public static final int ENetTimeout        =	2;
		/**
		 * 部分内容
		 */
		public static final int EPartialContent    =	3;
		/**
		 * 没有返回值
		 */
		public static final int ENothing		   =	4;
		/**
		 * 返回课程格式不支持
		 */
		public static final int ENotSupportFormat  =	5;
		/**
		 * 不支持的未知格式
		 */
		public static final int EUnknownFormat     =	6;
		public static final int EProtocolFormatError     =	7;
		public static final int ENotSupportOffline  	=	8;
		
		/**
		 * A result served from cache is reported as 100, not 0, so a caller that tests only for
		 * ESuccess treats it as a failure.
		 */
		public static final int ESuccessCache	   =	100;
	
		/**
		 * 版本不对 
		 */
		public static final int EVersionError      = -3;
		/**
		 * 服务器已经被踢出，请重新登陆 
		 */
		public static final int EKicked            = -4;
		
		/**
		 * 未知错误 
		 */
		public static final int EUnknownError      = -1;
		/**
		 * 用户名或密码错误 
		 */
		public static final int EUserOrPassError   = -10;
		/**
		 * 用户正在使用系统 
		 */
		public static final int EUserusing         = -12;
		
		/**
		 * Group error codes are not in numeric order, and -25 is not used here; check for
		 * duplicates before adding a code.
		 */
		public static final int EApplyGroupError         = -24;
		public static final int ECreateGroupError        = -21;
		public static final int EJoinGroupError          = -20;
		public static final int EGetGroupListError       = -22;
		public static final int EGetGroupInfoError       = -23;
		public static final int EGroupInexistence        = -26;
		
		/**
		 用户被禁用 
		 */
		public static final int EUserdisabled      = -13;
		/**
		 * 重复评分
		 */
		public static final int EDuplicaterating   = -14;
		/**
		 * 该课程或审批已经被删除 
		 */
		public static final int EIsGone            = -15;
		/**
		 * 需要先绑定
		 */
		public static final int EBound             = -16;
		/**
		 * 没有权限选读该课程 
		 */
		public static final int ENoPowerCourse     = -17; 
		/**
		 * 还未开始考试 
		 */
		public static final int ETimeNotStart	   = -30;
		/**
		 * 考试结束 
		 */
		public static final int ETimeEnd		   = -31;
		/**
		 * 已经被取消了 
		 */
		public static final int EBeCancel		   = -32;
		/**
		 * 不是属于此班级的
		 */
		public static final int ENotBelong		   = -33;
		/**
		 * 超过班级的最大人数
		 */
		public static final int EOutNum			   = -34;

		public static final int EMustLogin = -40;
	};
	
	/**
	 * hasNewVersion is the server's flag for a newer version of the app (0 without one).
	 */
	public interface IMLoginListener {
		/**
		 * 回调函数
		 * @param ret 如果登陆成功则返回TResult::ESuccess
		 * 		  否则返回从TResult定义的错误枚举
		 */
		void OnLogin(int ret, int hasNewVersion);
	}
	
	public interface IMSimpleResultListener {
		void OnRequestFinish(int ret);
	}
	
	/**
	 * 更新数据的回调接口
	 *
	 */
	public interface IMUpdateDataListener {
		/**
		 * 更新某页完成的回调函数
		 * @param pageNum	该页的页码
		 */
		void OnUpdateDataProgress(int pageNum);
		
		/**
		 * 更新完成的回调函数
		 * @param totalCount	更新的总条数
		 */
		void OnUpdateDataFinish(int totalCount);
	}
	
	public interface IMGetImageListener {
		
		/**
		 * Argument order here is state first, then request ID.
		 */
		void OnFinish(int nState, int nRequestID);
		
	}
	
	public interface IMRatingListener {
		
		/**
		 * Rating comes first and the request's TResult code second; TBrowserItem fills these from
		 * Message arg1 and arg2.
		 */
		void OnRating(int nRating, int nResult);
	}
}
