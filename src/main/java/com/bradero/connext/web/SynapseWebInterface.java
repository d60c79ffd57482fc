/*
 * Declares the server's REST endpoints for Retrofit, which turns each method into a Call. The
 * annotated path is resolved against the base URL, @Path values fill the braces, @Query values are
 * percent-encoded into the query string and @Header values become request headers. Null @Query and
 * @Header values are left out. Paths have no leading slash, so they resolve under the base URL's
 * path, which Retrofit requires to end in '/'. Typed results are parsed by the converter factories
 * of the Retrofit that built the proxy, while Call<ResponseBody> hands back raw bytes that the
 * caller must close. Every method except registerForOkta and pingServer takes the token as an
 * explicit Authorization parameter.
 */
package com.bradero.connext.web;

import com.bradero.connext.app.model.PatientWorklistEntry;
import com.bradero.connext.app.model.web.AttributeValueResponse;
import com.bradero.connext.app.model.web.CreateFolderResponse;
import com.bradero.connext.app.model.web.LoginResponse;
import com.bradero.connext.app.model.web.OrgInfoResponse;
import com.bradero.connext.app.model.web.PatientFoldersResponse;
import com.bradero.connext.app.model.web.PatientSearchResponse;
import com.bradero.connext.app.model.web.RenewTokenResponse;
import com.bradero.connext.app.model.web.ServerInfoResponse;
import com.bradero.connext.app.model.web.WorklistResponse;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Retrofit interface used by the app to make calls to the web service
 */
interface SynapseWebInterface
{
    //-----------LOGIN/LOGOUT-----------//
    @Headers({"No-Authentication: true", "Content-Type: application/json"})
    @POST("v1/login")
    Call<LoginResponse> loginUser(@Header("Authorization") String authHeader);

    @Headers("Content-Type: application/json")
    @POST("v1/logout")
    Call<ResponseBody> logout(@Header("Authorization") String authHeader);

    /**
     * The same empty-body POST as logout, but the reply is parsed into RenewTokenResponse by the
     * JSON converter.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/renewtoken")
    Call<RenewTokenResponse> renewToken(@Header("Authorization") String authHeader);

    /**
     * Has no Authorization parameter and carries the No-Authentication header. Both tokens are
     * sent as query parameters, so they form part of the request URL, and a null one is dropped
     * from it entirely.
     */
    @Headers({"No-Authentication: true", "Content-Type: application/json"})
    @POST("v1/okta/register")
    Call<LoginResponse> registerForOkta(@Query("accessToken") String accessToken, @Query("idToken") String idToken);

    //-----------SERVER INFO-----------//
    @GET("v1/ping")
    @Headers("No-Authentication: true")
    Call<String> pingServer();

    /**
     * A GET that still sets Content-Type; with no body the header is only sent along, and the JSON
     * reply is parsed into ServerInfoResponse.
     */
    @GET("v1/serverinfo")
    @Headers("Content-Type: application/json")
    Call<ServerInfoResponse> getServerInfo(@Header("Authorization") String authHeader);

    /**
     * Unlike most v1 calls it sets no static headers. The flags are Strings, so the caller chooses
     * the exact text: connextOnly "true" adds connextOnly=true to the query, and null omits the
     * parameter.
     */
    @GET("v2/organizations/q")
    Call<OrgInfoResponse> getOrganizationInfo(@Header("Authorization") String authHeader,
                                              @Query("orgName") String orgName,
                                              @Query("connextOnly") String connextOnly,
                                              @Query("epicUser") String epicUser);

    //-----------BARCODE DECODE-----------//
    @GET("v1/barcode")
    Call<String> getDecodedStringFromBarcode(@Header("Authorization") String authHeader,
                                             @Query("orgName") String organizationUln,
                                             @Query("codedBarcode") String codedBarcode);

    //-----------ATTRIBUTES-----------//
    @GET("v2/attributevalues/q")
    Call<AttributeValueResponse>getAttributeValues(@Header("Authorization") String authHeader,
                                                   @Query("epicUser") String epicUser,
                                                   @Query("orgName") String orgName,
                                                   @Query("attributeUuid") String attributeUuid,
                                                   @Query("searchText") String searchText,
                                                   @Query("limit") String limit);

    @GET("v2/attributes/image")
    @Headers("Content-Type: image/jpeg")
    @Streaming
    Call<ResponseBody> getAttributeImageFile(@Header("Authorization") String authHeader,
                                             @Query("imageFile") String imageFile,
                                             @Query("epicUser") String epicUser);


    //-----------PATIENT INSTANCE-----------//
    @GET("v1/patientuuid/q")
    @Headers("Content-Type: application/json")
    Call<PatientSearchResponse> searchForPatient(@Header("Authorization") String authHeader,
                                                 @Query("orgName") String organizationUln,
                                                 @Query("mrn") String mrn,
                                                 @Query("lastName") String lastName,
                                                 @Query("firstName") String firstName,
                                                 @Query("epicUser") String epicUser,
                                                 @Query("dob") String dob);

    /**
     * A v2 free-text search in which one searchTerm replaces the separate name, MRN and birth-date
     * fields of the v1 searches; limit and offset are Strings sent exactly as given.
     */
    @GET("v2/patients/q")
    Call<PatientSearchResponse>patientSmartSearch(@Header("Authorization") String authHeader,
                                                  @Query("orgName") String orgName,
                                                  @Query("limit") String limit,
                                                  @Query("offset") String offset,
                                                  @Query("searchTerm") String searchTerm);

    /**
     * The parameter order differs from searchForPatient: dob comes before epicUser and the org
     * sits near the end. Callers must follow this signature, since a swapped String argument still
     * compiles and is sent under the wrong name.
     */
    @GET("v1/patients/q")
    @Headers("Content-Type: application/json")
    Call<PatientSearchResponse>oldSearchForPatient(@Header("Authorization") String authHeader,
                                                   @Query("mrn") String mrn,
                                                   @Query("lastName") String lastName,
                                                   @Query("firstName") String firstName,
                                                   @Query("dob") String dob,
                                                   @Query("epicUser") String epicUser,
                                                   @Query("orgName") String organizationUln,
                                                   @Query("limit") String limit);


    //-----------FOLDER FUNCTIONS-----------//
    @GET("v1/patients/{patientUuid}/folders/q")
    @Headers("Content-Type: application/json")
    Call<PatientFoldersResponse> getPatientFolders(@Header("Authorization") String authHeader,
                                                   @Path("patientUuid") String patientUuid,
                                                   @Query("orgName") String organizationUln);

    //Used to call GetPatientFolders for a given encounter
    @GET("v1/patients/{patientUuid}/folders/q")
    @Headers("Content-Type: application/json")
    Call<PatientFoldersResponse> getPatientFolders(@Header("Authorization") String authHeader,
                                                   @Path("patientUuid") String patientUuid,
                                                   @Query("orgName") String organizationUln,
                                                   @Query("encounterNumber") String encounterNumber);

    /**
     * A POST whose data all travel in the query string over an empty body. attributesJson is JSON
     * text percent-encoded into the URL. The Boolean flags are sent as "true" or "false", or left
     * out when null.
     */
    @POST("v1/patients/{patientUuid}/folders")
    @Headers("Content-Type: application/json")
    Call<CreateFolderResponse> createFolder(@Header("Authorization") String authHeader, @Path("patientUuid") String patientUuid,
                                            @Query("orgName") String orgName, @Query("folderName") String folderName,
                                            @Query("folderDescription") String folderDescription,
                                            @Query("encounterNumber") String encounterNumber,
                                            @Query("epicUser") String epicUser,
                                            @Query("attributesJson") String jsonAttributes,
                                            @Query("restricted") Boolean restricted,
                                            @Query("sensitive") Boolean sensitive);

    //-----------CONTENT INSTANCE-----------//
    @Multipart
    @POST("v1/patients/{patientUuid}/folders/{folderUuid}")
    Call<JsonObject> uploadContent(@Header("Authorization") String authHeader,
                                             @Header("Content-Disposition") String contentDisp,
                                             @Path("patientUuid") String patientUuid,
                                             @Path("folderUuid") String folderUuid,
                                             @Part MultipartBody.Part multipartFile,
                                             @Part("contentName") String fileName,
                                             @Part("contentDescription") String description,
                                             @Part("storeCount") String storeCount,
                                             @Part("storeTotal") String storeTotal,
                                             @Part("status") String status,
                                             @Part("createdDT") String createdDateTime,
                                             @Part("epicUser")String epicUser);

    //Retrofit call to get content file instance as byte array as stream
    @GET("v1/patients/{patientUuid}/folders/{folderUuid}/contents/{contentUuid}")
    @Headers("Content-Type: image/jpeg")
    @Streaming
    Call<ResponseBody> getContentInstance(@Header("Authorization") String authHeader,
                                          @Path("patientUuid") String patientUuid,
                                          @Path("folderUuid") String folderUuid,
                                          @Path("contentUuid") String contentUuid);

    @GET("v1/patients/{patientUuid}/folders/{folderUuid}/thumbnails/{contentUuid}")
    @Headers("Content-Type: image/jpeg")
    Call<ResponseBody> getContentThumbnail(@Header("Authorization") String authHeader,
                                           @Path("patientUuid") String patientUuid,
                                           @Path("folderUuid") String folderUuid,
                                           @Path("contentUuid") String contentUuid);

    //-----------WORKLIST ENTRY-----------//
    @GET("v1/patientworklists/q")
    @Headers("Content-Type: application/json")
    Call<WorklistResponse> getPatientWorklists(@Header("Authorization") String authHeader,
                                               @Query("orgName") String organizationUln,
                                               @Query("startDate") String startDate,
                                               @Query("endDate")String endDate,
                                               @Query("lastName") String lastName,
                                               @Query("firstName")String firstName,
                                               @Query("mrn") String mrn,
                                               @Query("dob") String dob,
                                               @Query("encounterNumber") String encounterNumber,
                                               @Query("attendingPhysician") String attendingPhysician,
                                               @Query("visitReason")String visitReason,
                                               @Query("limit") Integer limit);

    /**
     * The worklist counterpart of patientSmartSearch, with the same String limit, offset and
     * searchTerm, sent to the v2 worklist path.
     */
    @GET("v2/patientworklists/q")
    Call<WorklistResponse>worklistSmartSearch(@Header("Authorization") String authHeader,
                                              @Query("orgName") String orgName,
                                              @Query("limit") String limit,
                                              @Query("offset") String offset,
                                              @Query("searchTerm") String searchTerm);

    /**
     * Creates a worklist entry from path and query values alone, with an empty POST body; the JSON
     * reply is parsed straight into PatientWorklistEntry rather than a response wrapper.
     */
    @POST("v1/patients/{patientUuid}/patientworklist")
    @Headers("Content-Type: application/json")
    Call<PatientWorklistEntry> createWorklistEntry(@Header("Authorization") String authHeader,
                                                   @Path("patientUuid") String patientUuid,
                                                   @Query("orgName") String orgName,
                                                   @Query("encounterNumber") String encounterNumber);
}
