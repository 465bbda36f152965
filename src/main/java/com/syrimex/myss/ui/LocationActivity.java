/*
 * Reads a province, city and area hierarchy from a JSON file on the class path. It parses the file
 * into a tree of LocationModel on IO threads, then shows the tree by adding a
 * LocationFirstFragment to the container under the tag "AddressFirstFragment". Permission results
 * are forwarded to the fragment found by that same tag, so the tag used when adding and the tag
 * used for lookup must stay identical. The loading chain is composed with bindToLifecycle, so it
 * is tied to this activity's lifecycle.
 */
package com.syrimex.myss.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.model.LocationModel;
import com.syrimex.myss.ui.fragment.LocationFirstFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationActivity extends BaseActivity {
    @Bind(R.id.fragmentContainer)
    FrameLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
    }

    @Override
    protected void initView() {
        initAddress();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This tag must match the one passed to add() in initAddress, or forwarded permission
        // results are silently dropped.
        Fragment fragment=getSupportFragmentManager().findFragmentByTag("AddressFirstFragment");
        if (fragment!=null){
            fragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    private void initAddress() {

        // Observable.just receives an already opened stream, so the resource lookup runs on the
        // calling thread. A missing resource yields null, and creating the reader then throws,
        // which ends in the error callback.
        Observable.just(getClass().getClassLoader().getResourceAsStream("assets/china_city.json"))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(this.<InputStream>bindToLifecycle())
                .map(new Func1<InputStream, String>() {
                    @Override
                    public String call(InputStream is) {

                        BufferedReader in = null;
                        try {
                            StringBuilder sb = new StringBuilder();
                            in = new BufferedReader(new InputStreamReader(is));
                            // readLine returns null at end of stream, and TextUtils.isEmpty treats
                            // null and "" alike. Reading therefore stops at the end of the file or
                            // at the first empty line, and lines are joined with no separator.
                            while (true) {
                                String line;
                                if (!TextUtils.isEmpty((line = in.readLine()))) {
                                    sb.append(line);
                                } else {
                                    break;
                                }
                            }
                            return sb.toString().trim();
                        } catch (IOException e) {
                            // Wrapping the checked exception lets it leave call() and reach the
                            // subscriber's error callback.
                            throw OnErrorThrowable.from(e);
                        } finally {
                            // Both the stream and the reader are closed in finally, so they are
                            // released whether parsing of lines succeeds or throws.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                })//读取JSON文件
                .observeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<LocationModel>>() {
                    @Override
                    public ArrayList<LocationModel> call(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // If the key is absent, optJSONArray returns null and the length call
                            // below throws, which also ends in the error callback.
                            JSONArray addressList = object.optJSONArray("addressList");

                            ArrayList<LocationModel> models = new ArrayList<>();

                            JSONObject provinceObj;
                            int i, j = addressList.length();
                            for (i = 0; i < j; i++) {
                                provinceObj = addressList.optJSONObject(i);

                                LocationModel provinceModel = new LocationModel();
                                models.add(provinceModel);
                                // Ids are positions within the parent list, not unique across the
                                // tree. For example, the second area of the first city of the
                                // third province gets id 1 and parentId 0, and that city has id 0
                                // and parentId 2.
                                provinceModel.id = i;
                                provinceModel.parentId = -1;
                                provinceModel.name = provinceObj.optString("name");
                                provinceModel.parentName = "中国";

                                JSONArray provinceChildren = provinceObj.optJSONArray("children");
                                // A province without children is still kept in the list, just with
                                // no cities; the same holds for cities without areas.
                                if (provinceChildren == null || provinceChildren.length() == 0) {
                                    continue;
                                }

                                JSONObject cityObj;
                                int k, m = provinceChildren.length();
                                for (k = 0; k < m; k++) {
                                    cityObj = provinceChildren.optJSONObject(k);

                                    LocationModel cityModel = new LocationModel();
                                    provinceModel.children.add(cityModel);
                                    cityModel.id = k;
                                    cityModel.parentId = i;
                                    cityModel.name = cityObj.optString("name");
                                    cityModel.parentName = provinceModel.name;

                                    JSONArray cityChildren = cityObj.optJSONArray("children");
                                    if (cityChildren == null || cityChildren.length() == 0) {
                                        continue;
                                    }


                                    int x, y = cityChildren.length();
                                    for (x = 0; x < y; x++) {


                                        LocationModel areaModel = new LocationModel();
                                        cityModel.children.add(areaModel);
                                        areaModel.id = x;
                                        areaModel.parentId = k;
                                        // Areas are plain strings in the array rather than
                                        // objects, so they are read with optString and have no
                                        // children.
                                        areaModel.name = cityChildren.optString(x);
                                        areaModel.parentName = cityModel.name;
                                    }
                                }
                            }

                            return models;
                        } catch (JSONException e) {
                            throw OnErrorThrowable.from(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<LocationModel>>() {
                    @Override
                    public void call(ArrayList<LocationModel> list) {
                        // Clearing the container first removes any views it held before the
                        // fragment is added.
                        mContainer.removeAllViews();
                        // The map step never returns null, so this branch is taken when the file
                        // has an empty province array.
                        if (list == null || list.isEmpty()) {
                            showMsg("加载失败!");
                        } else {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.fragmentContainer, LocationFirstFragment.newInstance(list), "AddressFirstFragment")
                                    .commitAllowingStateLoss();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, so the user sees no message and the container
                        // is left as it was.
                        throwable.printStackTrace();
                    }
                });

    }


}
