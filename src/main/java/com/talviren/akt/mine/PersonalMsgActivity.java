/*
 * Shows and edits the stored user profile (avatar, nickname, sex, height, weight, birth date,
 * email) on one screen. initData loads the user through UserManager, and onResume and each
 * confirmed edit call refreshUserInfo, which reloads the user from UserManager and rewrites the
 * text views. onClickEvent sends each row tap to its own editor. Text fields use the shared length
 * filter, sex uses two selectable labels, height and weight use three digit wheels whose listeners
 * write into activity fields read by the confirm callbacks, and birth uses DatePickDialog. Every
 * confirmed edit saves the whole user object before refreshing, and on destroy the last saved sex,
 * birth, height and weight are handed to BandManager.
 */
package com.talviren.akt.mine;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.util.DialogHelper;
import com.talviren.akt.util.ToastUtil;
import com.talviren.akt.datepick.DatePickDialog;
import com.talviren.akt.datepick.DeviceTypeUtil;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.type.MyBoolean;
import com.talviren.akt.view.CycleWheelView;
import com.talviren.bluetoothlib.manager.BandManager;
import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and the annotated view fields below come from xUtils annotations, not from
 * setContentView or findViewById calls in this class.
 */
@ContentView(R.layout.activity_personal_msg)
public class PersonalMsgActivity extends BaseActivity {

    @ViewInject(R.id.head_img_iv)
    ImageView headImgIv;
    @ViewInject(R.id.nick_name_tv)
    TextView nickNameTv;
    @ViewInject(R.id.sex_tv)
    TextView sexTv;
    @ViewInject(R.id.hegiht_tv)
    TextView heightTv;
    @ViewInject(R.id.weight_tv)
    TextView weightTv;
    @ViewInject(R.id.birth_tv)
    TextView birthTv;
    @ViewInject(R.id.email_tv)
    TextView emailTv;

    /**
     * One DialogHelper serves every editing dialog: each click case calls showDialog with its own
     * layout, then setDialogCallback with that field's confirm logic.
     */
    DialogHelper dialog = null;//对话框

    private UserManager userManager = null;

    private UserDto user = null;

    private ImageOptions imageOptions = null;

    /**
     * Shared by the nickname and email inputs. Under the InputFilter contract, returning "" drops
     * the incoming text and returning null accepts it unchanged.
     */
    private InputFilter nameFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            Log.d(getClass().getCanonicalName(), "filter: end=" + end + "," +
                    "dend=" + dend);
            // Rejects an insertion that is exactly one space or one newline; a longer paste that
            // contains spaces passes this check.
            if (source.equals(" ") || source.toString().contentEquals("\n")) {
                return "";
            }
            //长度限制
            if ((dest.length() - (dend - dstart) + (end - start)) > 20) {
                return "";
            }
            return null;
        }
    };


    /**
     * Builds the image options on first use, then lets xUtils load the URI into the view with the
     * circular crop settings.
     */
    private void loadHeadImage(ImageView imageView, String uri) {
        initImageOptions();
        x.image().bind(imageView, uri, imageOptions);
    }


    @Override
    public void initData() {
        super.initData();
        //初始化对话框
        dialog = new DialogHelper(this);
        //读取用户信息
        userManager = new UserManager(this);
        // user is the working copy that the dialogs edit; when no user is stored, the activity is
        // finished.
        user = userManager.getUser();
        if (user == null) {
            finish();
        }
    }

    /**
     * 事件统一处理
     */
    @Event({R.id.back_iv, R.id.head_img_rlt, R.id.nick_name_lyt, R.id.sex_lyt, R.id.height_lyt,
            R.id.weight_lyt, R.id.birth_lyt, R.id.email_lyt})
    private void onClickEvent(View view) {
        // Each case only opens its editor. The save happens later inside onConfirm or the date
        // listener, in the same order each time: change user, saveUser, refreshUserInfo (which
        // reloads user), then dismiss for DialogHelper dialogs.
        switch (view.getId()) {
            case R.id.head_img_rlt://头像
                // Nothing is saved here; changes made on that screen reach the views because
                // onResume calls refreshUserInfo on return.
                startActivity(new Intent(PersonalMsgActivity.this, HeadImgActivity.class));
                break;
            case R.id.nick_name_lyt://昵称
                View dialog_nickname = dialog.showDialog(R.layout.dialog_nickname);
                final EditText editText = (EditText) dialog_nickname.findViewById(R.id.nick_name_et);
                editText.setFilters(new InputFilter[]{nameFilter});
                editText.setText(user.getName() == null ? "" : user.getName());
                dialog.setDialogCallback(new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        String name = editText.getText().toString().trim();
                        // The text is trimmed first, so input of only spaces counts as empty: a
                        // toast is shown and the dialog stays open.
                        if ("".equals(name) || TextUtils.isEmpty(name)) {
                            ToastUtil.show(PersonalMsgActivity.this, getResources().getString(R
                                    .string.profile_please_input_nickname));
                        } else {
                            user.setName(name);
                            userManager.saveUser(user);//将数据保存到本地
                            refreshUserInfo();//刷新用户信息
                            dialog.dismiss();//关闭对话框
                        }
                    }
                });
                break;
            case R.id.sex_lyt://性别
                View dialog_sex = dialog.showDialog(R.layout.dialog_sex);
                // manTv and womanTv are activity fields bound again to each new sex dialog.
                // selectedSex holds the pending choice and is written to user only on confirm.
                manTv = (TextView) dialog_sex.findViewById(R.id.man_tv);
                womanTv = (TextView) dialog_sex.findViewById(R.id.woman_tv);
                // A stored sex that matches neither MyBoolean value falls back to preselecting
                // male, so confirming without a tap saves YES.
                if (MyBoolean.YES.getValues().equals(user.getSex())) {
                    //男
                    manTv.setSelected(true);
                    womanTv.setSelected(false);
                    selectedSex = MyBoolean.YES.getValues();
                } else if (MyBoolean.NO.getValues().equals(user.getSex())) {
                    //女
                    manTv.setSelected(false);
                    womanTv.setSelected(true);
                    selectedSex = MyBoolean.NO.getValues();
                } else {
                    //默认为男
                    manTv.setSelected(true);
                    womanTv.setSelected(false);
                    selectedSex = MyBoolean.YES.getValues();
                }
                manTv.setOnClickListener(new View.OnClickListener() {//男的点击事件
                    @Override
                    public void onClick(View v) {
                        manTv.setSelected(true);
                        womanTv.setSelected(false);
                        selectedSex = MyBoolean.YES.getValues();//设置选中
                    }
                });
                womanTv.setOnClickListener(new View.OnClickListener() {//女的点击事件
                    @Override
                    public void onClick(View v) {
                        manTv.setSelected(false);
                        womanTv.setSelected(true);
                        selectedSex = MyBoolean.NO.getValues();//设置选中
                    }
                });
                dialog.setDialogCallback(new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {//确定修改性别
                        // Saves whatever selectedSex holds; every branch above sets it before this
                        // callback is installed.
                        user.setSex(selectedSex);//设置选择的性别
                        userManager.saveUser(user);//将数据保存到本地
                        refreshUserInfo();//刷新用户信息
                        dialog.dismiss();//关闭对话框
                        Log.d(getClass().getCanonicalName(), "onConfirm: userdto=" + userManager
                                .getUser());//记录一下设置
                    }
                });
                break;
            case R.id.height_lyt://身高
                View dialog_height = dialog.showDialog(R.layout.dialog_height);
                heightWheel1 = (CycleWheelView) dialog_height.findViewById(R.id.wheel_h_view1);
                heightWheel2 = (CycleWheelView) dialog_height.findViewById(R.id.wheel_h_view2);
                heightWheel3 = (CycleWheelView) dialog_height.findViewById(R.id.wheel_h_view3);
                // Wheel setup must come before the stored digits are restored below, because
                // setupWheel puts each wheel back at selection 0.
                setupHeightWheels();//设置高度滚轮
                dialog.setDialogCallback(new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // All three digits zero is taken as nothing chosen. These digit fields
                        // change only through wheel listeners and are not reset when the dialog
                        // opens, so values from an earlier opening carry over.
                        if (heightDigit1 == 0 && heightDigit2 == 0 && heightDigit3 == 0) {
                            //提示用户设置身高
                            ToastUtil.show(PersonalMsgActivity.this, getResources().getString(R
                                    .string.profile_please_set_height));
                        } else {
                            // Joins the digits into a three-character string: 1,7,5 gives "175"
                            // and 0,9,8 gives "098". refreshUserInfo strips the leading zeros for
                            // display.
                            user.setHeight("" + heightDigit1 + heightDigit2 + heightDigit3);
                            userManager.saveUser(user);//将数据保存到本地
                            refreshUserInfo();//刷新用户信息
                            dialog.dismiss();//关闭对话框
                            Log.d(getClass().getCanonicalName(), "onConfirm: userdto=" + userManager
                                    .getUser());//记录一下设置
                        }
                    }
                });
                // Restores the wheels from the stored height one character at a time. A failure
                // (short string or non-digit) leaves that digit and the later ones at 0. For
                // example, "17" gives h1=1 and h2=7, then substring(2,3) throws, so h3 stays 0.
                String height = user.getHeight();
                if (height != null && !DeviceTypeUtil.isEmpty(height)) {
                    int h1 = 0, h2 = 0, h3 = 0;
                    try {
                        h1 = Integer.parseInt(height.substring(0, 1));
                        h2 = Integer.parseInt(height.substring(1, 2));
                        h3 = Integer.parseInt(height.substring(2, 3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    heightWheel1.setSelection(h1);
                    heightWheel2.setSelection(h2);
                    heightWheel3.setSelection(h3);
                }
                break;
            case R.id.weight_lyt://体重
                View dialog_weight = dialog.showDialog(R.layout.dialog_weight);
                weightWheel1 = (CycleWheelView) dialog_weight.findViewById(R.id.wheel_w_view1);
                weightWheel2 = (CycleWheelView) dialog_weight.findViewById(R.id.wheel_w_view2);
                weightWheel3 = (CycleWheelView) dialog_weight.findViewById(R.id.wheel_w_view3);
                // Same flow as height: configure the wheels, install the confirm callback, then
                // restore the stored digits over the 0 default.
                setupWeightWheels();//设置体重滚轮
                dialog.setDialogCallback(new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        if (weightDigit1 == 0 && weightDigit2 == 0 && weightDigit3 == 0) {
                            //提示用户设置体重
                            ToastUtil.show(PersonalMsgActivity.this, getResources().getString(R
                                    .string.profile_please_set_weight));
                        } else {
                            // Same three-digit encoding as height: 0,6,5 is stored as "065".
                            user.setWeight("" + weightDigit1 + weightDigit2 + weightDigit3);
                            userManager.saveUser(user);//将数据保存到本地
                            refreshUserInfo();//刷新用户信息
                            dialog.dismiss();//关闭对话框
                            Log.d(getClass().getCanonicalName(), "onConfirm: userdto=" + userManager
                                    .getUser());//记录一下设置
                        }
                    }
                });
                // Same character-by-character restore as height; the wheels are still positioned
                // after a parse failure, with the unparsed digits at 0.
                String weight = user.getWeight();
                if (weight != null && !DeviceTypeUtil.isEmpty(weight)) {
                    int w1 = 0, w2 = 0, w3 = 0;
                    try {
                        w1 = Integer.parseInt(weight.substring(0, 1));
                        w2 = Integer.parseInt(weight.substring(1, 2));
                        w3 = Integer.parseInt(weight.substring(2, 3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    weightWheel1.setSelection(w1);
                    weightWheel2.setSelection(w2);
                    weightWheel3.setSelection(w3);
                }
                break;
            case R.id.birth_lyt://出生年月
                // The picker's upper bound is today. Calendar.MONTH is zero-based, hence the +1,
                // and parts are not zero-padded: month index 2 and day 5 produce the tail "-3-5".
                Calendar calendar = Calendar.getInstance();
                DatePickDialog mDatePickDialog = new DatePickDialog(this, new DatePickDialog
                        .DateSelectListener() {
                    @Override
                    public void onDateSelected(String choseYYMMdd) {
                        Log.d(getClass().getCanonicalName(), "handle: 选择的日期=" + choseYYMMdd);
                        // The picker's string is stored as is and saved as soon as a date is
                        // selected, with no separate confirm step.
                        user.setBirth(choseYYMMdd);//设置用户出生年月
                        userManager.saveUser(user);//将数据保存到本地
                        refreshUserInfo();//刷新用户信息
                    }
                }, "1950-01-01", calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar
                        .MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                mDatePickDialog.setScrollable(true);
                mDatePickDialog.show();
                // The stored birth is applied after show(). It is split on "-" and expects year,
                // month and day; a value with fewer parts throws ArrayIndexOutOfBoundsException,
                // which is caught and only printed.
                if (user != null && user.getBirth() != null && !DeviceTypeUtil.isEmpty(user.getBirth())) {
                    //初始化日期选择
                    String s[] = user.getBirth().split("-");
                    try {
                        mDatePickDialog.setSelectedDate(s[0], s[1], s[2]);//设置初始化日期
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.email_lyt://邮箱
                View dialog_email = dialog.showDialog(R.layout.dialog_email);
                final EditText email_et = (EditText) dialog_email.findViewById(R.id.email_et);
                // The email field reuses nameFilter, so it also caps at 20 characters and refuses
                // a lone space or newline insertion.
                email_et.setFilters(new InputFilter[]{nameFilter});
                email_et.setText(user.getEmail() == null ? "" : user.getEmail());
                dialog.setDialogCallback(new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        String email = email_et.getText().toString().trim();
                        // Only emptiness is checked; any non-blank trimmed text is saved as the
                        // email.
                        if ("".equals(email) || TextUtils.isEmpty(email)) {
                            ToastUtil.show(PersonalMsgActivity.this, getResources().getString(R
                                    .string.profile_please_input_email));
                        } else {
                            user.setEmail(email);
                            userManager.saveUser(user);//将数据保存到本地
                            refreshUserInfo();//刷新用户信息
                            dialog.dismiss();//关闭对话框
                        }
                    }
                });
                break;
            case R.id.back_iv:
                goBack();
                break;
        }
    }

    /**
     * 刷新UI显示用户信息
     */
    private void refreshUserInfo() {
        // Reassigns user from storage so the in-memory copy matches what was saved. If this
        // returns null, the views keep their previous text.
        user = userManager.getUser();//请求用户设置信息
        if (user != null) {
            loadHeadImage(headImgIv, user.getHeadImg());//设置用户头像
            nickNameTv.setText(user.getName());//设置用户昵称
            // If sex matches neither value, sexTv keeps whatever it showed before.
            if (MyBoolean.YES.getValues().equals(user.getSex())) {
                sexTv.setText(getResources().getString(R.string.mine_man));//男
            } else if (MyBoolean.NO.getValues().equals(user.getSex())) {
                sexTv.setText(getResources().getString(R.string.mine_woman));//女
            }
            String height = user.getHeight();
            // Strips leading zeros from the first three characters for display: "175" shows as is,
            // "098" as "98", "005" as "5" and "000" as "0". A zero middle digit after a zero first
            // digit goes through the third branch only when the last digit is nonzero.
            if (height != null && !DeviceTypeUtil.isEmpty(height)) {
                String height1 = height.substring(0, 1);
                String height2 = height.substring(1, 2);
                String height3 = height.substring(2, 3);
                if (!"0".equals(height1)) {
                    heightTv.setText(getResources().getString(R.string.mine_height_tv, height));
                } else if ("0".equals(height1) && "0".equals(height2) && "0".equals(height3)) {
                    heightTv.setText(getResources().getString(R.string.mine_height_tv, "0"));
                } else if ("0".equals(height1) && "0".equals(height2) && !"0".equals(height3)) {
                    heightTv.setText(getResources().getString(R.string.mine_height_tv, height3));
                } else {
                    heightTv.setText(getResources().getString(R.string.mine_height_tv, height2 +
                            height3));
                }
            }
            String weight = user.getWeight();
            // Same leading-zero stripping for weight: "065" shows as "65", "120" stays unchanged
            // and "007" becomes "7".
            if (weight != null && !DeviceTypeUtil.isEmpty(weight)) {
                String weight1 = weight.substring(0, 1);
                String weight2 = weight.substring(1, 2);
                String weight3 = weight.substring(2, 3);
                if (!"0".equals(weight1)) {
                    weightTv.setText(getResources().getString(R.string.mine_weight_tv, weight));
                } else if ("0".equals(weight1) && "0".equals(weight2) && "0".equals(weight3)) {
                    weightTv.setText(getResources().getString(R.string.mine_weight_tv, "0"));
                } else if ("0".equals(weight1) && "0".equals(weight2) && !"0".equals(weight3)) {
                    weightTv.setText(getResources().getString(R.string.mine_weight_tv, weight3));
                } else {
                    weightTv.setText(getResources().getString(R.string.mine_weight_tv, weight2 +
                            weight3));
                }
            }
            // A null or empty birth or email is shown as empty text instead of the string "null".
            birthTv.setText(user.getBirth() != null && !DeviceTypeUtil.isEmpty(user.getBirth()) ? user
                    .getBirth() : "");//设置用户出生年月
            emailTv.setText(user.getEmail() != null && !DeviceTypeUtil.isEmpty(user.getEmail()) ? user
                    .getEmail() : "");//设置用户邮箱
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, not only once at start, lets a return from HeadImgActivity or any other
        // screen repopulate the views from storage.
        refreshUserInfo();
    }

    /**
     * 身高 百十个 滚轮
     */
    private CycleWheelView heightWheel1;
    private CycleWheelView heightWheel2;
    private CycleWheelView heightWheel3;
    /**
     * Written only by the height wheel listeners and read by the height onConfirm, which joins
     * them into the stored string.
     */
    private int heightDigit1 = 0;//百
    private int heightDigit2 = 0;//十
    private int heightDigit3 = 0;//个

    /**
     * 体重 百十个 滚轮
     */
    private CycleWheelView weightWheel1;
    private CycleWheelView weightWheel2;
    private CycleWheelView weightWheel3;
    /**
     * Written only by the weight wheel listeners and read by the weight onConfirm, which joins
     * them into the stored string.
     */
    private int weightDigit1 = 0;//百
    private int weightDigit2 = 0;//十
    private int weightDigit3 = 0;//个

    /**
     * 设置滚轮
     *
     * @param wheel 滚轮
     */
    private void setupWheel(CycleWheelView wheel) {
        // Common styling for all six wheels, applied after labels and wheel size are set. Its
        // setSelection(0) is why callers restore stored digits only after setup.
        wheel.setCycleEnable(true);//滚轮是否循环滚动
        wheel.setSelection(0);//设置默认选项
        wheel.setAlphaGradual(0.6f);//非突出滚轮的透明度
        wheel.setDividerColor(getResources().getColor(R.color.akt_white), 2);//设置分割线颜色、分割线宽度
        wheel.setLabelColor(getResources().getColor(R.color.gray_light));//设置未选中标签颜色
        wheel.setLabelSelectColor(getResources().getColor(R.color.blue));//设置标签选中颜色
    }

    /**
     * 设置 体重 滚轮的 百位数
     *
     * @param wheel 滚轮
     */
    private void setupWeightWheelHundreds(CycleWheelView wheel) {
        // The hundreds wheel offers only 0, 1 and 2, so a weight picked on the wheels is at most
        // 299; three labels match a visible size of 3.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            labels.add(i + "");
        }
        wheel.setLabels(labels);
        try {
            // setWheelSize is wrapped because CycleWheelViewException is caught here; it is
            // printed and setup goes on.
            wheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        setupWheel(wheel);
        // The listener copies the selected index into weightDigit1. The labels are "0".."2" in
        // order, so the index equals the digit.
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                //设置体重百位
                weightDigit1 = position;
            }
        });
    }

    /**
     * 设置 体重 滚轮的 十位数
     *
     * @param wheel 滚轮
     */
    private void setupWeightWheelTens(CycleWheelView wheel) {
        // Tens wheel lists 0-9 with seven visible rows; the listener index is the digit itself.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            labels.add(i + "");
        }
        wheel.setLabels(labels);
        try {
            wheel.setWheelSize(7);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        setupWheel(wheel);
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                weightDigit2 = position;
            }
        });
    }

    /**
     * 设置 体重 滚轮的 个位数
     *
     * @param wheel 滚轮
     */
    private void setupWeightWheelOnes(CycleWheelView wheel) {
        // Ones wheel, same 0-9 labels and size 7 as the tens wheel; the index becomes
        // weightDigit3.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            labels.add(i + "");
        }
        wheel.setLabels(labels);
        try {
            wheel.setWheelSize(7);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        setupWheel(wheel);
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                weightDigit3 = position;
            }
        });
    }

    /**
     * 设置 身高 滚轮的 百位数
     *
     * @param wheel 滚轮
     */
    private void setupHeightWheelHundreds(CycleWheelView wheel) {
        // Height hundreds is also limited to 0-2, so a height picked on the wheels is at most 299.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            labels.add(i + "");
        }
        wheel.setLabels(labels);
        try {
            wheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        setupWheel(wheel);
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                heightDigit1 = position;
            }
        });
    }

    /**
     * 设置 身高 滚轮的 十位数
     *
     * @param wheel 滚轮
     */
    private void setupHeightWheelTens(CycleWheelView wheel) {
        // Tens wheel for height, 0-9; the selected index is stored directly as heightDigit2.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            labels.add(i + "");
        }
        wheel.setLabels(labels);
        try {
            wheel.setWheelSize(7);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        setupWheel(wheel);
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                heightDigit2 = position;
            }
        });
    }

    /**
     * 设置 身高 滚轮的 个位数
     *
     * @param wheel 滚轮
     */
    private void setupHeightWheelOnes(CycleWheelView wheel) {
        // Ones wheel for height, 0-9; the selected index is stored directly as heightDigit3.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            labels.add(i + "");
        }
        wheel.setLabels(labels);
        try {
            wheel.setWheelSize(7);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        setupWheel(wheel);
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                heightDigit3 = position;
            }
        });
    }

    /**
     * 设置高度滚轮
     */
    private void setupHeightWheels() {
        // The item layout is set on all three wheels before the per-digit methods assign labels
        // and listeners.
        heightWheel1.setWheelItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        heightWheel2.setWheelItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        heightWheel3.setWheelItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        setupHeightWheelHundreds(heightWheel1);
        setupHeightWheelTens(heightWheel2);
        setupHeightWheelOnes(heightWheel3);
    }

    /**
     * 设置体重滚轮
     */
    private void setupWeightWheels() {
        // Same order as for height: item layout first, then labels, size, styling and listener per
        // digit.
        weightWheel1.setWheelItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        weightWheel2.setWheelItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        weightWheel3.setWheelItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        setupWeightWheelHundreds(weightWheel1);
        setupWeightWheelTens(weightWheel2);
        setupWeightWheelOnes(weightWheel3);
    }


    /**
     * 选择的性别
     */
    String selectedSex = null;
    /**
     * 男
     */
    private TextView manTv;
    /**
     * 女
     */
    private TextView womanTv;

    @Override
    protected void onDestroy() {
        // Reloads from storage so the values passed on are the last saved ones, not unconfirmed
        // dialog state; this runs before super.onDestroy.
        user = userManager.getUser();
        if (user != null) {
            // The values go out as the stored strings, so a height saved as "098" is passed with
            // its leading zero.
            BandManager.getInstance(this).setUserInfo(user.getSex(), user.getBirth(), user.getHeight(), user.getWeight());
        }
        super.onDestroy();
    }

    private void initImageOptions() {
        // Built lazily once and reused by every later loadHeadImage call. Images are
        // center-cropped into a circle, and a failed load shows head_img_nor.
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder()
                    .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setFailureDrawableId(R.mipmap.head_img_nor)
                    .setCrop(true)
                    .setCircular(true)
                    .build();
        }
    }
}
