/*
 * Declares the server calls as Retrofit methods. Every method except getStudentData is a
 * form-encoded POST to the single MOBILE_SERVICES path, where the method field names the server
 * operation and the other parameters become form fields. Observable-returning calls come back as
 * Observables and Single-returning calls as Singles, and the receivers here subscribe to them with
 * an Observer. getStudentData is the only GET, and it takes a whole URL in place of the common
 * path. The two doLogin overloads and the two sendVerification overloads differ only in their
 * parameter lists, so the count and types of the arguments decide which form is sent.
 */
package com.welratec.btrackdriver.remote;

import com.google.gson.JsonObject;
import com.welratec.btrackdriver.model.ActivationItem;
import com.welratec.btrackdriver.model.LoginImeiDetailItem;
import com.welratec.btrackdriver.model.LoginItem;
import com.welratec.btrackdriver.model.PointStatusItem;
import com.welratec.btrackdriver.model.StudentItem;
import com.welratec.btrackdriver.model.TripDetailItem;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.model.TripRunningItem;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * This interface defines various network call with method,url and method parameter.
 */

public interface VtsService {

    /**
     * The short login form sends only the mobile number, IMEI and project id.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<LoginItem>> doLogin(@Field("method") String method, @Field("MobileNumber") String mobilenumber, @Field("ImeiNo") String imei, @Field("ProjectId") String projectId);

    /**
     * This overload adds the type, phone brand, model, OS and app versions and OS type, but sends
     * no ProjectId field.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<LoginItem>> doLogin(@Field("method") String method, @Field("MobileNumber") String mobilenumber, @Field("ImeiNo") String imei, @Field("Type") String type, @Field("PhoneBrand") String phoneBrand, @Field("PhoneModel") String phoneModel, @Field("OSVersion") String osVersion, @Field("AppVersion") String appVersion,@Field("OSType") String osType);

    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<ArrayList<JsonObject>>> sendVerification(@Field("method") String method, @Field("DriverId") int driverId, @Field("MobileNumber") String mobilenumber, @Field("ImeiNo") String imei, @Field("Password") String oldPassword, @Field("OTP") String bypassOtp, @Field("VerificationPassword") String VerificationPassword, @Field("FcmKey") String firebaseToken,@Field("DeviceType") String deviceType,@Field("ProjectId") String projectId,@Field("package") String packageName
    , @Field("VersionCode") String versionCode, @Field("Type") String type
            , @Field("PhoneBrand") String phoneBrand, @Field("PhoneModel") String phoneModel, @Field("OSVersion") String osVersion, @Field("AppVersion") String appVersion, @Field("VehicleId") int vehicleId
            , @Field("IsLicenceCheck") boolean isLicenceCheck, @Field("SchoolId") int schoolId,@Field("Logout") boolean isLogout);

    /**
     * Looks up activation by key. The response data is read as a list of ActivationItem.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<ArrayList<ActivationItem>>> getToConnectStatus(@Field("method") String method, @Field("activationkey") String activationKey);


    /**
     * It returns a raw ApiResponse with no type argument. Its caller in this document reads only
     * getResult.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse> isDeviceActive(@Field("method") String method, @Field("Imei") String imei);

    /**
     * Search by name, point, ids, QR codes and trip. DriverId is a String here, while other calls
     * send it as an int.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse<ArrayList<StudentItem.StudentInfo>>> getStudentSearchData(@Field("method") String method, @Field("StudentName") String StudentName
            , @Field("StudentPointId") String StudentPointId, @Field("StudentIds") String StudentIds
            , @Field(value = "QrCodes") String QrCodes, @Field(value = "ActualTripId") int ActualTripId,
                                                                                 @Field(value = "DriverId") String DriverId);


    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse<ArrayList<PointStatusItem>>> getActualTripPointStatus(@Field("method") String method, @Field("TripDefinitionId") int tripDefinitionId,@Field("ActualTripId") int actualTripId);




    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse<StudentItem>> getStartPointEndPointAttendanceList(@Field("method") String method, @Field("ActualTripId") int actualTripId);


    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse<StudentItem>> getStudentsOnPointData(@Field("method") String method, @Field("PointId") int pointId,@Field("TripId") int tripId);

    /**
     * This dashboard variant identifies the point by trip definition, student point and actual
     * trip, rather than by PointId and TripId as the call above does.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse<StudentItem>> getStudentsOnPointDataDashboard(@Field("method") String method, @Field("TripDefinitionId") int tripDefinitionId,@Field("StudentPointId") int studentPointId,@Field("ActualTripId") int actualTripId);




    /**
     * This shorter sendVerification returns a raw ApiResponse and has no device or school fields.
     * It orders Type, package and ProjectId differently from the full form, so callers must follow
     * this exact signature.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse> sendVerification(@Field("method") String method, @Field("DriverId") int driverId, @Field("MobileNumber") String mobilenumber, @Field("ImeiNo") String imei, @Field("Password") String oldPassword, @Field("OTP") String bypassOtp, @Field("VerificationPassword") String VerificationPassword, @Field("FcmKey") String firebaseToken,@Field("DeviceType") String deviceType,@Field("Type") String type, @Field("package") String packageName,@Field("ProjectId") String projectId , @Field("VersionCode") String versionCode
            , @Field("Logout") boolean isLogout);

    /**
     * Requests a new IMEI record for a driver and vehicle, and returns it as LoginImeiDetailItem.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<LoginImeiDetailItem>> getNewImeiNumber(@Field("method") String method, @Field("DriverId") int driverId,@Field("ImeiNo") String imeiNo,@Field("VehicleId") int vehicleId,@Field("FcmKey") String fcmKey,@Field("DeviceType") String deviceType,@Field("package") String packageName);


    /**
     * Records one student's attendance at a point. IsBoarding and IsPresent are sent as true or
     * false.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse> addStudentAttendance(@Field("method") String method, @Field("PointId") int pointId, @Field("TripId") int tripId, @Field("StudentId") String studentId
            , @Field("QrCodeTag") String QrCodeTag, @Field("IsBoarding") boolean isBoarding, @Field("IsPresent") boolean isPresent);

    /**
     * Takes several students in one call through the StudentIds and QrCodeTags strings, all with
     * the same IsPresent value.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse> addStartPointEndPointAttendance(@Field("method") String method, @Field("ActualTripId") int actualTripId, @Field("StudentIds") String studentId
            , @Field("QrCodeTags") String QrCodeTag, @Field("IsPresent") boolean isPresent);

    /**
     * The url argument is used as given: an absolute URL replaces the base URL, and a relative one
     * resolves against it. The time-zone interceptor still adds its parameter.
     */
    @GET
    Observable<ApiResponse<StudentItem>> getStudentData(@Url String url);



    /**
     * Fetches the driver's next trip. The alarm receiver stores only today's trips from this
     * response.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<TripOverviewItem>> getLatestTripData(@Field("method") String method, @Field("DriverId") int driverId);

    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<TripDetailItem>> getTripDetailData(@Field("method") String method, @Field("TripId") int tripId, @Field("ActualTripId") int actualTripId, @Field("TripType") String tripType);



    /**
     * Sends the path and point coordinates and their times as strings, in whatever format the
     * caller builds.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Single<ApiResponse> addTrip(@Field("method") String method, @Field("TripName") String TripName, @Field("DriverId") int DriverId
            , @Field("PathLatlong") String PathLatlong,@Field("PointLatlong") String PointLatlong
            , @Field("PathTime") String PathTime, @Field("PointTime") String PointTime);


    /**
     * TripStartTime is sent as the decimal text of the long value.
     */
    @FormUrlEncoded
    @POST(ApiConstant.MOBILE_SERVICES)
    Observable<ApiResponse<TripRunningItem>> getRunningTripPointInfo(@Field("method") String method,@Field("ActualTripId") int ActualTripId,@Field("CurrentLatLong") String currentLatLong,@Field("EndPointLatLong") String endPointLatLong,@Field("TripStartTime") long tripStartTime);




}
