/*
 * Checks the typed account and password against users stored through UserManager. On a match it
 * marks the user as logged in, saves it and opens MainActivity. The account field's text watcher
 * looks up currentUser on every change and shows that user's head image, so login() compares
 * against whatever the latest account text matched. Registration opens RegistActivity, and a
 * RESULT_OK from it leads on to PerfectProfileActivity. Leaving by back needs two presses within
 * two seconds.
 */
package com.talviren.akt.login;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talviren.akt.MainActivity;
import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.util.Md5Util;
import com.talviren.akt.util.ToastUtil;
import com.talviren.akt.dto.UserDto;
import com.alnevan.aktwear.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>
 *     登录界面
 * </p>
 */
@ContentView(R.layout.akt_activity_login)
public class LoginActivity extends BaseActivity{
    @ViewInject(R.id.login_account_et)
    EditText accountEdit;
    @ViewInject(R.id.login_pwd_et)
    EditText passwordEdit;
    @ViewInject(R.id.head_img_iv)
    ImageView headImage;

    /**
     * Created in initWidget; both the watcher and login() use it, so it must exist before any
     * typing.
     */
    private UserManager userStore =null;//用户存储
    /**
     * Set on each account text change; it is null when the typed text matches no stored account.
     */
    private UserDto currentUser =null;//当前用户
    private ImageOptions imageOptions=null;//加载头像设置
    /**
     * A chunk that is exactly a space or a newline is rejected. So is any edit that would push the
     * text past 20 characters. New length = current length − replaced range + inserted range. For
     * example, 18 chars with 3 typed and none replaced gives 21, so the whole 3-char chunk is
     * dropped rather than cut. Returning null keeps the input unchanged.
     */
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //禁止输入空格
            if(source.equals(" ")||source.toString().contentEquals("\n")){
                return "";
            }else if(dest.length()-(dend-dstart)+(end-start)>20){
                return "";
            }else{
                return null;
            }
        }
    };

    /**
     * Uses the same slide animation as the guide. Request code 0 is the registration path that
     * onActivityResult acts on.
     */
    private void navigateForResult(int requestCode,Class className){
        Intent intent = new Intent();
        intent.setClass(this,className);
        startActivityForResult(intent,requestCode);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    private void loadHeadImage(ImageView imageView,String imageUrl){
        initImageOptions();
        x.image().bind(imageView,imageUrl,imageOptions);
    }

    /**
     * The circular, center-cropped options are built on first use and reused for later head image
     * loads.
     */
    private void initImageOptions(){//定义显示图片的选项
        if(imageOptions==null){
            imageOptions = new ImageOptions.Builder()
                    .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setCrop(true)
                    .setCircular(true)
                    .build();
        }
    }

    @Event({R.id.login_btn,R.id.fast_regist_tv})
    private void onClickEvent(View view){
        switch (view.getId()){
            case R.id.login_btn:
                login();
                break;
            case R.id.fast_regist_tv:
                navigateForResult(0,RegistActivity.class);
                break;
        }
        // Runs after either button, so the keyboard is hidden whether the user logs in or goes to
        // registration.
        hideSoftInput(this);
    }

    /**
     * <p>
     *     登录操作
     * </p>
     */
    private void login(){
        String account = accountEdit.getText().toString().trim();//去掉首尾空格
        String password = passwordEdit.getText().toString().trim();//去掉首尾空格
        if(account==null||TextUtils.isEmpty(account)||"".equals(account)){
            showMessage(getResources().getString(R.string.regist_input_account_tips));
        }else if(password==null||TextUtils.isEmpty(password)||"".equals(password)){
            showMessage(getResources().getString(R.string.regist_input_pwd_tips));
        }else{
            // No stored user matched the account text, and the same warning as for a wrong
            // password is shown.
            if(currentUser==null){
                showMessage(getResources().getString(R.string.login_warning));
            }else{//检验账号密码是否正确
                // The typed password is compared as its Md5Util.md5 value against the stored hash.
                // The account is compared against the trimmed text, while the lookup used the
                // untrimmed text.
                if(account.equals(currentUser.getAccount())&&Md5Util.md5(password).equals(currentUser.getMd5Pwd())){
                    //密码正确
                    currentUser.setIsLogin(0);//表示已经登录过
                    userStore.saveUser(currentUser);//保存用户信息
                    ToastUtil.show(this,getResources().getString(R.string.login_success));
                    //跳转到主界面
                    navigateForResult(1,MainActivity.class);
                    finish();
                }else{
                    //账号密码不正确
                    showMessage(getResources().getString(R.string.login_warning));
                }
            }
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        userStore=new UserManager(this);
        // The last saved user is only logged; currentUser stays null until the account text first
        // changes.
        UserDto dto = userStore.getUser();//最后一次登录的用户
        Log.d(getClass().getCanonicalName(),"initWidget: dto="+dto);

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //关键在账号输入框做文章
                currentUser = userStore.findByAccount(s.toString());//获取当前键入的账号
                Log.d(getClass().getCanonicalName(),"onTextChanged: \u67e5\u627e\u5b57\u7b26="+s.toString()+","+currentUser);
                if(currentUser!=null){//之前是否登录过
                    //加载头像
                    if(currentUser.getHeadImg()!=null&&!TextUtils.isEmpty(currentUser.getHeadImg())) {
                        loadHeadImage(headImage, currentUser.getHeadImg());
                    }else{
                        headImage.setImageResource(R.mipmap.head_img_nor);
                    }
                }else{
                    headImage.setImageResource(R.mipmap.head_img_nor);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //添加输入长度过滤器
        accountEdit.setFilters(new InputFilter[]{lengthFilter});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration (request 0, RESULT_OK) leads on: it opens profile
        // completion and finishes this screen. Other results leave the login screen as it is.
        if(requestCode== 0){//注册
            if(resultCode==RESULT_OK) {//注册成功
                navigateForResult(2, PerfectProfileActivity.class);
                finish();
            }
        }
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * show it.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // If the hint was shown at t, a press at t+1500 ms exits. A press at t+2500 ms shows the
        // hint again and restarts the window.
        if((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            ToastUtil.show(this, R.string.message_press_quit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();            //获取点击y坐标
        int[] location = new int[2];
        accountEdit.getLocationInWindow(location);
        if(y < location[1] || y > location[1]+ accountEdit.getHeight()){//空白处按下，隐藏输入法
            hideSoftInput(this);
        }
        return true;
    }
}
