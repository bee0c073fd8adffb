package com.telririx.lib.api;

import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.bean.IdphotoUpdateAddrBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderUpdateInfoBean;
import com.telririx.lib.bean.PayUrlBean;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.bean.UpdateOrderAddrBean;
import com.telririx.lib.bean.UpdateOrderBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.bean.UserBindingInfoBean;
import com.telririx.lib.bean.UserCostomerBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.bean.WithdrawBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 接口. Every request also carries headers photoId and token (BaseActivity).
 * Map arguments are sent as form fields; Long ids as field/query "orderId".
 */
public interface ApiService {

    /** POST userStart/{app}  form: appVer, appName, mobileVer, mobileModel, type [, userType, unionid] */
    @FormUrlEncoded
    @POST("userStart/{app}")
    Call<UserLoginBean> userStart(@Path("app") String app, @FieldMap Map<String, String> params);

    /** GET appInfo/{pkg}  (otherApiService) */
    @GET("appInfo/{pkg}")
    Call<ProjectInfoBean> appInfo(@Path("pkg") String pkg);

    /** POST userLogin/{app}  form: userType, code | unionid, nickname, imgUrl, brith, sex, addr; source */
    @FormUrlEncoded
    @POST("userLogin/{app}")
    Call<UserLoginBean> userLogin(@Path("app") String app, @FieldMap Map<String, String> params);

    /** POST userBinding  form: mobile */
    @FormUrlEncoded
    @POST("userBinding")
    Call<UserBindingInfoBean> userBinding(@Field("mobile") String mobile);

    /** GET customer */
    @GET("customer")
    Call<UserCostomerBean> customer();

    /** POST signOut */
    @POST("signOut")
    Call<CommonBean> signOut();

    /** POST withdraw */
    @POST("withdraw")
    Call<WithdrawBean> withdraw();

    /** GET cityLists */
    @GET("cityLists")
    Call<CityListsBean> cityLists();

    /** POST idphotoUpdateAddr  form: name, mobile, addr */
    @FormUrlEncoded
    @POST("idphotoUpdateAddr")
    Call<IdphotoUpdateAddrBean> idphotoUpdateAddr(@FieldMap Map<String, String> params);

    /** POST updateUserAddr  form: name, mobile, addr */
    @FormUrlEncoded
    @POST("updateUserAddr")
    Call<IdphotoUpdateAddrBean> updateUserAddr(@FieldMap Map<String, String> params);

    /** POST updateOrderAddr  form: orderId, name, mobile, addr */
    @FormUrlEncoded
    @POST("updateOrderAddr")
    Call<UpdateOrderAddrBean> updateOrderAddr(@FieldMap Map<String, String> params);

    /** POST updateUserOrderAddr  form: orderId, no, name, mobile, addr */
    @FormUrlEncoded
    @POST("updateUserOrderAddr")
    Call<UpdateOrderAddrBean> updateUserOrderAddr(@FieldMap Map<String, String> params);

    /** GET idphotoColorLists */
    @GET("idphotoColorLists")
    Call<IdphotoColorListsBean> idphotoColorLists();

    /** POST createOrder/{app}  form: type, keyId, comType, source */
    @FormUrlEncoded
    @POST("createOrder/{app}")
    Call<CreateOrderBean> createOrder(@Path("app") String app, @FieldMap Map<String, String> params);

    /** POST createUserOrder  form: type, keyId, comType, source */
    @FormUrlEncoded
    @POST("createUserOrder")
    Call<CreateOrderBean> createUserOrder(@FieldMap Map<String, String> params);

    /** POST updateOrderInfo  form: orderId, orderInfoJson, name, mobile, addr */
    @FormUrlEncoded
    @POST("updateOrderInfo")
    Call<OrderUpdateInfoBean> updateOrderInfo(@FieldMap Map<String, String> params);

    /** POST updateUserOrderInfo  form: orderId, no, orderInfoJson, name, mobile, addr */
    @FormUrlEncoded
    @POST("updateUserOrderInfo")
    Call<OrderUpdateInfoBean> updateUserOrderInfo(@FieldMap Map<String, String> params);

    /** POST updateOrder  form: orderId, comType */
    @FormUrlEncoded
    @POST("updateOrder")
    Call<UpdateOrderBean> updateOrder(@Field("orderId") Long orderId, @Field("comType") int comType);

    /** POST updateUserOrder  form: orderId, comType, no */
    @FormUrlEncoded
    @POST("updateUserOrder")
    Call<UpdateOrderBean> updateUserOrder(@Field("orderId") Long orderId, @Field("comType") int comType, @Field("no") String no);

    /** POST updateOrderStatus  form: orderId, status */
    @FormUrlEncoded
    @POST("updateOrderStatus")
    Call<UpdateOrderStatusBean> updateOrderStatus(@Field("orderId") Long orderId, @Field("status") int status);

    /** POST updateUserOrderStatus  form: orderId, status, no */
    @FormUrlEncoded
    @POST("updateUserOrderStatus")
    Call<UpdateOrderStatusBean> updateUserOrderStatus(@Field("orderId") Long orderId, @Field("status") int status, @Field("no") String no);

    /** GET orderDetails?orderId= */
    @GET("orderDetails")
    Call<OrderDetailsBean> orderDetails(@Query("orderId") Long orderId);

    /** GET orderUserDetails?orderId=&no= */
    @GET("orderUserDetails")
    Call<OrderDetailsBean> orderUserDetails(@Query("orderId") Long orderId, @Query("no") String no);

    /** POST payUrl/{payWay}  (ali | wx)  form: orderId, no, tradeType */
    @FormUrlEncoded
    @POST("payUrl/{payWay}")
    Call<PayUrlBean> payUrl(@Path("payWay") String payWay, @FieldMap Map<String, String> params);

    /** GET expressLists */
    @GET("expressLists")
    Call<ExpressListsBean> expressLists();
}
