/*
 * Registers a new local account. The user types an account and a password twice, and the register
 * button hides the keyboard and runs the checks in a set order. Only when every check passes is a
 * UserDto built and saved through UserManager. initWidget must run before any click, since it
 * creates the UserManager and installs the account input filter. On success the activity returns
 * RESULT_OK and finishes; on any failure it shows a tip and stays open.
 */
package com.talviren.akt.login;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.util.Md5Util;
import com.talviren.akt.util.ToastUtil;
import com.talviren.akt.dto.UserDto;
import com.alnevan.aktwear.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity{

    @ViewInject(R.id.regist_account_et)
    EditText accountEt;
    @ViewInject(R.id.regist_pwd_et)
    EditText pwdEt;
    @ViewInject(R.id.regist_pwd_again_et)
    EditText pwdAgainEt;
    /**
     * Both bounds apply to the trimmed account and the trimmed password, and are passed as format
     * arguments into the length tip strings.
     */
    private final int minLength = 6;//最小长度
    private final int maxLength = 20;//最大长度

    private UserManager userDao = null;


    @Override
    public void initWidget() {
        super.initWidget();
        userDao = new UserManager(this);
        // Only the account field gets this filter. The password fields accept spaces and any
        // length while typing, and their length is checked only on submit.
        accountEt.setFilters(new InputFilter[]{lengthFilter});
    }

    private void attemptRegister(){
        // Values are trimmed before checking, so a password with trailing spaces is saved without
        // them, and the confirmation check compares the trimmed texts.
        String account = accountEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString().trim();
        String pwdAgain = pwdAgainEt.getText().toString().trim();

        // Checks run in order: account, then password, then confirmation. The first failure shows
        // its tip and returns, so one message appears per tap; a 5-character account fails here
        // before the password is looked at.
        if(account==null||TextUtils.isEmpty(account)||"".equals(account)){
            showTip(getResources().getString(R.string.regist_input_account_tips));
            return;
        }else if(account.length()<minLength||account.length()>maxLength){
            showTip(getResources().getString(R.string.register_input_account_count_tip,minLength,maxLength));
            return;
        }
        if(pwd==null||TextUtils.isEmpty(pwd)||"".equals(pwd)){
            showTip(getResources().getString(R.string.regist_input_pwd_tips));
            return;
        }else if(pwd.length()<minLength||pwd.length()>maxLength){
            showTip(getResources().getString(R.string.register_input_pwd_count_tip,minLength,maxLength));
            return;
        }
        if(pwdAgain==null||TextUtils.isEmpty(pwdAgain)||"".equals(pwdAgain)){
            showTip(getResources().getString(R.string.regist_input_again_pwd_tips));
            return;
        }else if(!pwdAgain.equals(pwd)){
            showTip(getResources().getString(R.string.register_input_pwd_again_not_same_tip));
            return;
        }
        // An existing record for the account stops registration with a toast, not the tip used for
        // field errors.
        UserDto user  = userDao.findByAccount(account);
        if(user!=null){
            ToastUtil.show(this,getResources().getString(R.string.regist_account_is_exist));//该账号已经被注册
            return;
        }else{
            //注册
            user = new UserDto();
            user.setAccount(account);
            // Only the MD5 digest of the password is stored, and isLogin 0 leaves the new account
            // logged out.
            user.setMd5Pwd(Md5Util.md5(pwd));
            user.setIsLogin(0);
            userDao.saveUser(user);
            ToastUtil.show(this,getResources().getString(R.string.regist_success));//注册成功
            // RESULT_OK tells a caller that started this activity for a result that an account was
            // created.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Event({R.id.back_iv,R.id.regist_btn})
    private void onClickEvent(View v){
        switch (v.getId()){
            case R.id.back_iv:
                goBack();
                break;
            case R.id.regist_btn:
                hideKeyboard(this);
                attemptRegister();
                break;
        }
    }
    // Rejects spaces and line breaks and caps the account input length
    private InputFilter lengthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A chunk containing a space or newline is rejected whole by returning "", so pasting
            // text with one space inserts nothing.
            if(source.toString().contains(" ")||source.toString().contains("\n")){
                return "";
            }
            // Computes the length after the edit: the current length, minus the replaced range,
            // plus the inserted chunk. With 18 characters, replacing 1 with 3 gives 18-1+3=20,
            // which is allowed; a result of 21 is rejected. Returning null keeps the input as
            // typed.
            if(dest.length() - (dend - dstart) + (end - start) > 20 ){
                return "";
            }
            return null;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch above or below the account field's vertical span hides the keyboard. Only y is
        // compared with the field's window position, and returning true consumes the event.
        float y = event.getY();

        int position[] = new int[2];
        accountEt.getLocationInWindow(position);

        if( y <  position[1] || y > position[1] + accountEt.getHeight()){
            hideKeyboard(this);
        }
        return true;
    }
}
