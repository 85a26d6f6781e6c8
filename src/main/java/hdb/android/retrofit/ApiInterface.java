package hdb.android.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiInterface {

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newAppVersion.json")
    Call<ResponseBody> getApplicationVersionCodeUpdateDetails();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/common/fi10/script/eServiceListingForMobile.json")
    Call<ResponseBody> getServiceList();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/common/fi10/script/Featured.json")
    Call<ResponseBody> featuredDataJson();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/common/fi10/script/Popular.json")
    Call<ResponseBody> popularDataJson();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newInsideTheFlat.json")
    Call<ResponseBody> InsideTheFlat_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newOutsideTheFlat.json")
    Call<ResponseBody> OutsideTheFlat_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newCarParkMattersContact.json")
    Call<ResponseBody> CarParkMattersContact_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newBranchOffice.json")
    Call<ResponseBody> branchOffice_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newRegistryOfRenovationContractors.json")
    Call<ResponseBody> RRC_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newGeneral.json")
    Call<ResponseBody> General_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newRental.json")
    Call<ResponseBody> Rental_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newCommercial.json")
    Call<ResponseBody> Commercial_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newTCMR.json")
    Call<ResponseBody> TCMR_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newVacantLand.json")
    Call<ResponseBody> VacantLand_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newSales.json")
    Call<ResponseBody> Sales_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newSaleOfArchitecturalPlan.json")
    Call<ResponseBody> SaleOfArchitecturalPlan_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newSERS.json")
    Call<ResponseBody> SERS_Details();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newExplore.json")
    Call<ResponseBody> newExploreJson();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/common/fi10/script/maintMsgForMobile.json")
    Call<ResponseBody> getAnnouncementList();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/bus.json")
    Call<ResponseBody> getBusNumbers();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/train.json")
    Call<ResponseBody> getTrainNumbers();

    /**
     * Get method used to retrieve json details from remote server based on url
     * @return JSON Details
     */
    @GET("web/fi10/mobilehdb/newPublicHoliday.json")
    Call<ResponseBody> getPublicHolidayJsonDetails();
}
