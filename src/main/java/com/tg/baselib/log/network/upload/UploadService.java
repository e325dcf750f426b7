/*
 * Retrofit endpoint that POSTs a list of multipart parts to the full URL given on each call and
 * emits the decoded TResponse.
 */
package com.tg.baselib.log.network.upload;

import com.tg.baselib.log.network.TResponse;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface UploadService {

    @Multipart
    @POST
    Observable<TResponse<Object>> upload(@Url String url, @Part List<MultipartBody.Part> parts);
}
