/*
 * Shows one level of a location list beside the device's current address, which comes from a Baidu
 * LocationClient. The list comes from the fragment arguments, and tapping an entry that has
 * children pushes a LocationSecondFragment for them onto the back stack. The lookup starts only
 * once both fine and coarse location permissions are held, either at once or after the permission
 * result arrives. The first non-null fix stops the client and fills the address label. Tapping the
 * label then either returns the fix to the calling activity and finishes it, or, if no address
 * came back, restarts the client.
 */
package com.syrimex.myss.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lordazo.baidumapmodule.MapLocationService;
import com.lordazo.view.InfoView;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseFragment;
import com.syrimex.myss.base.CommonAdapter;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.model.LocationModel;
import com.syrimex.myss.util.Constants;
import com.syrimex.myss.util.TimeUtil;

import java.util.ArrayList;

public class LocationFirstFragment extends BaseFragment implements BDLocationListener
{

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Created in startLoc and kept so that onDestroyView and the retry click can stop or restart
     * it; it stays null until permissions allow a lookup.
     */
    LocationClient client;
    @Bind(R.id.addressContent)
    TextView mAddressContent;

    /**
     * Stores the list as parcelables under "model", where initView reads it back; a null list
     * makes initView return early, so no list is shown and no location lookup is made.
     */
    public static LocationFirstFragment newInstance(ArrayList<LocationModel> model)
    {
        LocationFirstFragment fragment = new LocationFirstFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_location_first, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // Stops a running lookup so fixes don't reach a listener whose views are gone; it is
        // skipped when no client was ever created.
        if (client != null)
        {
            client.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by checkLoc is handled; it asks for fine and then coarse location,
        // so results 0 and 1 match those two in that order.
        if (requestCode == Constants.REQUEST_PERMISSION_LOCATION)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                startLoc();
            }
            else
            {
                showMsg("申请位置权限失败");
            }
        }
    }

    @Override
    protected void initView()
    {
        ArrayList<LocationModel> model = getArguments().getParcelableArrayList("model");
        if (model == null)
        {
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setAdapter(new CommonAdapter<LocationModel>(model, R.layout.item_location)
        {
            @Override
            public void convert(CommonHolder holder, final LocationModel item, int position)
            {
                InfoView infoView = holder.getView(R.id.infoView);
                infoView.setTitle(item.name);
                infoView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Entries without children do nothing. Entries with children replace the
                        // container with the next level, and the back stack entry lets Back return
                        // to this list; commitAllowingStateLoss lets the commit go through even
                        // after the activity has saved its state.
                        if (!item.children.isEmpty())
                        {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragmentContainer, LocationSecondFragment.newInstance(item.children), "LocationSecondFragment").addToBackStack("LocationSecondFragment")
                                    .commitAllowingStateLoss();
                        }
                    }
                });
            }
        });

        checkLoc();
    }

    private void checkLoc()
    {
        // With both permissions held, the lookup starts at once. Otherwise a request is made when
        // at least one permission returns false from shouldShowRequestPermissionRationale, and
        // only when both return true is the failure message shown with no request.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            startLoc();
        }
        else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.REQUEST_PERMISSION_LOCATION);
        }
        else
        {
            showMsg("申请位置权限失败");
        }
    }

    private void startLoc()
    {
        MapLocationService service = MapLocationService.getInstance(mContext);
        LocationClientOption option = service.getDefaultLocationClientOption();
        option.setScanSpan(-1);
        // Each call builds a new client with the map module's default options and registers this
        // fragment as its listener; onReceiveLocation stops it after the first non-null fix.
        client = new LocationClient(mContext);
        client.setLocOption(option);
        client.registerLocationListener(this);
        client.start();
    }

    @Override
    public void onReceiveLocation(final BDLocation location)
    {
        if (location != null)
        {
            // Stopping here makes each lookup a single fix; the retry click below restarts the
            // same client, with this listener still registered.
            client.stop();
            String msg = "";
            if (!TextUtils.isEmpty(location.getAddrStr()))
            {
                msg += location.getAddrStr();
                mAddressContent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        LocationModel model = new LocationModel();
                        // The result's name is the most specific non-empty level and its parent is
                        // the level above, or empty. For example, an empty district with a city
                        // and a province gives name = city and parentName = province; with none of
                        // the three, the name is the failure text.
                        if (!TextUtils.isEmpty(location.getDistrict()))
                        {
                            model.name = location.getDistrict();
                            model.parentName = (TextUtils.isEmpty(location.getCity()) ? "" : location.getCity());
                        }
                        else if (!TextUtils.isEmpty(location.getCity()))
                        {
                            model.name = location.getCity();
                            model.parentName = (TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
                        }
                        else if (!TextUtils.isEmpty(location.getProvince()))
                        {
                            model.name = location.getProvince();
                            model.parentName = (TextUtils.isEmpty(location.getCountry()) ? "" : location.getCountry());
                        }
                        else
                        {
                            model.name = "定位失败";
                            model.parentName = "";
                        }
                        Intent intent = new Intent();
                        intent.putExtra("dataResult", model);
                        // The caller gets the fix's coordinates beside the model, while a pick
                        // made in LocationSecondFragment returns only the item.
                        intent.putExtra("lat", TimeUtil.getLocation(location.getLatitude()));
                        intent.putExtra("lon", TimeUtil.getLocation(location.getLongitude()));
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                });
                
            }
            // msg is still empty only when the address string was empty, so the label shows the
            // failure text and a tap retries; with an address, the label's click returns the
            // result instead.
            if (TextUtils.isEmpty(msg))
            {
                msg += "定位失败";
                mAddressContent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mAddressContent.setText("正在定位...");
                        client.start();
                    }
                });
            }
            mAddressContent.setText(msg);
        }
    }
}
