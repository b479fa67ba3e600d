/*
 * Declares the Retrofit requests to the .php endpoints, each path resolved against the base URL
 * that ApiClient sets. Sixteen methods send form-encoded fields. signup, signupWithoutVerifiy and
 * order send a JSON body, and get_portfolio, get_App_Version, getApp, get_banners and getContact
 * are GETs with no parameters. Each method returns an unexecuted Call whose JSON reply Gson
 * decodes into the named model or list, and the caller must execute or enqueue it.
 */
package com.app.utechtechnology.network;

import com.app.utechtechnology.models.AppResponse;
import com.app.utechtechnology.models.AppVersion;
import com.app.utechtechnology.models.Banners;
import com.app.utechtechnology.models.Category;
import com.app.utechtechnology.models.Config;
import com.app.utechtechnology.models.Contact;
import com.app.utechtechnology.models.GenereteResponse;
import com.app.utechtechnology.models.Notification;
import com.app.utechtechnology.models.Offer;
import com.app.utechtechnology.models.Order;
import com.app.utechtechnology.models.OrderSent;
import com.app.utechtechnology.models.Portfilio;
import com.app.utechtechnology.models.Product;
import com.app.utechtechnology.models.SignInResponse;
import com.app.utechtechnology.models.SignUpResponse;
import com.app.utechtechnology.models.SuggestResponse;
import com.app.utechtechnology.models.User;
import com.app.utechtechnology.models.VertificationResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface Api {




    @FormUrlEncoded
    @POST("sendVertification.php")
    Call<VertificationResponse> sendCode(@Field("id")String id, @Field("code")String code
    );


    @FormUrlEncoded
    @POST("genereteCode.php")
    Call<GenereteResponse> askcode(
            @Field("phone")String phone
    );

    /**
     * checkvpass and updatePassword decode into SignInResponse, the same type that signin and
     * reset return.
     */
    @FormUrlEncoded
    @POST("check_reset_password.php")
    Call<SignInResponse> checkvpass(
            @Field("phone")String phone, @Field("code")String code
    );
    @FormUrlEncoded
    @POST("update_password.php")
    Call<SignInResponse> updatePassword(
            @Field("id")String id, @Field("password")String password
    );
    @POST("signup.php")
    Call<SignUpResponse> signup(
            @Body User user
    );
    @POST("signup_without_verifiy.php")
    Call<SignUpResponse> signupWithoutVerifiy(
            @Body User user
    );


    /**
     * The password is sent under the key pass here, whereas updatePassword uses password.
     */
    @FormUrlEncoded
    @POST("check.php")
    Call<SignInResponse> signin(
            @Field("phone")String phone, @Field("pass")String pass

    );

    @FormUrlEncoded
    @POST("reset_password.php")
    Call<SignInResponse> reset(
            @Field("phone")String phone );


    /**
     * The second argument is sent under the key id even though the parameter is named cat_id, and
     * the server sees only the key.
     */
    @FormUrlEncoded
    @POST("get_categories.php")
    Call<List<Category>> getCategories(
            @Field("type") int type ,@Field("id") String cat_id
    );

    /**
     * This has the same shape as getCategories, with supcat sent under the key id.
     */
    @FormUrlEncoded
    @POST("get_products.php")
    Call<List<Product>> getProducts(
            @Field("type") int type ,@Field("id") String supcat
    );

    @GET("get_portfolio.php")
    Call<List<Portfilio>> get_portfolio(
    );

    @GET("get_app_version.php")
    Call<AppVersion> get_App_Version(
    );

    @GET("getApp.php")
    Call<AppResponse> getApp(
    );

    @GET("get_banners.php")
    Call<List<Banners>> get_banners(
    );

    @FormUrlEncoded
    @POST("getOffersv2.php")
    Call<List<Offer>> getOffers(
            @Field("type") int type
    );
    /**
     * This method takes id before type, the reverse of getCategories and getProducts, so two int
     * arguments are easy to swap. For example, getCategoryProduct(3, 1) sends id=3 and type=1.
     */
    @FormUrlEncoded
    @POST("get_category_products.php")
    Call<List<Product>> getCategoryProduct(
            @Field("id") int id,
           @Field("type") int type
    );



    /**
     * The OrderSent object becomes the JSON body, and the reply is decoded as
     * VertificationResponse, the same type that sendCode and deleteOrder return.
     */
    @POST("order.php")
    Call<VertificationResponse> order(
            @Body OrderSent orderSent
    );

    /**
     * date goes as a plain string, so the server receives whatever format the caller builds.
     */
    @FormUrlEncoded
    @POST("getNotifications.php")
    Call<List<Notification>> getNotifiy(
            @Field("id") String id ,@Field("type") int type,@Field("date") String date
    );

    @FormUrlEncoded
    @POST("getUserNotification.php")
    Call<List<Notification>> getUserNotification(
             @Field("type") int type,@Field("date") String date
    );



    @GET("getContact.php")
    Call<Contact> getContact();


    @FormUrlEncoded
    @POST("get_orders.php")
    Call<List<Order>> getOrders(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("insertSuggest.php")
    Call<SuggestResponse> insertSuggest(
            @Field("id") String id ,@Field("text") String text
    );

    @FormUrlEncoded
    @POST("deleteOrder.php")
    Call<VertificationResponse> deleteOrder(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("config.php")
    Call<Config> getConfig(
            @Field("phone") String phone
    );


}
