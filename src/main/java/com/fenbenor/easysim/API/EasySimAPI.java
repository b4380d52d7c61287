/*
 * Declares the Retrofit 1 REST interface the app uses to reach its server, one method per HTTP
 * request, covering customers, statistics, dealers, transactions, top-ups, SIM ranges,
 * notifications, device registration and login. Retrofit builds the implementation at runtime from
 * the annotations, so the interface itself holds no state. Every method returns void and reports
 * its outcome asynchronously through the Callback passed as its last argument. Most calls take the
 * credential as an Authorization header argument on each call rather than from shared state.
 * submitInquiry and login send an X-CSRFToken header instead. login is the only method whose reply
 * is typed AuthToken.
 */
package com.fenbenor.easysim.API;

import com.fenbenor.easysim.CustomerRequest;
import com.fenbenor.easysim.model.Balance;
import com.fenbenor.easysim.model.LookupData;
import com.fenbenor.easysim.model.ApplicationPage;
import com.fenbenor.easysim.model.UserPage;
import com.fenbenor.easysim.model.Attachment;
import com.fenbenor.easysim.model.TransactionPage;
import com.fenbenor.easysim.model.EmptyPayload;
import com.fenbenor.easysim.model.EmptyReply;
import com.fenbenor.easysim.model.NotificationRecord;
import com.fenbenor.easysim.model.RangeRecord;
import com.fenbenor.easysim.model.IdentityVerification;
import com.fenbenor.easysim.model.Account;
import com.fenbenor.easysim.model.ApplicationStatistics;
import com.fenbenor.easysim.model.AuthToken;
import com.fenbenor.easysim.model.Sale;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface EasySimAPI {

    // CUSTOMER
    /**
     * Returns a page of customer applications.
     * Page size can be custom set to fetch more or less records in a page
     */
    @GET("/api/customer/")
    void listCustomer( @Header("Authorization") String _token,
                       @Query("deep") String deep,
                       @Query("page_size") String page_size,
                       @Query("page") String page,
                       @Query("order") String order,
                       Callback<ApplicationPage> response);

    /**
     * Same endpoint and query set as listCustomer plus mdate. Passing a null date drops that
     * parameter, so the request then matches listCustomer with the same other arguments, for
     * example /api/customer/?deep=1&page_size=20&page=2&order=x.
     */
    @GET("/api/customer/")
    void listCustomerByDate( @Header("Authorization") String _token,
                             @Query("mdate") String date,
                             @Query("deep") String deep,
                             @Query("page_size") String page_size,
                             @Query("page") String page,
                             @Query("order") String order,
                             Callback<ApplicationPage> response);

    /**
     * Shares the customer list endpoint but sends no page or order parameters. The reply is
     * therefore whatever page the server returns without them, filtered by mdate when it is
     * non-null.
     */
    @GET("/api/customer/")
    void loadCustomer( @Header("Authorization") String _token,
                       @Query("deep") String deep,
                       @Query("page_size") String page_size,
                       @Query("mdate") String mdate,
                       Callback<ApplicationPage> response);

    /**
     * id is URL-encoded into the path, so "12" yields DELETE /api/customer/12/. Any reply body is
     * parsed as an ApplicationPage, and an empty or error reply arrives through failure or with no
     * usable page.
     */
    @DELETE("/api/customer/{id}/")
    void deleteCustomer( @Header("Authorization") String _token,
                        @Path("id") String id,
                        Callback<ApplicationPage> callback);

    /**
     * Sends only the token and the path id, with no form fields or body. The result of the
     * approval comes back parsed as an IdentityVerification.
     */
    @POST("/api/customer/{id}/approve/")
    void approveCustomer( @Header("Authorization") String _token,
                          @Path("id") String id,
                          Callback<IdentityVerification> response);

    /**
     * The reply model carries no fields of interest. Because Retrofit 1 routes non-2xx statuses to
     * failure, the caller learns the outcome for the given mobile from which Callback method runs.
     */
    @GET("/api/customer/available/")
    void checkAvailability( @Header("Authorization") String _token,
                            @Query("mobile") String mobile,
                            Callback<EmptyReply> response);

    /**
     * remarks is the only form field, so a null remarks is dropped and the POST goes out with an
     * empty form body.
     */
    @FormUrlEncoded
    @POST("/api/customer/{id}/disapprove/")
    void disapproveCustomer( @Header("Authorization") String _token,
                             @Path("id") String id,
                             @Field("remarks") String remarks,
                             Callback<IdentityVerification> response);

    /**
     * Takes no paging or filter arguments. The reply is parsed into the same ApplicationPage type
     * that the paged customer list uses.
     */
    @GET("/api/customer/to_review/")
    void getToReviewCustomers( @Header("Authorization") String authToken,
                       Callback<ApplicationPage> response);

    /**
     * Fetches one customer by path id and parses it as an IdentityVerification, the same type that
     * approve and disapprove return.
     */
    @GET("/api/customer/{id}/")
    void getSingleCustomer(@Header("Authorization") String auth,
                       @Path("id") String id,
                       Callback<IdentityVerification> callback);


    // STATISTICS
    @GET("/api/statistics/")
    void getStats( @Header("Authorization") String _token,
                   @Query("telecom") Integer provider,
                   Callback<ApplicationStatistics> content);

    /**
     * Same endpoint as getStats with an extra dealer filter. Integer values are written with
     * String.valueOf, and a null one is omitted. For example, agent 7 and provider 1 give
     * /api/statistics/?dealer=7&telecom=1, while a null agent gives the same request as getStats.
     */
    @GET("/api/statistics/")
    void getDealerStats( @Header("Authorization") String _token,
                   @Query("dealer") Integer agent,
                         @Query("telecom") Integer provider,
                   Callback<ApplicationStatistics> content);

    // LOOKUP
    @GET("/api/constants/")
    void getConstants( @Header("Authorization") String _token,
                       Callback<LookupData> response);

    // BALANCE
    @GET("/api/me/balance/")
    void getCurrentBalance( @Header("Authorization") String _token,
                            Callback<Balance> response);

    /**
     * amount is sent exactly as the caller formats it, with no numeric conversion. A value of
     * "500" becomes the form body amount=500.
     */
    @FormUrlEncoded
    @POST("/api/mpos/add_balance/")
    void addBalance( @Header("Authorization") String _token,
                     @Field("amount") String amount,
                     Callback<EmptyPayload> response);


    // AGENT
    @GET("/api/dealer/")
    void listDealer( @Header("Authorization") String _token,
                     @Query("page_size") String page_size,
                     @Query("page") String page,
                     @Query("order") String order,
                     Callback<UserPage> response);

    /**
     * Dealer counterpart of listCustomerByDate. A null date removes mdate, and the request is then
     * the same as listDealer.
     */
    @GET("/api/dealer/")
    void listDealerByDate( @Header("Authorization") String _token,
                           @Query("mdate") String date,
                           @Query("page_size") String page_size,
                           @Query("page") String page,
                           @Query("order") String order,
                           Callback<UserPage> response);

    /**
     * The deleted dealer's id goes into the path. The reply is parsed as a UserPage, the same type
     * the dealer listing uses.
     */
    @DELETE("/api/dealer/{id}/")
    void deleteDealer(@Header("Authorization") String auth,
                      @Path("id") String id,
                      Callback<UserPage> callback);


    /**
     * The reply is not bound to a model type. Callers receive whatever untyped structure the
     * configured converter produces for Object and must inspect it themselves.
     */
    @GET("/api/dealer/agents/")
    void getAgents( @Header("Authorization") String _token,
                               @Query("deep") String deep,
                               @Query("page_size") String page_size,
                               @Query("page") String page,
                               @Query("order") String order,
                    Callback<Object> content);


    // TRANSACTION
    @GET("/api/mpos/")
    void listLog( @Header("Authorization") String _token,
                  @Query("page_size") String page_size,
                  @Query("page") String page,
                  @Query("order") String order,
                  Callback<TransactionPage> response);

    /**
     * Transaction log list narrowed by mdate. A null date makes it identical to listLog, and
     * listFilteredLog covers the wider set of filters on the same path.
     */
    @GET("/api/mpos/")
    void listLogByDate( @Header("Authorization") String _token,
                        @Query("mdate") String date,
                        @Query("page_size") String page_size,
                        @Query("page") String page,
                        @Query("order") String order,
                        Callback<TransactionPage> response);
    /**
     * Every filter is optional, and any null value is dropped from the query string.
     */
    @GET("/api/mpos/")
    void listFilteredLog( @Header("Authorization") String _token,
                          @Query("page_size") String page_size,
                          @Query("page") String page,
                          @Query("order") String order,
                          @Query("search") String search,
                          @Query("status") String status,
                          @Query("action") String action,
                          @Query("to") String to,
                          @Query("sdate") String sdate,
                          @Query("edate") String edate,
                          Callback<TransactionPage> response);


        /**
         * Method name as spelled here. The reply is expected as a list of Sale. A null dealer
         * drops the only filter, so the request becomes a bare GET /api/transaction/.
         */
        @GET("/api/transaction/")
        void getTransactionHitory(@Header("Authorization") String authToken,
                                         @Query("dealer") String dealer,
                                         Callback<List<Sale>> response);

        /**
         * amount is an Integer form field, so 250 is sent as amount=250. A null amount or dealer
         * is silently left out of the body rather than being rejected on the client.
         */
        @FormUrlEncoded
        @POST("/api/transaction/pay/")
        void submitPayment(@Header("Authorization") String authToken,
                           @Field("dealer") String dealer,
                           @Field("amount") Integer amount,
                           Callback<Sale> response);

    // FEEDBACK
    @FormUrlEncoded
    @POST("/api/feedback/")
    void submitFeedback(@Header("Authorization") String authToken,
                        @Field("dealer") int dealer,
                        @Field("title") String title,
                        @Field("description") String description,
                        Callback<Object> response);

    // DEVICE
    @FormUrlEncoded
    @POST("/api/device/")
    void sendRegID(@Header("Authorization") String authToken,
                   @Field("device_id") String deviceID,
                   @Field("reg_id") String regID,
                   @Field("os_version") String osVersion,
                   @Field("api_version") String apiVersion,
                   @Field("device_model") String deviceModel,
                   @Field("device_width") String deviceWidth,
                   @Field("device_height") String deviceHeight,
                   Callback<Object> response);

    // USSD
    @FormUrlEncoded
    @POST("/api/mpos/")
    void sendUSSDLog(@Header("Authorization") String authToken,
                     @Field("to") String to,
                     @Field("amount") Integer amount,
                     @Field("mobile") Long mobile,
                     @Field("ussd_code") String ussd_code,
                     @Field("state") Integer state,
                     @Field("action") String actionCode,
                     Callback<Object> response);

    /**
     * Carries the same fields as sendUSSDLog but uses PUT on the record's own path. sendUSSDLog
     * itself POSTs to /api/mpos/, the same path the log listings read with GET. Null fields are
     * omitted, so only the non-null values reach the server. mobile is a Long and is written as
     * its decimal digits.
     */
    @FormUrlEncoded
    @PUT("/api/mpos/{id}/")
    void updateUSSDLog(@Header("Authorization") String authToken,
                       @Path("id") String id,
                     @Field("to") String to,
                     @Field("amount") Integer amount,
                     @Field("mobile") Long mobile,
                     @Field("ussd_code") String ussd_code,
                     @Field("state") Integer state,
                     @Field("action") String actionCode,
                     Callback<Object> response);

    // NTC TOPUP
    @FormUrlEncoded
    @POST("/api/mpos/prepaid/")
    void prepaidTopup(@Header("Authorization") String authToken,
                        @Field("to") String mobileNumber,
                        @Field("amount") String amount,
                        Callback<EmptyPayload> response);

    /**
     * Same argument shape as prepaidTopup. Only the path differs, and the number goes in the form
     * field named to.
     */
    @FormUrlEncoded
    @POST("/api/mpos/postpaid/")
    void postpaidTopup(@Header("Authorization") String authToken,
                       @Field("to") String mobileNumber,
                        @Field("amount") String amount,
                        Callback<EmptyPayload> response);

    /**
     * Reuses the top-up form shape for landlines. The parameter named mobileNumber fills the same
     * to field here.
     */
    @FormUrlEncoded
    @POST("/api/mpos/landline/")
    void landlineTopup(@Header("Authorization") String authToken,
                       @Field("to") String mobileNumber,
                        @Field("amount") String amount,
                        Callback<EmptyPayload> response);

    // NCELL TOPUP
    @FormUrlEncoded
    @POST("/api/mpos/ncell/")
    void ncellTopup(@Header("Authorization") String authToken,
                    @Field("to") String mobileNumber,
                    @Field("amount") String amount,
                    Callback<EmptyPayload> response);


    // IMAGE UPLOAD
    @Multipart
    @POST("/api/identity-image/")
    void uploadIDImage(@Header("Authorization") String auth,
                          @Part("image") TypedFile image,
                          @Part("Disposition") String disposition,
                          @Part("filename") String filename,
                          @Part("Content-Type") String contentType,
                          Callback<Attachment> callback);

    /**
     * Identical to uploadIDImage except for the path. The strings go as separate multipart parts
     * literally named "Disposition", "filename" and "Content-Type", not as headers of the image
     * part.
     */
    @Multipart
    @POST("/api/application-image/")
    void uploadAppImage(@Header("Authorization") String auth,
                    @Part("image") TypedFile image,
                    @Part("Disposition") String disposition,
                    @Part("filename") String filename,
                    @Part("Content-Type") String contentType,
                    Callback<Attachment> callback);

    // BALANCE TRANSFER
    @FormUrlEncoded
    @POST("/api/mpos/balc_transfer/")
    void balanceTransfer(@Header("Authorization") String authToken,
                              @Field("to") String mobileNumber,
                              @Field("amount") String amount,
                              Callback<EmptyPayload> response);

    // ADSL TOPUP
    @FormUrlEncoded
    @POST("/api/mpos/adsl_volume/")
    void adslVolTopup(@Header("Authorization") String authToken,
                     @Field("to") String mobileNumber,
                     @Field("amount") String amount,
                     Callback<EmptyPayload> response);

    /**
     * Twin of adslVolTopup that differs only in the path. Both send to and amount as strings, and
     * both parse the reply as an EmptyPayload.
     */
    @FormUrlEncoded
    @POST("/api/mpos/adsl_unlimited/")
    void adslUnTopup(@Header("Authorization") String authToken,
                    @Field("to") String mobileNumber,
                    @Field("amount") String amount,
                    Callback<EmptyPayload> response);

    // NOTIFICATION
    @GET("/api/notification/")
    void getDealerNotification( @Header("Authorization") String _token,
                          Callback<List<NotificationRecord>> reply);

    /**
     * A POST with no fields or body. Only the notification id in the path tells the server which
     * record to mark. The updated record comes back as a NotificationRecord.
     */
    @POST("/api/notification/{id}/view/")
    void dismissDealerNtification( @Header("Authorization") String _token,
                             @Path("id") String id,
                             Callback<NotificationRecord> reply);


    // AUTH
    @FormUrlEncoded
    @POST("/api/inquiry/")
    void submitInquiry(@Header("X-CSRFToken") String authToken,
                       @Field("name") String name,
                       @Field("phone") String phone,
                       @Field("email") String email,
                       @Field("title") String title,
                       @Field("description") String description,
                       Callback<Object> response);

    /**
     * Uses an X-CSRFToken header instead of Authorization, because no token exists before login.
     * The argument named email fills the form field username. A null csrf omits the header
     * entirely.
     */
    @FormUrlEncoded
    @POST("/api/login/")
    void login( @Header("X-CSRFToken") String csrf,
                @Field("username") String email,
                @Field("password") String password,
                Callback<AuthToken> reply);

    // SIM RANGE
    @GET("/api/sim/")
    void getMyRangeByDate(@Header("Authorization") String authToken,
                          @Query("mdate") String date,
                          Callback<List<RangeRecord>> response);

    /**
     * Sends dealer, mdate and order on the SIM range path, dropping any that are null. With all
     * three null it becomes the same request as getMyRange.
     */
    @GET("/api/sim/")
    void listRangeByDate(@Header("Authorization") String authToken,
                         @Query("dealer") String dealer,
                          @Query("mdate") String date,
                          @Query("order") String order,
                          Callback<List<RangeRecord>> response);

    /**
     * Sends only the Authorization header to /api/sim/. Which ranges come back depends on the
     * server and the token alone.
     */
    @GET("/api/sim/")
    void getMyRange(@Header("Authorization") String authToken,
                    Callback<List<RangeRecord>> response);

    /**
     * Builds exactly the same request as getMyRange: same method, path, header and reply type.
     */
    @GET("/api/sim/")
    void getRange(@Header("Authorization") String authToken,
                  Callback<List<RangeRecord>> response);

    /**
     * Like listRangeByDate without mdate. A null dealer or order is omitted from the query.
     */
    @GET("/api/sim/")
    void getAllRange(@Header("Authorization") String authToken,
                     @Query("dealer") String dealer,
                     @Query("order") String order,
                    Callback<List<RangeRecord>> response);

    /**
     * Deletes the range whose id is placed in the path. The reply is parsed as a single
     * RangeRecord.
     */
    @DELETE("/api/sim/{id}/")
    void deleteSimRange(@Header("Authorization") String auth,
                        @Path("id") String id,
                      Callback<RangeRecord> callback);

    /**
     * Creates a range with POST to the same /api/sim/ path the getters read. range is sent as the
     * caller's string without any parsing.
     */
    @FormUrlEncoded
    @POST("/api/sim/")
    void submitRange(@Header("Authorization") String authToken,
                   @Field("dealer") String dealer,
                   @Field("range") String range,
                   Callback<RangeRecord> response);

    /**
     * Same fields as submitRange, but as a PUT on the range's own path. A null dealer or range is
     * omitted from the body.
     */
    @FormUrlEncoded
    @PUT("/api/sim/{id}/")
    void updateRange(@Header("Authorization") String auth,
                  @Path("id") String id,
                  @Field("dealer") String dealer,
                  @Field("range") String range,
                  Callback<RangeRecord> callback);

    // NEW NTC CUSTOMER
    @POST("/api/customer/")
    void addNtcCustomer(
                        @Header("Authorization") String auth,
                        @Body CustomerRequest request,
                        Callback<IdentityVerification> reply);
    @PUT("/api/customer/{id}/")
    void updateNtcCustomer(
                        @Header("Authorization") String auth,
                        @Path("id") String id,
                        @Body CustomerRequest request,
                        Callback<IdentityVerification> reply);


    // NEW NCELL CUSTOMER
    @FormUrlEncoded
    @POST("/api/customer/")
    void addNcellCustomer(
                            @Header("Authorization") String auth,
                            @Field("dealer") String dealer,
                            @Field("mobile") String mobile,
                            @Field("name") String name,
                            @Field("father") String father,
                            @Field("grandfather") String grandfather,
                            @Field("identity_no") String identity_no,
                            @Field("tole") String tole,
                            @Field("ward") String ward,
                            @Field("ctole") String ctole,
                            @Field("cward") String cward,
                            @Field("telecom") Integer telecom,
                            @Field("identity_type") Integer identity_type,
                            @Field("district") Integer district,
                            @Field("vdc_muni") Integer vdc_muni,
                            @Field("cdistrict") Integer cdistrict,
                            @Field("cvdc_muni") Integer cvdc_muni,
                            @Field("identity_issued_on") String identity_issued_on,
                            @Field("identity_date_type") String identity_date_type,
                            Callback<IdentityVerification> reply);

    /**
     * Form-encoded update on the same path as updateNtcCustomer. Null strings or Integers are left
     * out, so only the fields given are sent. For example, district 27 is sent as district=27.
     */
    @FormUrlEncoded
    @PUT("/api/customer/{id}/")
    void updateNcellCustomer(
                        @Header("Authorization") String auth,
                        @Path("id") String id,
                        @Field("dealer") String dealer,
                        @Field("mobile") String mobile,
                        @Field("name") String name,
                        @Field("father") String father,
                        @Field("grandfather") String grandfather,
                        @Field("identity_no") String identity_no,
                        @Field("tole") String tole,
                        @Field("ward") String ward,
                        @Field("ctole") String ctole,
                        @Field("cward") String cward,
                        @Field("telecom") Integer telecom,
                        @Field("identity_type") Integer identity_type,
                        @Field("district") Integer district,
                        @Field("vdc_muni") Integer vdc_muni,
                        @Field("cdistrict") Integer cdistrict,
                        @Field("cvdc_muni") Integer cvdc_muni,
                        @Field("identity_issued_on") String identity_issued_on,
                        @Field("identity_date_type") String identity_date_type,
                        Callback<IdentityVerification> reply);



    // New Dealer
    @FormUrlEncoded
    @POST("/api/dealer/")
    void addDealer(@Header("Authorization") String auth,
                      @Field("username") String username,
                      @Field("first_name") String firstName,
                      @Field("last_name") String lastName,
                      @Field("email") String email,
                      @Field("is_active") boolean status,
                      @Field("phone") Long mobile,
                      @Field("address") String address,
                      @Field("skip_verification") boolean skip_verification,
                      @Field("rate") Integer rate,
                      @Field("is_pos") boolean is_pos,
                      @Field("password") String password,
                      @Field("repassword") String repassword,
                      @Field("agent_id") String agent_id,
                      @Field("agent_type") Integer agent_type,
                      @Field("minimum_balance") Integer minimumnBal,
                      @Field("ntc_commission") String ntc_comm,
                      @Field("ncell_commission") String ncell_comm,
                      Callback<Account> callback);

    /**
     * Same fields as addDealer, sent as a PUT to the dealer's own path. The primitive booleans are
     * always sent, as true or false. A null password or repassword is omitted, as are null
     * commission strings and null Integers.
     */
    @FormUrlEncoded
    @PUT("/api/dealer/{id}/")
    void updateDealer(@Header("Authorization") String auth,
                          @Path("id") String id,
                          @Field("username") String username,
                          @Field("first_name") String firstName,
                          @Field("last_name") String lastName,
                          @Field("email") String email,
                          @Field("is_active") boolean status,
                          @Field("phone") Long mobile,
                          @Field("address") String address,
                          @Field("skip_verification") boolean skip_verification,
                          @Field("rate") Integer rate,
                          @Field("is_pos") boolean is_pos,
                          @Field("password") String password,
                          @Field("repassword") String repassword,
                          @Field("agent_id") String agent_id,
                          @Field("agent_type") Integer agent_type,
                          @Field("minimum_balance") Integer minimumnBal,
                          @Field("ntc_commission") String ntc_comm,
                          @Field("ncell_commission") String ncell_comm,
                          Callback<Account> callback);


    // CHANGE PASSWORD
    @FormUrlEncoded
    @POST("/api/dealer/change_password/")
    void changePassword(@Header("Authorization") String auth,
                     @Field("password") String password,
                     @Field("repassword") String repassword,
                     Callback<Object> callback);
}
