/*
 * Declares the shop's HTTP endpoints for Retrofit. Each method posts its map as form-encoded
 * fields to a path under the base URL and yields an RxJava Observable of JSONResult wrapping a
 * typed payload. Retrofits builds the live implementation, whose converter parses the whole
 * JSONResult through Gson, and LoadData finds the method by reflection, matching the Api
 * constant's name and a single Map parameter. Renaming a method or changing its parameter
 * therefore breaks the lookup at request time, not at compile time.
 */
package com.solvotra.qwapp.network

import com.solvotra.qwapp.entity.*
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

/** 每个 Api 对应 POST api/<Api 名称>，参数为表单字段；方法名与 Api 名称相同 */
interface ApiService {
    /**
     * Returns a TokenEntity. If its result changes Constant.BASE_HOST, Retrofits.resetUrl must run
     * afterwards, because a built service keeps the base URL it was created with.
     */
    @FormUrlEncoded @POST("api/Token") fun Token(@FieldMap p: Map<String, String>): Observable<JSONResult<TokenEntity>>
    /**
     * AccessToken is the only endpoint whose payload decodes as WeiXinEntity.
     */
    @FormUrlEncoded @POST("api/AccessToken") fun AccessToken(@FieldMap p: Map<String, String>): Observable<JSONResult<WeiXinEntity>>
    /**
     * Home and Home0 post to separate paths and decode into different types, HomeEntity and
     * HomeEntity0, so their results are not interchangeable.
     */
    @FormUrlEncoded @POST("api/Home") fun Home(@FieldMap p: Map<String, String>): Observable<JSONResult<HomeEntity>>
    @FormUrlEncoded @POST("api/Home0") fun Home0(@FieldMap p: Map<String, String>): Observable<JSONResult<HomeEntity0>>
    /**
     * AdsWithId, CouponForType, AddressList and Logistics expect a JSON array as payload. Gson
     * fails on these four if the server sends an object instead.
     */
    @FormUrlEncoded @POST("api/AdsWithId") fun AdsWithId(@FieldMap p: Map<String, String>): Observable<JSONResult<List<Link>>>
    /**
     * Search is one of six endpoints that LoadData sends with an extra page field. The others are
     * CategoryForFilter, CategoryForGoods, CollectList, CommentList and OrderList.
     */
    @FormUrlEncoded @POST("api/Search") fun Search(@FieldMap p: Map<String, String>): Observable<JSONResult<GoodsListEntity>>
    @FormUrlEncoded @POST("api/CategoryHome") fun CategoryHome(@FieldMap p: Map<String, String>): Observable<JSONResult<CategoryHomeEntity>>
    @FormUrlEncoded @POST("api/CategoryForId") fun CategoryForId(@FieldMap p: Map<String, String>): Observable<JSONResult<CategoryEntity>>
    @FormUrlEncoded @POST("api/CategoryForFilter") fun CategoryForFilter(@FieldMap p: Map<String, String>): Observable<JSONResult<GoodsCategoryFilterEntity>>
    @FormUrlEncoded @POST("api/CategoryForGoods") fun CategoryForGoods(@FieldMap p: Map<String, String>): Observable<JSONResult<GoodsCategoryEntity>>
    @FormUrlEncoded @POST("api/GoodsDetail") fun GoodsDetail(@FieldMap p: Map<String, String>): Observable<JSONResult<GoodsDetailEntity>>
    /**
     * AddCart yields a CarNumEntity, unlike the cart edits that follow, which yield
     * CarTotalEntity.
     */
    @FormUrlEncoded @POST("api/AddCart") fun AddCart(@FieldMap p: Map<String, String>): Observable<JSONResult<CarNumEntity>>
    @FormUrlEncoded @POST("api/CartList") fun CartList(@FieldMap p: Map<String, String>): Observable<JSONResult<ShoppingCarEntity>>
    /**
     * CheckCart, ModifyCartNum and DelCart share the CarTotalEntity payload, so one handler can
     * process the response of any of them.
     */
    @FormUrlEncoded @POST("api/CheckCart") fun CheckCart(@FieldMap p: Map<String, String>): Observable<JSONResult<CarTotalEntity>>
    @FormUrlEncoded @POST("api/ModifyCartNum") fun ModifyCartNum(@FieldMap p: Map<String, String>): Observable<JSONResult<CarTotalEntity>>
    @FormUrlEncoded @POST("api/DelCart") fun DelCart(@FieldMap p: Map<String, String>): Observable<JSONResult<CarTotalEntity>>
    @FormUrlEncoded @POST("api/PreConfirmOrder") fun PreConfirmOrder(@FieldMap p: Map<String, String>): Observable<JSONResult<PreConfirmOrderEntity>>
    /**
     * ConfirmOrder and OrderRePay yield CreateOrderEntity, while OrderBought, Pay and PayCourse
     * yield PayEntity.
     */
    @FormUrlEncoded @POST("api/ConfirmOrder") fun ConfirmOrder(@FieldMap p: Map<String, String>): Observable<JSONResult<CreateOrderEntity>>
    @FormUrlEncoded @POST("api/OrderBought") fun OrderBought(@FieldMap p: Map<String, String>): Observable<JSONResult<PayEntity>>
    @FormUrlEncoded @POST("api/OrderRePay") fun OrderRePay(@FieldMap p: Map<String, String>): Observable<JSONResult<CreateOrderEntity>>
    @FormUrlEncoded @POST("api/UserHome") fun UserHome(@FieldMap p: Map<String, String>): Observable<JSONResult<UserHomeEntity>>
    /**
     * With JSONResult<Any>, Gson uses its default mapping, so the payload arrives as maps, lists,
     * strings, doubles or booleans rather than an entity.
     */
    @FormUrlEncoded @POST("api/GetCoupon") fun GetCoupon(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/GoodsCollect") fun GoodsCollect(@FieldMap p: Map<String, String>): Observable<JSONResult<CollectEntity>>
    @FormUrlEncoded @POST("api/GoodsCollectBatch") fun GoodsCollectBatch(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/CollectList") fun CollectList(@FieldMap p: Map<String, String>): Observable<JSONResult<CollectListEntity>>
    @FormUrlEncoded @POST("api/CommentList") fun CommentList(@FieldMap p: Map<String, String>): Observable<JSONResult<CommentListEntity>>
    @FormUrlEncoded @POST("api/CouponForType") fun CouponForType(@FieldMap p: Map<String, String>): Observable<JSONResult<List<CouponListEntity>>>
    @FormUrlEncoded @POST("api/OrderList") fun OrderList(@FieldMap p: Map<String, String>): Observable<JSONResult<OrderListEntity>>
    @FormUrlEncoded @POST("api/OrderDetail") fun OrderDetail(@FieldMap p: Map<String, String>): Observable<JSONResult<OrderDetailEntity>>
    @FormUrlEncoded @POST("api/OrderTake") fun OrderTake(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/OrderComment") fun OrderComment(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/AddAddress") fun AddAddress(@FieldMap p: Map<String, String>): Observable<JSONResult<AddressEntity>>
    @FormUrlEncoded @POST("api/AddressList") fun AddressList(@FieldMap p: Map<String, String>): Observable<JSONResult<List<AddressEntity>>>
    @FormUrlEncoded @POST("api/UpdateAddress") fun UpdateAddress(@FieldMap p: Map<String, String>): Observable<JSONResult<AddressEntity>>
    @FormUrlEncoded @POST("api/DelAddress") fun DelAddress(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    /**
     * LoginForPhone, LoginForAccount and LoginForThree all return LoginEntity, so one success path
     * can handle the result of each.
     */
    @FormUrlEncoded @POST("api/LoginForPhone") fun LoginForPhone(@FieldMap p: Map<String, String>): Observable<JSONResult<LoginEntity>>
    @FormUrlEncoded @POST("api/LoginForAccount") fun LoginForAccount(@FieldMap p: Map<String, String>): Observable<JSONResult<LoginEntity>>
    @FormUrlEncoded @POST("api/LoginForThree") fun LoginForThree(@FieldMap p: Map<String, String>): Observable<JSONResult<LoginEntity>>
    @FormUrlEncoded @POST("api/SendSMSCode") fun SendSMSCode(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/DelAccount") fun DelAccount(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/Logout") fun Logout(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/VerifyCode") fun VerifyCode(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/BindPhone") fun BindPhone(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    /**
     * UserInfo decodes a UserInfoEntity, whereas UpdateUserInfo returns JSONResult<Any>. Typed
     * profile data after an update takes another UserInfo call.
     */
    @FormUrlEncoded @POST("api/UserInfo") fun UserInfo(@FieldMap p: Map<String, String>): Observable<JSONResult<UserInfoEntity>>
    @FormUrlEncoded @POST("api/UpdateUserInfo") fun UpdateUserInfo(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/CouponDetail") fun CouponDetail(@FieldMap p: Map<String, String>): Observable<JSONResult<CouponDetailEntity>>
    @FormUrlEncoded @POST("api/ActiveDetail") fun ActiveDetail(@FieldMap p: Map<String, String>): Observable<JSONResult<ActiveDetailEntity>>
    @FormUrlEncoded @POST("api/Logistics") fun Logistics(@FieldMap p: Map<String, String>): Observable<JSONResult<List<LogisticsEntity>>>
    @FormUrlEncoded @POST("api/FeedBack") fun FeedBack(@FieldMap p: Map<String, String>): Observable<JSONResult<Any>>
    @FormUrlEncoded @POST("api/Sign") fun Sign(@FieldMap p: Map<String, String>): Observable<JSONResult<SignEntity>>
    @FormUrlEncoded @POST("api/SignInfo") fun SignInfo(@FieldMap p: Map<String, String>): Observable<JSONResult<SignInfoEntity>>
    @FormUrlEncoded @POST("api/SignTask") fun SignTask(@FieldMap p: Map<String, String>): Observable<JSONResult<SignTaskEntity>>
    @FormUrlEncoded @POST("api/Pay") fun Pay(@FieldMap p: Map<String, String>): Observable<JSONResult<PayEntity>>
    @FormUrlEncoded @POST("api/PayCourse") fun PayCourse(@FieldMap p: Map<String, String>): Observable<JSONResult<PayEntity>>
}
