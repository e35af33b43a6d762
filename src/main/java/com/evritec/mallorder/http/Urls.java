/*
 * Collects server endpoint addresses as string constants. All but the map search address are
 * formed by appending a server path to one base address. That base is read once from the
 * mallorder.base system property when the class is initialized, falling back to a built-in
 * default. Most paths end in "?" so callers can append a query string directly. A few do not, such
 * as MAIN_ADD, INTEGRAL_RULE, UP_LOAD, UP_LOAD2 and STORE_CATEGORY.
 */
package com.evritec.mallorder.http;

/**
 * BASE comes from a method call, so neither it nor any constant built from it is a compile-time
 * constant. Callers therefore read them from this class at run time instead of having them
 * inlined. The property has to be set before Urls is first used, because later changes are not
 * seen. The base must end with "/" since paths are joined with no separator. For example, a base X
 * ending in a slash gives LOGIN as X followed by "d_login?" and IMAGE as X followed by "img/".
 */
public class Urls {
	/***********************请求网址地址*****************************/
	/**根地址**/
	public static final String BASE=System.getProperty("mallorder.base", "http://192.168.1.110:8010/index.php/");
	/**
	 * BAI_DU is the only address not built on BASE and points at Baidu's public place-search API.
	 * It ends in "?" so query parameters follow directly, and setting the mallorder.base property
	 * does not affect it.
	 */
	public static final String BAI_DU="http://api.map.baidu.com/place/v2/search?";
	/**图片前缀**/
	public static final String IMAGE = BASE + "img/";
	/*******************************接口********************************/
	/**获取验证码地址**/
	public static final String CODE = BASE + "sms_send.php?";
	/**测试用获取验证码地址**/
	public static final String TEST_CODE = BASE + "code.php?";
	/**注册**/
	public static final String REGISTER = BASE + "user_add.php?";
	/**登陆**/
	public static final String LOGIN = BASE + "d_login?";
	/**获取发送验证码地址**/
	public static final String SEND_CODE = BASE + "d_sendsms?";
	/**验证验证码地址**/
	public static final String VERIFY_USER = BASE + "d_updateBankPwd?";
	/**获取商品分类及列表**/
	public static final String GOOD_INFO = BASE+"category_goods_list.php?";
	/**
	 * Some constants here resolve to identical strings. FIND_PWD, MODIFY_PHONE_CODE and
	 * MODIFY_NEW_PHONE_CODE share one path, and TEST_CODE, MODIFY_NEW_PHONE_TEST and
	 * MODIFY_PHONE_TEST share another. Editing one of them does not change the others that
	 * currently match it. GET_NEW_ORDER and GET_NEW_ORDER_NEW carry the same description but call
	 * different paths.
	 */
	public static final String MAIN_PACKAGE = BASE + "robHongbao_count.php?";
	/**首页广告**/
	public static final String MAIN_ADD = BASE + "home_ad1.php";
	/***店铺界面接口***/
	/**商家获取验证码**/
	public static final String APPLY_VERIFY = BASE + "d_appreg?";
	/**商家注册**/
	public static final String APPLY_SHOP = BASE + "d_entry?";
	/**商家修改密码**/
	public static final String MODIFY_PWD = BASE + "d_updateRetPw?";
	/**添加银行账号**/
	public static final String ADD_BANK = BASE + "d_add_bank?";
	/**店铺信息修改**/
	public static final String MODIFY_INFO = BASE+"d_updateStoreMessage?";
	/**验证返回信息**/
	public static final String VERIFY_ORDER = BASE + "d_orderPwdCheck?";
	/**获取二维码地址**/
	public static final String GET_VERIFY_ORDER = BASE + "d_erweima?";
	/**提现**/
	public static final String DRAWINGS = BASE + "d_out_money?";
	/**获取我的信息**/
	public static final String MY_INFO = BASE + "d_getmemberinfo?";
	/**获取验证码验证**/
	public static final String CHECK_BANK = BASE + "d_check_bank?";
	/**提交商品**/
	public static final String DELIVERY = BASE + "d_deliverySub?";
	/**修改个人信息**/
	public static final String ACCOUNT_INFO = BASE + "d_bankMessage?";
	/**提现记录**/
	public static final String DRAWINGS_INFO = BASE + "d_cash_log?";
	/**商品管理**/
	public static final String GOODS_MANAGE = BASE + "d_goodsList?";
	/**商品下线**/
	public static final String GOODS_OFF_LINE = BASE + "d_goodsStatus?";
	/**获取商品分类**/
	public static final String PEER_GOODS = BASE + "d_goodsList_class?";
	/**发表评论**/
	public static final String REPLY_COMMENT = BASE + "d_commentSub?";
	/**获取评论**/
	public static final String GET_COMMENT = BASE + "d_commentList?";
	/**待接单列表**/
	public static final String GET_NEW_ORDER = BASE + "api_getNewOrder?";
	/**待接单列表**/
	public static final String GET_NEW_ORDER_NEW = BASE + "api_getNewOrderV1?";
	/**退款订单处理列表**/
	public static final String ORDER_DETAIL = BASE + "api_goodList?";
	/**订单接单**/
	public static final String TAKE_ORDER = BASE + "api_orderAccept?";
	/**订单完成**/
	public static final String FINISH_ORDER = BASE + "api_orderList?";
	/**订单取消**/
	public static final String VAIN_HANDLE = BASE + "api_orderCancel?";
	/**楼层评论**/
	public static final String SHOP_COMMENT = BASE + "d_storeComment?";
	/**楼层评论回复**/
	public static final String SHOP_GRADE = BASE + "user_comment_insert.php?";
	/**个人中心接口**/
	/**版本更新**/
	public static final String UPDATE = BASE + "version_port.php?";
	/**获取收货地址**/
	public static final String MANAGE_ADD = BASE + "user_location_select.php?";
	/**添加收货地址**/
	public static final String ADD_ADDRESS = BASE + "user_addLocation.php?";
	/**修改收货地址**/
	public static final String MODIFY_ADD = BASE + "user_location_update.php?";
	/**设为默认地址**/
	public static final String DEFAULT_ADD = BASE + "user_location_defaultUpdate.php?";
	/**删除收货地址**/
	public static final String DELETE_ADD = BASE + "user_location_delete.php?";
	/**找回密码修改密码**/
	public static final String FIND_PWD = BASE + "user_update_phone_send.php?";
	/**找回密码验证验证码**/
	public static final String FIND_PWD_CHECK = BASE + "d_checkCode?";
	/**修改手机号验证码**/ 
	public static final String MODIFY_PHONE_CODE = BASE + "user_update_phone_send.php?";
	/**修改新手机号发送验证码**/
	public static final String MODIFY_NEW_PHONE_CODE = BASE + "user_update_phone_send.php?";
	/**更改手机号**/
	public static final String MODIFY_NEW_PHONE_TEST = BASE + "code.php?";
	/**修改手机号验证验证码**/
	public static final String MODIFY_PHONE_TEST = BASE + "code.php?";
	/**修改昵称**/
	public static final String MODIFY_NAME = BASE + "user_updateName.php?";
	/**关于我们**/
	public static final String ABOUT_US = BASE + "Cooperation.php?";
	/**订单信息**/
	public static final String ORDER = BASE + "user_order_list.php?";
	/**订单取消**/
	public static final String ORDER_CANCEL = BASE + "d_cancelOrder?";
	/**打劫模块**/
	/**打劫界面**/
	public static final String ROB_PACKAGE = BASE + "robHongbao_port.php?";
	/**查看积分**/
	public static final String MY_INTEGRAL = BASE + "myPoint.php?";
	/**可兑换优惠券**/
	public static final String TICKET = BASE + "user_daijinjuan.php?";
	/**兑换优惠券**/
	public static final String INTEGRAL = BASE + "user_jifen_duihuan.php?";
	/**兑换优惠券规则**/
	public static final String INTEGRAL_RULE = BASE + "jifen_QA.php";
	/**余额明细**/
	public static final String GET_BALANCE_DETAIL = BASE + "user_point_list.php?";
	/**充值界面接口**/
	/**充值列表**/
	public static final String MAIN_LIST = BASE + "user_rim_market.php?";
	/**获取消息内容**/
	public static final String MY_MESSAGE = BASE + "myMessage.php?";
	/**获取竞价添加的url**/
	public static final String PEER_ADD=BASE + "admin_market/good_add2_by_android.php?";
	/**添加商品**/
	public static final String GOODS_ADD=BASE+"admin_market/good_add2_android.php?";
	/**修改商品**/
	public static final String GOODS_MODIFY=BASE+"admin_market/good_edit2_android.php?";
	/**检测配送方式**/
	public static final String SURE_ORDER = BASE + "d_orderOk?";
	/**推送消息**/
	public static final String TIMER_TYPE = BASE + "order_statusListen.php?";
	/**无效退款**/
	public static final String VAIN_REFUND = BASE + "d_nullityOrder?";
	/**退款订单确认**/
	public static final String SURE_REFUND = BASE + "d_nullityOrderOk?";
	/**获取订单状态**/
	public static final String ORDER_STATU = BASE + "orderStatus.php?";
	/**更新头像URL**/
	public static final String UP_LOAD = BASE+"d_updateImgPath";
	/**上头像**/
	public static final String UP_LOAD2 = BASE+"d_updateImg";
	/**营业状况修改**/
	public static final String DUTY_OFF = BASE+"d_updateWorking?";
	/**获取商铺类别**/
	public static final String STORE_CATEGORY = BASE +"d_addClass";
}
