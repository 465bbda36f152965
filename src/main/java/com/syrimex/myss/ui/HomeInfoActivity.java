/*
 * Shows one service's detail page. initView requests the detail for the "service_id" intent extra
 * on an IO thread. On the main thread it either shows the server message or, after stepping into
 * the "info" object, fills serviceOrder and builds the page in code through initData. initData
 * appends views to mContentParent in a fixed order: header image, summary, a duration and
 * recommend row, a bar of booking buttons chosen by "type", and blocks parsed from the
 * "description" JSON string.
 */
package com.syrimex.myss.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordazo.view.utils.KLog;
import com.syrimex.myss.R;
import com.syrimex.myss.base.BaseActivity;
import com.syrimex.myss.model.InfoDescriptionModel;
import com.syrimex.myss.model.ServiceOrder;
import com.syrimex.myss.retrofit.JsonUtil;
import com.syrimex.myss.retrofit.ResultService;
import com.syrimex.myss.util.DensityUtil;
import com.syrimex.myss.util.ViewFactory;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 项目详情用到以下参数 'service_id'：项目编号 'picture' : 项目图片
 * 'summary' : 项目简介 'description' : 项目描述 'duration' : 服务时长 'price' : 现在售价
 * 'origin_price' : 销售价格 'favor_num' 推荐数量 'type':all,home,shop
 */
public class HomeInfoActivity extends BaseActivity {

    @BindDimen(R.dimen.sizeButton)
    int sizeButton;
    @BindDimen(R.dimen.px_120)
    int sizeHeight;
    @Bind(R.id.homeInfoContentParent)
    LinearLayout mContentParent;
    /**
     * Set at the start of initView and used to scale most paddings and gaps below; for example,
     * margin 30 gives a drawable padding of 6, button padding of 6 and a 15 pixel left gap before
     * the second button.
     */
    int margin;
    private ServiceOrder serviceOrder = new ServiceOrder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        setContentView(R.layout.activity_home_info);
    }

    @Override
    protected void initView() {
        margin = DensityUtil.getParentMargin();
        // A missing extra gives null, which Retrofit leaves out of the form body; subscribeOn puts
        // the request on the IO scheduler, observeOn delivers results on the main thread, and
        // bindToLifecycle ties the subscription to this activity.
        ResultService.getInstance().getApi().serviceDetail(getIntent().getStringExtra("service_id"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        // A fresh wrapper rather than the shared one, so this response's object
                        // cannot be replaced by another caller before it is read.
                        JsonUtil util = JsonUtil.newInstance().setJson(jsonObject);
                        // Any non-zero code shows the message and builds nothing, leaving the page
                        // empty.
                        if (util.isFailed()) {
                            showMsg(util.msg());
                        } else {
                            // From here on every key is read inside "info"; keys missing there
                            // give null strings.
                            util.setInfo();
                            serviceOrder.setService_id(util.optString("service_id"));
                            serviceOrder.setPicture(util.optString("picture"));
                            serviceOrder.setName(util.optString("name"));
                            serviceOrder.setSummary(util.optString("summary"));
                            serviceOrder.setDuration(util.optString("duration"));
                            serviceOrder.setPrice(util.optString("price"));
                            serviceOrder.setOrigin_price(util.optString("origin_price"));
                            // Amount has no field of its own in the response and starts equal to
                            // price.
                            serviceOrder.setAmount(util.optString("price"));
                            initData(util);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network and conversion errors land here, and no views are added.
                        JsonUtil.showError(mContext, throwable);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 11 closes this page; any other result leaves
        // it open.
        if (RESULT_OK == resultCode && 11 == requestCode) {
            finish();
        }
    }

    /**
     * Views are only added, never removed, so each call appends a full copy of the page to
     * mContentParent.
     */
    private void initData(JsonUtil util) {
        SimpleDraweeView img = ViewFactory.getSimpleIconView(mContext, false, R.drawable.ic_fill_layer);
        // Full-width header whose height AutoUtils scales; the placeholder drawable shows until
        // the picture URI loads.
        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(671));
        photoParams.bottomMargin = margin;
        mContentParent.addView(img, photoParams);
        img.setImageURI(Uri.parse(util.optString("picture")));

        TextView summaryView = ViewFactory.getTitleView(mContext);
        summaryView.setText(util.optString("summary"));
        summaryView.setGravity(Gravity.CENTER);
        mContentParent.addView(summaryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout contentParent = new FrameLayout(mContext);
        contentParent.setPadding(margin, 0, margin, margin * 2);
        mContentParent.addView(contentParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView duration = ViewFactory.getTipsView(mContext);
        duration.setText(util.optString("duration") + "分钟");
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_time);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set
        // explicitly here to a square icon.
        drawable.setBounds(0, 0, DensityUtil.getPercentWidthSize(44), DensityUtil.getPercentWidthSize(44));
        duration.setCompoundDrawables(drawable, null, null, null);
        duration.setCompoundDrawablePadding(margin / 5);
        contentParent.addView(duration);

        TextView recommend = ViewFactory.getTipsView(mContext);
        recommend.setText(util.optString("favor_num") + "人推荐");
        FrameLayout.LayoutParams recommendParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Both labels share one FrameLayout row: duration sits at the start and recommend is
        // pinned to the end, vertically centered.
        recommendParam.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        contentParent.addView(recommend, recommendParam);

        LinearLayout buttonSubmitParent = new LinearLayout(mContext);
        buttonSubmitParent.setOrientation(LinearLayout.HORIZONTAL);
        buttonSubmitParent.setBackgroundResource(R.drawable.bg_tb);
        // No right padding is set, since the buttons are laid out from the left.
        buttonSubmitParent.setPadding(margin, margin, 0, margin);
        mContentParent.addView(buttonSubmitParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only "all", "home" and "shop" add buttons; any other value, including null, leaves the
        // bar empty because TextUtils.equals accepts null.
        String type = util.optString("type");
        if (TextUtils.equals(type, "all")) {
            TextView button = ViewFactory.getTextButton(mContext);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(40));
            button.setText("上门");
            button.setBackgroundResource(R.drawable.to_home);
            button.setPadding(margin / 5, margin / 5, margin / 5, margin / 5);
            buttonSubmitParent.addView(button);

            TextView shopBtn = ViewFactory.getTextButton(mContext);
            shopBtn.setText("到店");
            shopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(40));
            shopBtn.setBackgroundResource(R.drawable.to_store);
            shopBtn.setPadding(margin / 5, margin / 5, margin / 5, margin / 5);
            LinearLayout.LayoutParams shopParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            shopParams.leftMargin = margin / 2;
            buttonSubmitParent.addView(shopBtn, shopParams);
        } else if (TextUtils.equals(type, "home")) {
            TextView button = ViewFactory.getTextButton(mContext);
            button.setText("上门");
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(40));
            button.setBackgroundResource(R.drawable.to_home);
            button.setPadding(margin / 5, margin / 5, margin / 5, margin / 5);
            buttonSubmitParent.addView(button);

        } else if (TextUtils.equals(type, "shop")) {
            TextView shopBtn = ViewFactory.getTextButton(mContext);
            shopBtn.setText("到店");
            shopBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.getPercentHeightSize(40));
            shopBtn.setBackgroundResource(R.drawable.to_store);
            shopBtn.setPadding(margin / 5, margin / 5, margin / 5, margin / 5);
            buttonSubmitParent.addView(shopBtn);

        }
        // The description is itself a JSON string inside the response and is parsed in a second
        // Gson pass into a list of blocks; a malformed string makes fromJson throw.
        String description = util.optString("description");
        if (!TextUtils.isEmpty(description)) {
            Gson gson = new Gson();
            List<InfoDescriptionModel> descriptionModels = gson.fromJson(description, new TypeToken<List<InfoDescriptionModel>>() {
            }.getType());
            if (descriptionModels != null && !descriptionModels.isEmpty()) {
                LinearLayout informationParent = new LinearLayout(mContext);
                informationParent.setOrientation(LinearLayout.VERTICAL);
                informationParent.setGravity(Gravity.CENTER_HORIZONTAL);
                informationParent.setPadding(0, 0, 0, DensityUtil.getPercentHeightSize(40));
                mContentParent.addView(informationParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Each block renders title, picture and content in that order, each part skipped
                // when empty, so a block with all three empty adds nothing.
                for (InfoDescriptionModel descriptionModel : descriptionModels) {
                    if (!TextUtils.isEmpty(descriptionModel.title)) {
                        LinearLayout titleParent = new LinearLayout(mContext);
                        titleParent.setOrientation(LinearLayout.VERTICAL);
                        titleParent.setPadding(margin, margin, margin, margin);
                        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tParams.gravity = Gravity.CENTER;
                        informationParent.addView(titleParent, tParams);
                        TextView title = ViewFactory.getTitleView(mContext);
                        title.setText(descriptionModel.title);
                        title.setGravity(Gravity.CENTER);
                        titleParent.addView(title);


                        // A short colored bar under the title, a quarter of the screen wide and
                        // offset from it by half a margin; padding on a plain View does not change
                        // its drawn size.
                        View gapView = new View(mContext);
                        gapView.setBackgroundColor(0xfff97799);
                        gapView.setPadding(0, margin, 0, 0);
                        LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(DensityUtil.getIntance().getScreenWidth() / 4, DensityUtil.getPercentHeightSize(4));
                        gapParams.leftMargin = gapParams.rightMargin = margin;
                        gapParams.topMargin = margin / 2;
                        titleParent.addView(gapView, gapParams);
                    }
                    if (!TextUtils.isEmpty(descriptionModel.picture)) {
                        SimpleDraweeView img1 = ViewFactory.getSimpleIconView(mContext, false, R.drawable.ic_fill_layer);
                        // Starts square at screen width minus both side margins; the height may
                        // then be rescaled from the file name.
                        LinearLayout.LayoutParams photoParams1 = new LinearLayout.LayoutParams(DensityUtil.getIntance().getScreenWidth() - margin * 2, DensityUtil.getIntance().getScreenWidth() - margin * 2);
                        String pictuerStr = descriptionModel.picture;

                        // the part after the last '_' (minus a 4-char extension) is the height/width ratio
                        String[] strings = pictuerStr.split("_");
                        // split drops trailing empty strings, so a name made only of underscores
                        // gives an empty array and keeps the square size.
                        if (strings.length != 0) {
                            try {

                                // For a picture named "a_1.5.jpg", the last piece "1.5.jpg" minus
                                // four characters is "1.5"; with screen width 1080 and margin 30,
                                // the 1020 by 1020 box becomes 1020 wide and 1530 high.
                                double scale = Double.parseDouble(strings[strings.length - 1].substring(0, strings[strings.length - 1].length() - 4));

                                photoParams1.height = (int) (photoParams1.height * scale);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        photoParams1.topMargin = margin / 2;
                        informationParent.addView(img1, photoParams1);
                        // Values starting with "http" or "ftp" are used as full URLs; anything
                        // else is treated as a path and appended to the fixed image host.
                        if (descriptionModel.picture.startsWith("http")
                                || descriptionModel.picture.startsWith("ftp")
                                || descriptionModel.picture.startsWith("https")) {
                            img1.setImageURI(Uri.parse(descriptionModel.picture));
                        } else {
                            img1.setImageURI(Uri.parse("http://images.example/" + descriptionModel.picture));

                        }
                    }
                    if (!TextUtils.isEmpty(descriptionModel.content)) {
                        TextView textView = ViewFactory.getDescriptionView(mContext);
                        textView.setText(descriptionModel.content);
                        textView.setPadding(margin, 0, margin, margin);
                        informationParent.addView(textView);
                    }

                }
            }

        }
    }
}
