package com.solvotra.qwapp.network

/**
 * One constant per request type. Home and Home0 both mark the discovery page, and CategoryForId
 * and CategoryForGoods both mark category search, so tell them apart by name.
 */
enum class Api {
    Test,
    Token,
    UploadFile,
    AccessToken, //app_SDK_accessToken 码
    Home,        //发现页
    Home0,       //发现页
    AdsWithId,    //位置对应的广告
    Search,      //搜索
    CategoryHome, //分类推荐页
    CategoryForId, //分类搜索
    CategoryForFilter, //分类筛选
    CategoryForGoods,  //分类搜索
    GoodsDetail,       //商品详情页
    AddCart,
    CartList,
    CheckCart,
    ModifyCartNum,
    DelCart,
    PreConfirmOrder, //点击确认订单 获取订单信息
    ConfirmOrder, //创建订单
    OrderBought,
    OrderRePay, //重新支付
    UserHome, //我的
    GetCoupon, //领取优惠券
    GoodsCollect, //收藏
    GoodsCollectBatch,
    CollectList, //收藏列表
    CommentList, //评论列表
    CouponForType, //优惠券
    OrderList,
    OrderDetail,
    OrderTake,
    OrderComment,
    AddAddress, //新增地址
    AddressList, //地址列表
    AddressDetail,
    UpdateAddress,
    DelAddress,
    LoginForPhone,  //短信登录
    LoginForAccount, //账号登录
    LoginForThree,   //三方登录  微信 QQ
    SendSMSCode,
    DelAccount,
    Logout,
    VerifyCode,
    BindPhone,
    UserInfo,
    Protocol,
    UpdateUserInfo,
    CouponDetail,
    ActiveDetail,
    Logistics,
    ActiveCenter,
    FeedBack,
    ActiveCenterGetCoupon,
    Sign,
    SignInfo,
    SignTask,
    Pay,
    PayCourse
}
