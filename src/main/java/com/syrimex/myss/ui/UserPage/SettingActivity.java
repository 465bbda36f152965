/*
 * Settings screen with five InfoView rows. initView fills in the cache size and the app version.
 * click dispatches on the row id: clear the cache, open one of three web pages, or run a version
 * check. clearCache empties the cache off the main thread behind a progress dialog and then shows
 * the new cache size.
 */
package com.syrimex.myss.ui.UserPage;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordazo.view.InfoView;
import com.lordazo.view.utils.DataCleanManager;
import com.syrimex.myss.R;
import com.syrimex.myss.base.OtherActivity;
import com.syrimex.myss.ui.WebActivity;
import com.syrimex.myss.util.CommonUtil;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingActivity extends OtherActivity {


    /**
     * The id order sets the list indexes: 0 is cache, 4 is version.
     */
    @Bind({R.id.settingClear, R.id.settingAbout, R.id.settingProtocol, R.id.settingCopyright, R.id.settingVersion})
    List<InfoView> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void resetLayout(@DrawableRes int color) {
        // The passed colour is ignored; the background is always colorBackground.
        super.resetLayout(R.color.colorBackground);
    }

    @Override
    protected void initView() {
        views.get(0).setContent(DataCleanManager.getTotalCacheSize(mContext));
        views.get(4).setContent(getVersion());
    }

    @OnClick({R.id.settingClear, R.id.settingAbout, R.id.settingProtocol, R.id.settingCopyright, R.id.settingVersion})
    public void click(InfoView v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.settingClear:
                clearCache();
                break;
            case R.id.settingAbout:
                bundle = new Bundle();
                bundle.putString("title", "关于我们");
                bundle.putString("url", "http://www.beauty.example/misc/static_page/6");
                readyGo(WebActivity.class, bundle);
                break;
            case R.id.settingProtocol:
                bundle = new Bundle();
                bundle.putString("title", "服务协议");
                bundle.putString("url", "http://www.beauty.example/misc/static_page/8");
                readyGo(WebActivity.class, bundle);
                break;
            case R.id.settingCopyright:
                bundle = new Bundle();
                bundle.putString("title", "版权申明");
                bundle.putString("url", "http://www.studio.example/");
                readyGo(WebActivity.class, bundle);
                break;
            case R.id.settingVersion:
                CommonUtil.checkAndroidVersion(this, false);
                break;
        }
    }

    private void clearCache() {
        // ProgressDialog.show displays the dialog at once. Row 0 is made unclickable on subscribe
        // so taps during the wait cannot start another clear.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在清除......");
        Observable.just("1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                        views.get(0).setClickable(false);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Clearing runs on the io scheduler. The 3000 ms sleep keeps the dialog up
                        // at least that long, and an interrupt during it becomes a stream error.
                        DataCleanManager.clearAllCache(mContext);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            throw OnErrorThrowable.from(e);
                        }
                        // The emitted value is not used; the subscriber only reacts to the stream
                        // reaching it.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                // Leaving the screen mid-wait ends the stream at destroy without either callback,
                // so the dialog is dismissed here as well.
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.dismiss();
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        dialog.dismiss();
                        // After success the row stays unclickable; only the error path makes it
                        // clickable again.
                        views.get(0).setClickable(false);
                        views.get(0).setContent(DataCleanManager.getTotalCacheSize(mContext));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dialog.dismiss();
                        views.get(0).setClickable(true);
                    }
                });
    }

    /**
     * Returns "v" plus the package's versionName, so "1.2.0" gives "v1.2.0". Any exception in the
     * lookup gives "~".
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return "v" + info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "~";
    }
}
