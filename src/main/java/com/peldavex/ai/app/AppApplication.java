/*
 * Application entry point: it publishes itself through static fields and sets up the libraries the
 * screens use before any activity starts. initSdk runs in a fixed order: MMKV storage first, then
 * the app context, activity stack, toasts, title bar and refresh-layout defaults, crash reporting,
 * Stripe when a key is given, and the HTTP client. The token saved from an earlier session is
 * added last, once EasyConfig exists to take it.
 */
package com.peldavex.ai.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hjq.bar.TitleBar;
import com.hjq.http.EasyConfig;
import com.hjq.toast.Toaster;
import com.peldavex.ai.http.model.RequestHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stripe.android.PaymentConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.TimeUnit;

import app.core.ActivityStack;
import app.settings.AppConfig;
import app.settings.AppContext;
import app.settings.LoadingFooter;
import app.settings.LoadingHeader;
import app.settings.SaveDataHelper;
import app.settings.TitleBarStyle;
import locale.LocaleUtils;
import okhttp3.OkHttpClient;

/**
 *    desc   : 应用入口：初始化存储、网络请求、Toast、标题栏样式、崩溃上报与 Activity 栈
 */
public class AppApplication extends Application {

    /** The system property that points the app at another server (tests, trials). */
    public static final String SERVER_HOST_PROPERTY = "server.host";
    /** The system property with Stripe's publishable key; without it Stripe stays uninitialised. */
    public static final String STRIPE_KEY_PROPERTY = "stripe.publishable.key";

    /**
     * All three fields are set in onCreate and stay null before it runs.
     */
    public static AppApplication instance;
    public static Context context;
    public static Context appContext;

    public static AppApplication getInstance() {
        return instance;
    }

    public static AppApplication getApp() {
        return instance;
    }

    public static AppApplication application() {
        return instance;
    }

    public static AppApplication getApplication() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context goes through LocaleUtils, as in each activity, so app-level resources
        // follow the same locale.
        super.attachBaseContext(LocaleUtils.INSTANCE.attach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        appContext = this;
        LocaleUtils.INSTANCE.apply(this);
        initSdk(this);
    }

    private static void initSdk(Application application) {
        // MMKV has to be initialised before any stored value is read, so it comes first.
        MMKV.initialize(application);
        AppContext.INSTANCE.init(application);
        ActivityStack.getInstance().init(application);
        Toaster.init(application);
        TitleBar.setDefaultStyle(new TitleBarStyle());
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new LoadingHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new LoadingFooter(context));
        CrashReport.initCrashReport(application, AppConfig.INSTANCE.getAppKey(), AppConfig.INSTANCE.isLogEnable());
        // The empty default means Stripe is set up only when the property holds a key.
        String stripeKey = System.getProperty(STRIPE_KEY_PROPERTY, "");
        if (!stripeKey.isEmpty()) {
            PaymentConfiguration.init(application, stripeKey);
        }

        // Requests wait up to 15 s to connect and 60 s for each read.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        EasyConfig.with(okHttpClient)
                .setServer(System.getProperty(SERVER_HOST_PROPERTY, AppConfig.INSTANCE.getApiBaseUrl()))
                .setHandler(new RequestHandler())
                .setContext(application)
                .setLogEnabled(AppConfig.INSTANCE.isLogEnable())
                .into();
        // A cold start keeps the login: the token goes back into every request.
        String token = SaveDataHelper.INSTANCE.getToken();
        // A null or empty token adds no param, so a logged-out start sends none.
        if (!TextUtils.isEmpty(token)) {
            EasyConfig.getInstance().addParam("token", token);
        }
    }
}
