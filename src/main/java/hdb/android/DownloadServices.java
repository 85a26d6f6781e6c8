/*
 * Downloads the e-service catalogue and stores each entry both in the local database and in the
 * "ESERVICES" preferences. run only enqueues a Retrofit call, so the parsing and storing happen
 * later in the callback, not on this thread. The reply nests services inside subcategories inside
 * categories under "eservicelist". For each service, the trimmed name, HTML-decoded URL,
 * fileupload flag and id go to DBAdapter.insertService, and the name is also mapped to the URL in
 * preferences.
 */
package hdb.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.example.util.DBAdapter;

import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadServices extends Thread {

    /**
     * A static field, so every instance shares it; it is reassigned on each getFromJSON call.
     */
    static SharedPreferences mHDBSettings;
    private Activity parentActivity;

    public DownloadServices(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public void run() {
        getFromJSON();
    }

    private void getFromJSON() {
        ApiInterface apiService = ApiClient.getApiClient().create(ApiInterface.class);
        mHDBSettings = parentActivity.getSharedPreferences("ESERVICES", Context.MODE_PRIVATE);
        Call<ResponseBody> call = apiService.getServiceList();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An empty body returns before the database is opened, so there is nothing to
                // close.
                if (response.body() == null) {
                    return;
                }
                DBAdapter dbAdapter = new DBAdapter(parentActivity.getApplicationContext());
                dbAdapter.open();
                SharedPreferences.Editor editor;
                try {
                    // string() consumes the body, so it can be read only once.
                    JSONObject jObj = new JSONObject(response.body().string());
                    JSONObject eservicelist = jObj.getJSONObject("eservicelist");
                    JSONArray category = eservicelist.getJSONArray("category");

                    for (int cat = 0; cat < category.length(); cat++) {
                        JSONObject cat_obj = category.getJSONObject(cat);
                        JSONArray subcat = cat_obj.getJSONArray("subcategory");

                        for (int scat = 0; scat < subcat.length(); scat++) {
                            JSONObject scat_obj = subcat.getJSONObject(scat);
                            JSONArray eservice = scat_obj.getJSONArray("eservice");

                            for (int serv = 0; serv < eservice.length(); serv++) {
                                JSONObject serv_obj = eservice.getJSONObject(serv);
                                String id = serv_obj.getString("eserviceid");
                                String name = serv_obj.getString("eservicename");
                                String fileupload = serv_obj.getString("fileupload");
                                String url = serv_obj.getString("url");
                                // Html.fromHtml decodes entities such as "&amp;" to "&", and the
                                // same decoded, trimmed URL goes to both the database and
                                // preferences.
                                dbAdapter.insertService(name.trim(), Html.fromHtml(url).toString().trim(), fileupload.trim(), id.trim());
                                editor = mHDBSettings.edit();
                                editor.putString(name.trim(), Html.fromHtml(url).toString().trim());
                                // commit writes synchronously once per service. A repeated service
                                // name overwrites the earlier URL in preferences.
                                editor.commit();
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    // A parse error partway through keeps the services already inserted; the
                    // finally block still closes the database.
                    e.getMessage();
                } finally {
                    dbAdapter.close();
                }
            }
            // A network failure is ignored and leaves the stored data unchanged.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

}
