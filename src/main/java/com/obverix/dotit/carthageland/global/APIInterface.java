/*
 * Declares the Retrofit endpoints, which APIClient turns into calls against Constants.baseUrl,
 * with Gson converting each reply into its response model. Query parameters are appended to the
 * URL, so getParcsList with location "Tunis" requests parcs with location=Tunis followed by the
 * cat value.
 */
package com.obverix.dotit.carthageland.global;

import com.google.gson.JsonObject;
import com.obverix.dotit.carthageland.models.GiftsResponse;
import com.obverix.dotit.carthageland.models.HomeTextResponse;
import com.obverix.dotit.carthageland.models.ParcPhotoResponse;
import com.obverix.dotit.carthageland.models.ParcResponse;
import com.obverix.dotit.carthageland.models.SliderPhotoResponse;
import com.obverix.dotit.carthageland.models.UseVoucherResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The club API calls made through Retrofit. Paths are relative to Constants.baseUrl, and the
 * token goes in the X-Auth-Token header as in the Volley calls.
 */
public interface APIInterface {

    @GET("parcs")
    Call<ParcResponse> getParcsList(@Header("X-Auth-Token") String token, @Query("location") String location, @Query("cat") String cat);

    @GET("parcPhotos")
    Call<ParcPhotoResponse> getParcPhotos(@Header("X-Auth-Token") String token, @Query("code") String code, @Query("type") String type);

    @GET("products")
    Call<GiftsResponse> getProducts(@Header("X-Auth-Token") String token, @Query("district") String district);

    /**
     * The Gson converter writes the JsonObject as the JSON request body.
     */
    @POST("useVoucher")
    Call<UseVoucherResponse> useVoucher(@Header("X-Auth-Token") String token, @Body JsonObject body);

    /**
     * This is the only call here that is sent without a token.
     */
    @GET("sliders")
    Call<SliderPhotoResponse> getSliders();

    @GET("newsText")
    Call<HomeTextResponse> getNewsText(@Header("X-Auth-Token") String token, @Query("site") String site);
}
