/*
 * Collects the server endpoint addresses as string constants, grouped under banner comments into
 * login and registration, contacts, conversation list, home page, personal settings, homework,
 * leave, payment, notices, the newer home page and H5 pages. Most values join ROOT_URL with a
 * path. MINE_MESSAGE, CHANGE_MESSAGE and the four H5 entries hold only a relative path, so they
 * name a path but no host. The class has no methods and no instance state; it is read only through
 * its static fields.
 */
package com.bm.dingdongteacher.utils.constant;

import java.io.Serializable;

/**
 * Some entries are equal strings: FAVORITE_ADD and COLLECTION_ADD hold the same path, as do
 * DELETE_ACCOUNT and DEL_PAYUSER, so editing one of a pair leaves its twin unchanged. Implementing
 * Serializable lets instances pass through Java serialization, but every field is static, so an
 * instance carries nothing of its own.
 */
public class URLs implements Serializable {
	/**
	 * A fixed ID stops Java serialization from computing one from the class shape, which counts
	 * these public static fields, so adding or renaming a constant does not make earlier
	 * serialized instances unreadable.
	 */
	private static final long serialVersionUID = -4884584597210873945L;
	/**
	 * This value and every ROOT_URL + "..." field built from it are compile-time constants, so
	 * javac copies the final text into each class that reads them. After changing the root or a
	 * path, classes using the constant must be recompiled too, or they keep the old text. All
	 * prefixed endpoints share this scheme and host, so moving them to another server means
	 * changing only this value and rebuilding.
	 */
	public static final String ROOT_URL = "https://service.teacher-app.example/dingdong-app/";
	
	/********************* 登录注册 *********************************/
	// 登录
	public static final String LODING_IN = ROOT_URL + "/teacher/login";
	// 登录日志
	public static final String LODING_IN_OTHER = ROOT_URL + "/other/addLoginLog";
	
	// 注册时获取验证码
		public static final String REGISTER_CODE = ROOT_URL + "/teacher/getRegVerifyCode";
	// 注册
	public static final String REGISTER = ROOT_URL + "/teacher/register";
	// 忘记密码时获取验证码
	public static final String FORGET_PASSWORD_GET_CODE = ROOT_URL + "/teacher/getFpwVerifyCode";
	// 忘记密码时下一步
	public static final String FORGET_PASSWORD_NEXT = ROOT_URL + "/member/checkFpVerifyCode";
	// 登录时设置密码
	public static final String SETING_PASSWORD= ROOT_URL + "/teacher/setNewPassword";
	// 获取版本
		public static final String UP_VERSION = ROOT_URL + "/other/getVersion";
		
		
	/********************* 通讯录*********************************/
	// 搜索
	public static final String SEARCH_BOOK = ROOT_URL + "/rongyun/queryContactBook";
	// 按手机号查找用户
	public static final String SEACHER_PHONE = ROOT_URL + "/rongyun/queryUserByPhone";
	// 添加好友
	public static final String ADD_FRIENDS = ROOT_URL + "/rongyun/addFriends";
	// 好友列表
	public static final String GET_FRIEND_LIST = ROOT_URL + "/rongyun/getFriendListById";
	// 判断是否是好友
	public static final String IS_FRIEND = ROOT_URL + "/rongyun/judgeIsFriend";
	// 获取用户信息
	public static final String DETAIL_INFO = ROOT_URL + "/rongyun/getDetailInfo";
	// 好友通知
	public static final String FRIEND_NOTIFICATION = ROOT_URL + "/rongyun/findFriendForm";
	// 加好友确定
	public static final String FRIEND_AGREE_ADD = ROOT_URL + "/rongyun/agreeOrIgnorAddFriend";
	//  更改头像
	public static final String CHANGE_HEAD_IMG = ROOT_URL + "/teacher/uploadImg";
	
	//  添加成员
	public static final String ADD_BYPHONE = ROOT_URL + "/rongyun/addFriendsByPhone";
	
	
	/********************* 会话列表 *********************************/
	// 创建群
	public static final String ESTAB_GRUOP = ROOT_URL + "/rongyun/establishGroup";
	// 查询群
	public static final String FIND_GRUOP = ROOT_URL + "/rongyun/findGroupInfoByName";
	// 添加群
	public static final String ADD_GRUOP = ROOT_URL + "/rongyun/addGroup";
	// 查询说明
	public static final String FIND_BROCHURE = ROOT_URL + "/setting/findBrochureByType";
	// 群通知
	public static final String GROUP_NOTIFICATION = ROOT_URL + "/rongyun/groupForm";
	//  删除
	public static final String DEL_INFOBYID = ROOT_URL + "/rongyun/delInfoById";
	//  同意或忽略加群申请
	 public static final String GROUP_AGREE_ADD = ROOT_URL + "/rongyun/agreeOrIgnoreReqerAddgroup";
	// 添加家长到群
	public static final String ADD_PARENT = ROOT_URL + "/rongyun/addParentToGroup";
	// 获取聊天用户
	public static final String GET_CHATGROUP_USERS = ROOT_URL + "/rongyun/getChatGroupUsers";
	// 禁言或解除禁言群成员
	public static final String DELGAG_GROUP_USERS = ROOT_URL + "/rongyun/delgagOrgagGroupUser";
	// 移除群成员
	public static final String DELG_GROUP_USERS = ROOT_URL + "/rongyun/delGroupUserInfo";
	//  获取群信息
	public static final String GET_LATE_GROUP = ROOT_URL + "/rongyun/getLatelyGroupInfo";
	//  修改群名称
	public static final String UPDATE_GRUOPNAME = ROOT_URL + "/rongyun/updateGroupName";
	//  解散群
	public static final String DELE_GRUOP = ROOT_URL + "/rongyun/deleteGroup";
	//  退出群
	public static final String DRAWAL_GRUOP = ROOT_URL + "/rongyun/withdrawalGroup";
	//  扫描二维码
	public static final String SAUQRR_CODE = ROOT_URL + "/rongyun/saulQrCode";
	//  聊天管理
	public static final String CHAT_MANAGER = ROOT_URL + "/rongyun/chatManager";
	//  会话列表群组
	public static final String GET_GROUP_LIST = ROOT_URL + "/rongyun/getGroupsInfo";
	
	// 扫码加群
	public static final String TWOCODE_GRUOP = ROOT_URL + "/rongyun/saulQrCodeAddGroup";
	
	// 按名称查询群成员
	public static final String GET_ALL_USERS = ROOT_URL + "/rongyun/queryGroupUserByName";
	// 最近朋友
	public static final String GET_LATELY_FRIENDINFO = ROOT_URL + "/rongyun/getLatelyFriendInfo";
	
	// 老师课程列表 
	public static final String TEACHER_COURSE_LIST = ROOT_URL + "/teacher/getCourseList";
	// 获取学生列表 
	public static final String TEACHER_GET_STUDENT_T = ROOT_URL + "/teacher/getStudentT";
		
	/********************* 首页 *********************************/
	// 修改密码  
	public static final String CHANGE_PASSWORD = ROOT_URL + "/teacher/changePassword";
	// 获取到签到详情
		public static final String GET_SIGN_IN_ER = ROOT_URL + "/teacher/getSignInER";
	// 获取签到
	public static final String GET_SIGN_IN = ROOT_URL + "/teacher/getSignIn";
	//开始签到 
	public static final String TEACHER_ADD_SIGN = ROOT_URL + "/teacher/addSign";
	// 根据班级获取详情 
	public static final String GET_SIGN_BY_CLASSESID = ROOT_URL + "/teacher/getSignByClassesId";
		// 首页数据详情
		public static final String HOME_DATA = ROOT_URL + "/teacher/homepageData";
	// 注销  
	public static final String LODING_OUT = ROOT_URL + "/teacher/logout";
	// 轮播图  
	public static final String LUN_BO= ROOT_URL + "/advertisement/click";
	
	/********************* 我的  *********************************/
	// 收藏列表  
	public static final String MY_FAVORITE  = ROOT_URL + "/collection/getCollectionByTeacherId";
	// 我的信息接口  
	public static final String MINE_MESSAGE = "/teacher/getTeacherInfoByToken";
	// 修改个人信息接口  
	public static final String CHANGE_MESSAGE = "/teacher/editTeacherInfoByToken";
	// 收藏添加接口  
	public static final String FAVORITE_ADD = ROOT_URL + "/collection/add";
	// 收藏删除接口  
	public static final String FAVORITE_DELETE = ROOT_URL + "/collection/delete";
	// 收藏退出接口
	public static final String COLLECTION_QUIT = ROOT_URL + "/collection/quitCollectionById";
	// 收藏添加接口
	public static final String COLLECTION_ADD = ROOT_URL + "/collection/add";
	//账户余额
	public static final String ACCOUNT_BALANCE= ROOT_URL +"/accountBalance/getBalance";
	//账户余额详情
	public static final String ACCOUNT_BALANCE_LIST= ROOT_URL +"/accountBalance/getAccountList";
	//申请提现
	public static final String APPLYFOR= ROOT_URL +"/accountBalance/postalCash";
	//添加或修改银行账号
	public static final String ADD_ACCOUNT= ROOT_URL +"/accountBalance/addOrUpdateAccount";
	//获取账号列表
	public static final String BANK_LIST= ROOT_URL +"/accountBalance/getbankList";
	//删除账号
	public static final String DELETE_ACCOUNT= ROOT_URL +"/accountBalance/delCashAccount";
	//删除账号
	public static final String DEL_PAYUSER= ROOT_URL +"/accountBalance/delCashAccount";
	//提交反馈
	public static final String ADD_FEEDBACK= ROOT_URL +"/setting/addFeedback";
	// 修改电话获取验证码
	public static final String CHANGE_PHONE_GET_CODE = ROOT_URL + "/setting/getVerifyCode";
	// 修改电话
	public static final String CHANGE_PHONE_FINISH = ROOT_URL + "/setting/changePhone";
	// 系统推送开关
	public static final String SYSTEM_SWITCH  = ROOT_URL + "/setting/systemPush";
	// 融云推送开关
	public static final String MESSAGE_SWITCH  = ROOT_URL + "/setting/rongPush";
	// 课件列表  
	 public static final String GET_TOOL_LIST = ROOT_URL + "tools/getToolList";
	// 课件删除   
	public static final String DEL_TOOL = ROOT_URL + "/tools/delToolById";
	// 课件修改  
	public static final String EDIT_TOOL = ROOT_URL + "/tools/updateOrEdit";

	
	
	/********************* 作业  *********************************/
	//作业列表
	public static final String WORK_LIST_BY_TEACHER= ROOT_URL+"/work/getWorkListByteacherId";
	//作业删除
	public static final String WORK_DELETE_BYID= ROOT_URL+"/work/deleteWorkById";
	//作业内容
	public static final String WORK_CONTENT= ROOT_URL+"/work/getWorkContent";
	//收件人列表
	public static final String WORK_CHOICE_RECIPIENT= ROOT_URL+"/work/choiceRecipient";
	//作业提醒
	public static final String WORK_REMIND_MESSAGE= ROOT_URL+"/work/remindMessage";
	//撤销作业
	public static final String WORK_REVOKER= ROOT_URL+"/work/revokerWork";
	//撤销发送
	public static final String WORK_REVOKER_SEND= ROOT_URL+"/work/revokerSendWork";
	//作业进度
	public static final String WORK_SCHEDULE= ROOT_URL+"/work/WorkSchedule";
	//发布作业
	public static final String WORK_RELEASE= ROOT_URL+"/work/releaseWork";
	//老师点评
	public static final String WORK_COMMENT= ROOT_URL+"/work/commentWork";
	
	
	/********************* 请假  *********************************/
	//请假列表
	public static final String LEAVE_LIST_BY_TOKEN= ROOT_URL+"/leave/geLeavetListByToken";
	//请假详情
	public static final String LEAVE_DETAIL= ROOT_URL+"/leave/geLeavetDetail";
	//请假删除
	public static final String LEAVE_DELETE= ROOT_URL+"/leave/deleteLeave";
	//请假通过
	public static final String LEAVE_CHECK_PASS= ROOT_URL+"/leave/checkPassLeave";
	
	/********************* 缴费  *********************************/
	//缴费删除
		public static final String PAY_DEL= ROOT_URL+"/payMoney/deletePay";
	//发布缴费
		public static final String PAY_MONEY_RELEASE= ROOT_URL+"/payMoney/releasePayment";
	//添加收件人
		public static final String PAY_MONEY_CHOICE_RECIPIENT= ROOT_URL+"/payMoney/choiceRecipient";
	//缴费说明
		public static final String PAY_MONEY_EXPLAIN= ROOT_URL+"/payMoney/paymentExplain";
	//缴费费用
		public static final String PAY_MONEY_COST= ROOT_URL+"/payMoney/payCost";
	//缴费进度
		public static final String PAY_MONEY_SCHEDULE= ROOT_URL+"/payMoney/paymentSchedule";
	//缴费提醒
		public static final String PAY_MONEY_REMIND_MESSAGE= ROOT_URL+"/payMoney/remindMessage";
	//撤销缴费
		public static final String PAY_NOTING= ROOT_URL+"/payMoney/revokerPay";
	//撤销发送
		public static final String PAY_REVOKER_SEND= ROOT_URL+"/payMoney/revokerSendPay";
	
		/********************* 通知 *********************************/
		// 按老师获取通知  
		public static final String INFORM_GET_INFORM_BYTEACHERID= ROOT_URL+"/inform/getInformByTeacherId";
		//通知列表
		public static final String INFORM_MY_INFORMLIST= ROOT_URL+"/inform/myInformList";
		//通知详情
		public static final String INFORM_MY_INFORM_DETAIL= ROOT_URL+"/inform/myInformDetailById";
		//查询收件人列表
		public static final String INFORM_CHOICE_RECIPIENT= ROOT_URL+"/inform/choiceRecipient";
		//获取通知详情
		public static final String INFORM_GET_DETAIL= ROOT_URL+"/inform/getDetailInform";
		//删除
		public static final String INFORM_DELETE= ROOT_URL+"/inform/delete";
		//发送通知
		public static final String INFORM_SENDINFORM= ROOT_URL+"/inform/sendInform";
		//删除通知
		public static final String INFORM_DELINFORM= ROOT_URL+"/inform/delInform";
		//认读通知
		public static final String INFORM_UPDATEREAD= ROOT_URL+"/inform/updateRead";
		//重发通知
		public static final String INFORM_RESEND_INFORM= ROOT_URL+"/inform/reSendInform";
		//撤销通知
		public static final String INFORM_REVOKE_INFORM= ROOT_URL+"/inform/revokeInform";
	
		/********************* 新主页 *********************************/
		//查询课程
		public static final String CLASS_MY_CLASS_BY_TOKEN =ROOT_URL+"/classLabel/myclassByToken";
		//课程标签列表
		public static final String CLASS_LABEL_LIST =ROOT_URL+"/classLabel/getLabelList";
		//删除标签
		public static final String CLASS_DELETE_LABLE =ROOT_URL+"/classLabel/deleteLableById";
		//更新标签
		public static final String CLASS_UPDATE_LABE_NAME =ROOT_URL+"/classLabel/updateLabeName";
		//获取学生列表
		public static final String CLASS_GET_STUDENT_LIST =ROOT_URL+"/classLabel/getStudentList";
		//查询提交
		public static final String CLASS_SUBMITTED_CHECK =ROOT_URL+"/classLabel/submittedCheck";
		
		
		
		
		/********************** H5界面 跳转 ********************************/
	//随机标签
		public static final String HOME_LABEL_URL = "app/randomLabel.htm";
	//发送鼓励
		public static final String SEND_FOCUS_URL="app/sendFocus.htm";
	//更新用户名
		public static final String UPDATE_HEAD_URL = "app/updateMemberName.htm";
	//登录
		public static final String LOGIN_URL = "app/checkMobileLogin.htm";
}
