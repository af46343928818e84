/*
 * Startup screen that sets up image loading, push messaging, SMS verification and local picture
 * folders, then chooses the next screen from saved login data. When the "data" preferences mark a
 * remembered user, its fields rebuild a User kept in GlobalInfo.user and the main page follows;
 * otherwise the home page follows. Either move happens 3000 ms later on a daemon Timer thread.
 */
package com.melritec.bnm.welcomepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import cn.smssdk.SMSSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.melritec.bnm.R;
import com.melritec.bnm.baseactivity.BaseActivity;
import com.melritec.bnm.home.HomeActivity;
import com.melritec.bnm.mainpageactivity.MainPageActivity;
import com.melritec.bnm.util.BNMLog;
import com.melritec.bnm.util.GlobalInfo;
import com.melritec.bnm.util.NetworkChecker;
import com.melritec.bnm.vo.User;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomePageActivity extends BaseActivity {

    private Timer timer;// 离开欢迎页时取消

    /**
     * Runs on the Timer's own thread, not the UI thread; finish() removes the welcome screen so
     * Back does not return to it. A TimerTask can be scheduled only once.
     */
    TimerTask toHomePage = new TimerTask() {
        @Override
        public void run() {
            Intent intent=new Intent(WelcomePageActivity.this,HomeActivity.class);
            startActivity(intent);
            WelcomePageActivity.this.finish();
        }
    };

    TimerTask toMainPage = new TimerTask() {
        @Override
        public void run() {
            Intent intent=new Intent(WelcomePageActivity.this,MainPageActivity.class);
            startActivity(intent);
            WelcomePageActivity.this.finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_page);

        //配置UNiversalImageloader
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        // Configures the Universal Image Loader singleton with default settings; it must be
        // initialised before any display call uses it.
        ImageLoader.getInstance().init(configuration);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        BNMLog.i("token", UmengRegistrar.getRegistrationId(this));
        //初始化SMSSDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        //创建目录
        File nicePhotoDir = new File(GlobalInfo.lazyNicePhotoDir);
        // mkdirs also creates missing parents, and its false result when the folder already exists
        // is ignored.
        nicePhotoDir.mkdirs();
        File userHeadImageDir = new File(GlobalInfo.lazyUserHeadImageDir);
        userHeadImageDir.mkdirs();
        File tempPicDir = new File(GlobalInfo.tempPicDir);
        tempPicDir.mkdirs();

        //判断是否有保存的用户信息
        SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
        // Defaults to false when the key is missing, so a first launch goes to the home page.
        boolean isRemember=pref.getBoolean("isRemember", false);

        //无论有没有保存的用户信息都会采用延迟登陆界面
        timer = new Timer(true);
        if (isRemember) {//从sharedPreferences获取手机号码和密码
            String phone = pref.getString("phone", "");

            User user =new User();
            // Absent keys fall back to 0 or an empty string rather than null.
            user.setUserId(pref.getInt("userid",0));
            user.setAge(pref.getInt("age",0));
            user.setYanzhi(pref.getInt("yanzhi",0));
            user.setHeadImageUrl(pref.getString("headimageurl", ""));
            user.setSex(pref.getString("sex", ""));
            user.setPassword(pref.getString("password", ""));
            user.setPhone(pref.getString("phone", ""));
            user.setNickName(pref.getString("nickname", ""));

            // Shared through a static field rather than passed in the Intent.
            GlobalInfo.user = user;

            BNMLog.i("xx", "baocunlexinxi: " + phone);
            NetworkChecker.isAvailable();
            // The delay is in milliseconds, and the task fires once, after which the timer thread
            // stays idle until cancelled.
            timer.schedule(toMainPage, 3000);
        }else{
            BNMLog.i("xx","没有保存的用户");
            timer.schedule(toHomePage, 3000);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving or recreating the screen stops its pending start; a new screen schedules its own.
        timer.cancel();
    }

    /**
     * Activity 页面统计重写代码
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can time this screen's visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
