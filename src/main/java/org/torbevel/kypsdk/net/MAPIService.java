/*
 * Retrofit definitions of the two nose-print uploads, register and verify, which take the same
 * arguments: an x-api-key header, pet_id, user_id and mode text parts, and a list of file parts.
 * Each returns a Call whose body Gson maps into UploadResult through the converter that MAPIClient
 * installs.
 */
package org.torbevel.kypsdk.net;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.torbevel.kypsdk.net.str.UploadResult;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MAPIService {
    final String MSERVER_ = "https://api.nosesdk.example";
    /**
     * The leading slash makes Retrofit resolve these paths from the host root of MAPIClient's base
     * URL, dropping any path that URL has.
     */
    final String ACT_REGISTER = "/kyp/nose_print/register";
    final String ACT_VERIFY = "/kyp/nose_print/verify";
    @Multipart
    @POST(ACT_REGISTER)
    Call<UploadResult> noseRegister(@Header("x-api-key") String apiKey,
                              @Part("pet_id") RequestBody petId,
                              @Part("user_id") RequestBody userId,
                              @Part("mode") RequestBody mode,
                              @Part List<MultipartBody.Part> file);

    @Multipart
    @POST(ACT_VERIFY)
    Call<UploadResult> noseVerify(@Header("x-api-key") String apiKey,
                              @Part("pet_id") RequestBody petId,
                              @Part("user_id") RequestBody userId,
                              @Part("mode") RequestBody mode,
                              @Part List<MultipartBody.Part> file);
}
