/*
 * Shows one nested level of a location tree as a list and lets the user walk down it. An entry
 * with children pushes a new instance of this fragment for those children onto the back stack. A
 * leaf entry is sent back to the calling activity as its result, and the activity finishes. The
 * list arrives through the fragment arguments, as in LocationFirstFragment.
 */
package com.syrimex.myss.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.lordazo.view.InfoView;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseFragment;
import com.syrimex.myss.base.CommonAdapter;
import com.syrimex.myss.base.CommonHolder;
import com.syrimex.myss.model.LocationModel;

import java.util.ArrayList;

public class LocationSecondFragment extends BaseFragment
{

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * The list is stored under "model" for initView to read; a null list makes initView return
     * early and leaves the screen empty.
     */
    public static LocationSecondFragment newInstance(ArrayList<LocationModel> model)
    {
        LocationSecondFragment fragment = new LocationSecondFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_location_second, container, false);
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
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setAdapter(new CommonAdapter<LocationModel>(model, R.layout.item_location)
        {
            @Override
            public void convert(CommonHolder holder, final LocationModel item, int position)
            {
                InfoView infoView = holder.getView(R.id.infoView);
                infoView.setTitle(item.name);
                // The right-side indicator shows only for entries that lead to another level,
                // matching the click handling below.
                infoView.setRightVisibility(item.children.isEmpty() ? View.GONE : View.VISIBLE);
                infoView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!item.children.isEmpty())
                        {
                            // The tag and back stack name include item.id, so each level's entry
                            // can be told apart by name.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragmentContainer, LocationSecondFragment.newInstance(item.children), "LocationSecondFragment" + item.id)
                                    .addToBackStack("LocationSecondFragment" + item.id)
                                    .commitAllowingStateLoss();
                        }
                        else
                        {
                            // A leaf returns the tapped item itself under "dataResult" with
                            // RESULT_OK and no coordinates, and finishing the activity ends the
                            // whole pick whatever the depth of the back stack.
                            Intent intent = new Intent();
                            intent.putExtra("dataResult", item);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }
}
