/*
 * Retrofit interface describing one form-encoded POST to post.php, relative to whatever base URL
 * builds it.
 */
package com.dradevik.minecraftskins.service;

import com.dradevik.minecraftskins.result.VersionResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Service {

    /**
     * Sends the action and vcode as form fields and returns an unexecuted Call that yields a
     * VersionResult.
     */
    @FormUrlEncoded
    @POST("post.php")
    public Call<VersionResult> repoVerificationvcode(@Field("action") String action,
                                                     @Field("vcode") String vcode);
}
