package com.example.shops;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.shops.adapter.ShopsCategoryAdapter;
import com.example.shops.model.ShopsCategory;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import hdb.android.MainActivity;
import hdb.android.R;

/**
 * Where2Shop category choice. It stores the shop category names (code to name) that the landing
 * reads, lists the categories found near the user, and on a pick keeps the code and name, fetches
 * the blocks with shops of that category (the data of the list, map and camera tabs) and opens the
 * tabs.
 */
public class CategoryList extends AppCompatActivity {
    public static String selectedCategory = "";
    public static String selectedCategoryName = "";
    public static ShopsCategoryAdapter adapter;
    public static ArrayList<ShopsCategory> shopsCategoryArrayList = new ArrayList<>();
    public static ArrayList<ShopsCategory> filteredShopsCategoryArrayList = new ArrayList<>();
    public static JSONObject jsonObject = new JSONObject();
    public static String jsonObjectString = "{}";

    private ListView listView;
    private ProgressDialog progress;
    private boolean loadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops_category_list);
        setTitle("Where2Shop");
        listView = findViewById(R.id.categoryList);
        listView.setOnItemClickListener((parent, view, position, id) -> choose(position));
        if (storeCategoryNames() && MainActivityShops.sortedCategory.size() <= 1) {
            // the landing searched before any names were stored: search again to name the codes
            progress = ProgressDialog.show(this, "", "Please wait while we load the information.", true, false);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... v) {
                    MainActivityShops.retrievePOIs();
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    progress.dismiss();
                    showCategories();
                }
            }.execute();
        } else {
            showCategories();
        }
    }

    /** Writes each category label (code to name) into the preferences the landing reads; true when one was missing. */
    private boolean storeCategoryNames() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shops_category), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean added = false;
        try {
            for (Field f : com.example.mapservices.model.ShopsCategory.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
                    String name = (String) f.get(null);
                    added |= !name.equals(prefs.getString(f.getName(), null));
                    editor.putString(f.getName(), name);
                }
            }
        } catch (IllegalAccessException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
        editor.commit();
        return added;
    }

    private void showCategories() {
        if (MainActivityShops.categoryOption == null || MainActivityShops.categoryOption.length == 0) {
            Toast.makeText(this, "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
            return;
        }
        adapter = new ShopsCategoryAdapter(this, MainActivityShops.sortedCategory);
        adapter.setSelectedIndex(getSharedPreferences("SORT_PREFERENCES", MODE_PRIVATE).getInt("shop_category_preference", -1));
        listView.setAdapter(adapter);
    }

    private void choose(int which) {
        selectedCategory = MainActivityShops.categoryMap.get(MainActivityShops.categoryOption[which]);
        selectedCategoryName = MainActivityShops.sortedCategory.get(which);
        adapter.setSelectedIndex(which);
        adapter.notifyDataSetChanged();
        getSharedPreferences("SORT_PREFERENCES", MODE_PRIVATE).edit().putInt("shop_category_preference", which).apply();
        filteredShopsCategoryArrayList = new ArrayList<>();
        for (ShopsCategory shop : MainActivityShops.shopsCategoryArrayList) {
            if (selectedCategory.isEmpty() || shop.getCategoryCode().equalsIgnoreCase(selectedCategory)) {
                filteredShopsCategoryArrayList.add(shop);
            }
        }
        progress = ProgressDialog.show(this, "", "Please wait while we load the information.", true, false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                loadBlocks();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                progress.dismiss();
                if (loadFailed) {
                    Toast.makeText(CategoryList.this, "Could not load the shops. Please try again later.", Toast.LENGTH_LONG).show();
                } else if (shopsCategoryArrayList.isEmpty()) {
                    Toast.makeText(CategoryList.this, "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(CategoryList.this, SwipeFragmentTabsActivity.class));
                }
            }
        }.execute();
    }

    /** Blocks near the user with shops of the chosen category (all shops for "All"), as the AR world's JSON and as a list. */
    private void loadBlocks() {
        loadFailed = false;
        shopsCategoryArrayList = new ArrayList<>();
        Location here = MainActivity.userSelectedLocation;
        String url = selectedCategory.isEmpty()
                ? getString(R.string.map_service_shop) + here.getLongitude() + "&coordY=" + here.getLatitude() + "&radius=200"
                : getString(R.string.map_service_shop_filter) + here.getLongitude() + "&coordY=" + here.getLatitude()
                + "&radius=200&category=" + selectedCategory;
        try (InputStream in = NewFunctionXML.loadXmlFromNetwork(url)) {
            JSONObject json = XML.toJSONObject(NewFunctionXML.convertInputStream(in).toString());
            JSONObject list = json.getJSONObject("POIComShopList");
            JSONArray shops = list.optJSONArray("SHOP");
            if (shops == null) {
                shops = new JSONArray();
                if (list.optJSONObject("SHOP") != null) shops.put(list.getJSONObject("SHOP"));
                list.put("SHOP", shops);
            }
            for (int i = 0; i < shops.length(); i++) {
                JSONObject shop = shops.getJSONObject(i);
                ShopsCategory block = new ShopsCategory();
                block.setLatitude(shop.getDouble("Latitude"));
                block.setLongitude(shop.getDouble("Longtitude"));
                block.setBlkNum(shop.getString("BlkNum"));
                block.setStreet(shop.getString("Street"));
                block.setPostalCode(shop.getString("PostalCode"));
                block.setBldgNum(shop.optString("BldgGlNum"));
                block.setCategoryCode(selectedCategory);
                block.setShopTitle("BLOCK " + block.getBlkNum() + " " + block.getStreet());
                shopsCategoryArrayList.add(block);
            }
            jsonObject = json;
            jsonObjectString = json.toString();
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            loadFailed = true;
            shopsCategoryArrayList = new ArrayList<>();
            jsonObject = new JSONObject();
            jsonObjectString = "{}";
        }
    }
}
