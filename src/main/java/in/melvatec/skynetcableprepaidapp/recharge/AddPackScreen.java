/*
 * Loads the packs available for one service from the server, shows them as a checkable list with
 * the already flagged packs on top, and sends the chosen pack ids back when the recharge button is
 * pressed. onResume starts RechargeTask, which posts the lcoId and service id, merges the package,
 * bouquet and alacarte arrays into one list, flags each item "true" or "false" against the id
 * arrays in the response, and fills sortedPacks; onPostExecute hands that array to the adapter
 * through jArrList. The adapter draws each row from jArrList, and each row's checkbox listener
 * keeps selectedPackIds, selectedPrices, the item's flag and the shown total in step. The button
 * runs NextButtonRechargeTask, which posts selectedPackIds to the add-pack endpoint and reports
 * the "key" result in a toast. onSearch narrows jArrList, and onSearchClear points it back at
 * sortedPacks.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.app.Constants;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPackScreen extends Fragment implements AdapterView.OnItemClickListener{

    private RechargeAdapter listAdapter;
    private String serviceid;
    private String mobileno;
    private String canids;
    private String vcid;
    private String stbid;
    private String service;
    private String area;
    private String city;
    private String customerId;
    private String names;
    /**
     * Arrays from the last pack-list load: the three *PackIds arrays hold ids whose items get
     * flagged "true", the three item arrays hold pack objects, and sortedPacks holds every merged
     * item with the flagged ones first.
     */
    private JSONArray bPackIds = new JSONArray(), aPackIds = new JSONArray(), pPackIds = new JSONArray(),
            bouquets = new JSONArray(), alacartes = new JSONArray(), packages = new JSONArray(),
            sortedPacks = new JSONArray(), jsonArray7 = new JSONArray();
    private CheckBox checkBox;
    /**
     * Set true by onSearch and false by onSearchClear.
     */
    private boolean isSearch = false;
    private boolean reach = true;
    public boolean reching = true;
    private ImageLoader imageLoader;
    private NetworkConnection connection;
    private App app;
    private NotificationManager mNotificationManager;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    TextView servicetext;
    public static final String MyPREFERENCES = "MyPrefs" ;

    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    int num = 1;
    TextView total;
    ListView listbou,listala,listpack;
    /**
     * Array the adapter shows. It is either sortedPacks itself or a filtered array that onSearch
     * builds from the previous jArrList.
     */
    private JSONArray jArrList = new JSONArray();
    /**
     * Merged list of every package, bouquet and alacarte object, built by RechargeTask.
     */
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    private JSONObject addPackResponse = new JSONObject();
    private JSONObject response2 = new JSONObject();
    private JSONObject response3 = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();
    /**
     * Ids and prices of the checked items, kept in parallel. addTrueFlagForIds fills them on load
     * and the checkbox listeners change them; getprice sums selectedPrices for the total.
     */
    private ArrayList<String> selectedPackIds = new ArrayList<String>();
    private ArrayList<String> selectedPrices = new ArrayList<String>();
    private TextView rechargebutton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(getActivity());
        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = null;
        try {
            rootLayout = inflater.inflate(R.layout.add_recharge_pack_layout, container, false);
            listpack=rootLayout.findViewById(R.id.dash_list);
            Bundle data = ((RechargeTabNewActivity)getActivity()).getMyData();
            vcid = data.getString("val4");
            stbid = data.getString("val3");
            serviceid = data.getString("val1");
            customerId = data.getString("val2");

            TextView servicetxt =rootLayout.findViewById(R.id.serviceid);
             rechargebutton=rootLayout.findViewById(R.id.addpack_recharge);
             total=rootLayout.findViewById(R.id.addpck_total);
            Log.d("newnewnew", " " +total);

            rechargebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The list is passed by reference and turned into a JSONArray only when
                    // doInBackground runs. The pager moves to page 2 at once, without waiting for
                    // the reply.
                    new NextButtonRechargeTask(app.getAppSettings()._lcoid,serviceid,customerId,selectedPackIds).execute();
                    ((RechargeTabNewActivity)getActivity()).viewPager.setCurrentItem(2);
                }
            });
            // A new adapter replaces the one made in onCreate each time the view is created.
            listAdapter = new RechargeAdapter();
            listpack.setAdapter(listAdapter);
            listpack.setOnItemClickListener(this);

            Log.e("myservice", serviceid);
            servicetxt.setText(serviceid);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootLayout;

    }


    @Override
    public void onResume() {
        super.onResume();
        if (prepareExecuteAsync())
            new AddPackScreen.RechargeTask().execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
    }


    /**
     * Returns true only when the connection reports connected. Otherwise it shows a toast that
     * tells a connecting state apart from being offline, and returns false.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected())
            return true;
        else {
            if(connection.isNetworkConnectingOrConnected())
                Toast.makeText(getActivity(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), "You're offline", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    private class RechargeTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Modal spinner that the user cannot cancel; it is shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        private ProgressDialog mDialog = new ProgressDialog(getActivity());
        private String error_msg = "Server error!";
        private String uDbn;


        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        /**
         * Posts lcoId and service_id to the pack-list endpoint, then builds sortedPacks from the
         * reply. Any JSON or null error, such as a missing array key, ends the load with false,
         * and onPostExecute then leaves jArrList as it was.
         */
        protected Boolean doInBackground(final String... args) {
            try {
                JSONObject data = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                getActivity().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
                data.put("lcoId", app.getAppSettings()._lcoid);
                data.put("service_id",serviceid);
                Log.e("Send:", data.toString());
                response = HttpClient.SendHttpPost(APIUrl.STBPACKLIST.getURL(), data);


                // All six arrays must be in the reply, because getJSONArray throws for a missing
                // key.
                packages = response.getJSONArray("package");
                bouquets = response.getJSONArray ("bouquet");
                alacartes = response.getJSONArray ("alacarte");
                sortedPacks.length();
                mergeMultiJsonArray(packages);
                // The merged array holds the same objects as the response arrays, so the flags set
                // on jArr also show in packages, bouquets and alacartes.
                jArr=mergeMultiJsonArray(packages,bouquets);
                Log.d("mergebouquet", " " + String.valueOf(jArr));
                jArr =mergeMultiJsonArray(jArr,alacartes);
                Log.d("mergealacarte", " " + String.valueOf(jArr));

                bPackIds = response.getJSONArray("bPack");
                aPackIds = response.getJSONArray("aPack");
                pPackIds = response.getJSONArray("pPack");
                // A reload starts the list and the selection afresh, so nothing is counted twice.
                sortedPacks = new JSONArray();
                selectedPackIds.clear();
                selectedPrices.clear();
                // Every item starts as "false", so the two passes below place each item in exactly
                // one group.
                addFalseFlag(jArr);
                Log.d("responseraw", " " + String.valueOf(jArr));
                // Applied for pPack, bPack, aPack, bouquet and alacarte in turn. Each match also
                // appends to selectedPackIds and selectedPrices, so an item matched by more than
                // one array is counted once per match.
                jArr=addTrueFlagForIds(jArr,pPackIds);
                Log.d("responseadded", " " + String.valueOf(jArr));
                jArr=addTrueFlagForIds(jArr,bPackIds);
                Log.d("responseadded1", " " + String.valueOf(jArr));
                jArr=addTrueFlagForIds(jArr,aPackIds);
                Log.d("responseadded2", " " + String.valueOf(jArr));
                jArr=addTrueFlagForIds(jArr,bouquets);
                Log.d("responseadded3", " " + String.valueOf(jArr));
                jArr=addTrueFlagForIds(jArr,alacartes);
                Log.d("responseadded4", " " + String.valueOf(jArr));


                // Already subscribed packs first, then the remaining ones
                for (int d=0;d<jArr.length();d++){
                    Log.d("jArr", "object " +jArr.getJSONObject(d).toString());
                    if(jArr.getJSONObject(d).getString("flag").equalsIgnoreCase("true")){

                        sortedPacks.put(jArr.getJSONObject(d));

                    }
                }
                // Example: merged flags A false, B true, C false give sortedPacks B, A, C. Within
                // each group the merged order is kept.
                for (int d=0;d<jArr.length();d++) {
                    if (jArr.getJSONObject(d).getString("flag").equalsIgnoreCase("false")){

                    sortedPacks.put(jArr.getJSONObject(d));

                    }
                }
                Log.d("newJSONArray", "length " +  sortedPacks.length());
                Log.d("paidpaid", "paidpaid");
                return true;

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            mDialog.dismiss();
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mDialog.dismiss();
            if(success){
                // jArrList and sortedPacks are the same array, so flags changed by the checkboxes
                // are still there after onSearchClear.
                jArrList=sortedPacks;

                Log.d("prepaidneha", "prepaidneha");
                listAdapter.notifyDataSetChanged();
            }
            else{
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();

            }


        }
        /**
         * Compares each item's pack_id string with every entry of array using equals, so a match
         * needs an equal String entry. Example: an item with pack_id "12" and array ["12","40"]
         * gets flag "true", and "12" and the item's price are appended to the selected lists. A
         * JSONException for one pair is printed and the loops go on.
         */
        private  JSONArray addTrueFlagForIds(JSONArray items,JSONArray array){
            for(int i=0;i<items.length();i++){
                for(int a=0;a<array.length();a++){
                    try {
                        JSONObject obj = (JSONObject) items.get(i);
                        Log.d("response", " " + obj);
                        Log.d("responsepack", " " + array.get(a));
                        if (obj.getString("pack_id").equals(array.get(a))) {
                            ((JSONObject) items.get(i)).put("flag", "true");
                            selectedPackIds.add(array.get(a).toString());
                            selectedPrices.add(((JSONObject) items.get(i)).getString("price"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
            return items;
        }

    }
    /**
     * Filters the current jArrList, so repeated searches narrow the previous result until
     * onSearchClear. An item is kept when the lower-cased query occurs in one of the listed
     * fields, read in order. A missing field throws and drops the item unless an earlier field
     * already matched. A null query fails on the first item and leaves the list unchanged.
     */
    public void onSearch(String query) throws JSONException {

        JSONArray filtered = new JSONArray();
        try {
            for (int i = 0; i < jArrList.length(); i++) {
                try {
                    if((jArrList.getJSONObject(i).getString("city").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("canid").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("customer_id").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("building").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("mobileno").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("area").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("subarea").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("customername").toLowerCase().contains(query.toLowerCase()))||
                            (jArrList.getJSONObject(i).getString("society").toLowerCase().contains(query.toLowerCase()))){

                        Log.e("Search:", "Query: " + query + "\nJsonObject: " + jArrList.getJSONObject(i).toString());
                        filtered.put(jArrList.getJSONObject(i));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The filtered array holds the same objects, so a checkbox change made while filtered
            // also changes the item in sortedPacks.
            isSearch = true;
            jArrList = filtered;
            listAdapter.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Shows the full sortedPacks list again.
     */
    public void onSearchClear() {
        jArrList =sortedPacks;
        isSearch = false;
        listAdapter.notifyDataSetChanged();
    }
    /**
     * Sets flag to "false" on every item in place and returns the same array. An entry that get
     * cannot return throws a JSONException, which is printed and skipped.
     */
    private JSONArray addFalseFlag(JSONArray items){
        for(int i=0;i<items.length();i++){
            try {
                Log.d("response", " " + items.get(i));

                ((JSONObject) items.get(i)).put("flag","false");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return items;
    }



    private class NextButtonRechargeTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog mDialog = new ProgressDialog(getActivity());
        private String error_msg = "Server error!";
        private String Lcoid;
        private String Serviceid;
        private String Customerid;
        private ArrayList<String> Packid;

        public NextButtonRechargeTask(String  _lcoid, String _serviceid, String _customer_id,ArrayList<String> packIds){
            Lcoid = _lcoid;
            Serviceid = _serviceid;
            Customerid = _customer_id;
            Packid = packIds;
        }
        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        /**
         * Builds the body from Lcoid and the fragment's serviceid, customerId and selectedPackIds,
         * and posts it to the add-pack endpoint. The result is true only when the reply's key
         * equals 1. A missing key or a null reply gives false.
         */
        protected Boolean doInBackground(final String... args) {
            try {
                JSONObject data = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                data.put("lcoId", Lcoid);
                data.put("service_id",serviceid);
                data.put("customer_id",customerId);
                data.put("pack",new JSONArray(selectedPackIds));
                Log.e("Send:", data.toString());
                addPackResponse = HttpClient.SendHttpPost(APIUrl.AddPACKLIST.getURL(), data);
                Log.d("custrest", "cust1" + String.valueOf(addPackResponse));


                return addPackResponse != null && addPackResponse.getInt("key") == 1;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            mDialog.dismiss();
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            final Handler handler = new Handler();
            // Keep the dialog up a while before closing it
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }

            }, 4000);
            // On success a toast confirms. Otherwise the reply is read again: key 0 shows a
            // failure toast, any other key shows nothing, and a missing key is printed.
            try {
                if (success) {
                    if(addPackResponse.getInt("key") == 1) {
                        Toast.makeText(getActivity(), "Pack added Successfully", Toast.LENGTH_SHORT).show();
                    }

                    Log.d("prepaidneha", "prepaidneha");

                }


                else if(addPackResponse.getInt("key")==0) {
                    Toast.makeText(getActivity(), "Not added Successfully", Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }



    /**
     * Serves rows straight from jArrList, so loads and searches update the list by swapping that
     * reference and calling notifyDataSetChanged.
     */
    public class RechargeAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return jArrList.length();
        }

        @Override
        public Object getItem(final int position) {
            try {

                return jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the position cannot be read, the position itself is returned instead of an item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View row = inflater.inflate(R.layout.addpack_screen_layout, parent, false);
            TextView addpack_pack = row.findViewById(R.id.addpack_pack);
            TextView addpack_serviceid = row.findViewById(R.id.addpack_serviceid);
            TextView addpack_price = row.findViewById(R.id.addpack_price);
            final CheckBox checkBox = row.findViewById(R.id.stb_check);
            Log.d("position", "posiontag" + row);

                try {
                    addpack_pack.setText(jArrList.getJSONObject(position).getString("package"));
                    Log.d("positionpackage", "posiontag" + jArrList.getJSONObject(position).getString("flag").equalsIgnoreCase("true"));
                    if (jArrList.getJSONObject(position).getString("flag").equalsIgnoreCase("true")) {

                        checkBox.setChecked(true);
                        // The total is taken again from selectedPrices each time a selected row
                        // is built, so it always matches that list.
                        total.setText(getprice(selectedPrices).toString());
                        row.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    }

                    // The listener keeps selectedPackIds, selectedPrices and the item's flag in
                    // step.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                            try {
                                if (b) {
                                    // Setting the checkbox to the state it already has raises no
                                    // further change event.
                                    checkBox.setChecked(true);
                                    jArrList.getJSONObject(position).remove("flag");
                                    jArrList.getJSONObject(position).put("flag", "true");
                                    selectedPackIds.add(jArrList.getJSONObject(position).getString("pack_id"));
                                    selectedPrices.add(jArrList.getJSONObject(position).getString("price"));
                                    total.setText(getprice(selectedPrices).toString());
                                    Log.d("totalamount", "" + String.valueOf(selectedPrices));

                                    Log.d("arraylistadded", " " + String.valueOf(selectedPackIds));
                                } else {
                                    jArrList.getJSONObject(position).remove("flag");
                                    jArrList.getJSONObject(position).put("flag", "false");
                                    selectedPackIds.remove(jArrList.getJSONObject(position).getString("pack_id"));
                                    // List.remove(Object) drops the first equal price string. With
                                    // prices ["100","50","100"], unchecking either 100 pack leaves
                                    // ["50","100"] and a total of 150.0.
                                    selectedPrices.remove(jArrList.getJSONObject(position).getString("price"));
                                    total.setText(getprice(selectedPrices).toString());
                                    Log.d("arraylistremove", " " + String.valueOf(selectedPackIds));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    });
                    addpack_price.setText(jArrList.getJSONObject(position).getString("price"));
                    Log.d("checkbox", " " + jArrList.getJSONObject(position).getString("flag"));
                } catch (JSONException e) {
                e.printStackTrace();
                }
            return row;

        }

    }
    /**
     * Sums the prices as floats, and an empty list gives 0.0. A string that is not a number throws
     * NumberFormatException, which neither getView nor the listener catches. Example:
     * ["99.5","150"] gives 249.5, shown as "249.5".
     */
    public  Float getprice(ArrayList<String> list){
        Float total=0F;
        for(int i=0;i<list.size();i++) {
            total=total + Float.parseFloat(list.get(i));

        }
        return  total;
    }

    /**
     * Joins the arrays in argument order into a new array, putting the same objects rather than
     * copies. optJSONObject yields null for an entry that is not an object, and that null is put
     * in its place.
     */
    public static JSONArray mergeMultiJsonArray(JSONArray ... jsonArrays){
        JSONArray finalJsonArray = new JSONArray();
        for(JSONArray jsonArray:jsonArrays)
        {
            for(int i=0;i<jsonArray.length();i++) {
                finalJsonArray.put(jsonArray.optJSONObject(i));
            }

        }
        return finalJsonArray;
    }
}
