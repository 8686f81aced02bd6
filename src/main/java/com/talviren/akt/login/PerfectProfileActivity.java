/*
 * Takes the stored user through four profile steps: head image and nickname, sex, height, then
 * weight. One child of stepContainer is shown at a time, and the user is saved through UserManager
 * after each step before MainActivity opens. showStep sets currentStep and the back icon
 * decrements it. The sex chosen in step two decides the default wheel selections for steps three
 * and four. Wheel listeners write their positions into index fields, which are joined into
 * three-digit height and weight strings.
 */
package com.talviren.akt.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.akt.MainActivity;
import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.util.ToastUtil;
import com.talviren.akt.util.ImagePickHelper;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.type.MyBoolean;
import com.talviren.akt.view.CycleWheelView;
import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>
 *     完善用户信息
 * </p>
 */
@ContentView(R.layout.activity_perfect_profile)
public class PerfectProfileActivity extends BaseActivity {
    @ViewInject(R.id.back_iv)
    ImageView backIv;
    @ViewInject(R.id.mine_profile_title_tv)
    TextView titleTv;
    @ViewInject(R.id.head_img_iv)
    ImageView headImage;
    @ViewInject(R.id.nick_name_et)
    EditText nickNameEdit;
    @ViewInject(R.id.man_iv)
    ImageView manIcon;
    @ViewInject(R.id.woman_iv)
    ImageView womanIcon;
    @ViewInject(R.id.framelayout)
    ViewGroup stepContainer;
    @ViewInject(R.id.steps_iv)
    ImageView stepsImage;
    @ViewInject(R.id.height_wheel_view1)
    CycleWheelView heightWheel1;
    @ViewInject(R.id.height_wheel_view2)
    CycleWheelView heightWheel2;
    @ViewInject(R.id.height_wheel_view3)
    CycleWheelView heightWheel3;
    @ViewInject(R.id.weight_wheel_view1)
    CycleWheelView weightWheel1;
    @ViewInject(R.id.weight_wheel_view2)
    CycleWheelView weightWheel2;
    @ViewInject(R.id.weight_wheel_view3)
    CycleWheelView weightWheel3;

    private ImagePickHelper imagePicker =null;//选择头像图片
    private UserManager userStore =null;//登录存储
    private UserDto currentUser =null;//当前登录用户
    /**
     * Path taken from the picker result. Step one saves it even when it is still null because no
     * image was picked.
     */
    private String headImgPath=null;
    /**
     * Holds MyBoolean YES for the man icon and NO for the woman icon. It stays null until one is
     * tapped, which blocks step two.
     */
    private String sex=null;
    /**
     * Each height index is one digit, since labels equal positions: wheel 1 has 0–2, wheels 2 and
     * 3 have 0–9. Indexes 1, 7, 0 become "170".
     */
    private int heightIndex1=0;//身高取值索引
    private int heightIndex2=0;//身高取值索引
    private int heightIndex3=0;//身高取值索引
    /**
     * Weight digits follow the same scheme: indexes 0, 6, 0 become "060".
     */
    private int weightIndex1=0;//体重取值索引
    private int weightIndex2=0;//体重取值索引
    private int weightIndex3=0;//体重取值索引
    private ImageOptions imageOptions = null;
    /**
     * Index of the step on screen, 0 to 3; only showStep assigns it directly.
     */
    private int currentStep;

    /**
     * Same rule as the login account field. For example, 19 chars plus 2 typed gives 21 > 20, so
     * the 2-char chunk is dropped whole.
     */
    private InputFilter nickNameFilter = new InputFilter() {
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
     * The step number passed to the title string is index + 1. The back icon is hidden only on
     * step 0. An index outside 0–3 leaves the title empty and passes resource 0 to the step image.
     */
    private void showStep(ViewGroup viewGroup,int index){
        currentStep = index;
        String title = "";
        int stepResId=0;
        switch (index){
            case 0:
                title = getResources().getString(R.string.profile_title,1);
                stepResId = R.mipmap.profile_one;//头像、昵称
                backIv.setVisibility(View.INVISIBLE);
                break;
            case 1:
                title = getResources().getString(R.string.profile_title,2);
                stepResId = R.mipmap.profile_two;//性别
                backIv.setVisibility(View.VISIBLE);
                break;
            case 2:
                title = getResources().getString(R.string.profile_title,3);
                stepResId = R.mipmap.profile_three;//身高
                backIv.setVisibility(View.VISIBLE);
                break;
            case 3:
                title = getResources().getString(R.string.profile_title,4);
                stepResId = R.mipmap.profile_four;//体重
                backIv.setVisibility(View.VISIBLE);
                break;
        }
        titleTv.setText(title);
        stepsImage.setImageResource(stepResId);
        showOnlyChild(viewGroup,index);
    }

    private void loadHeadImage(ImageView imageView,String imageUrl){
        initImageOptions();
        x.image().bind(imageView,imageUrl,imageOptions);
    }

    /**
     * setSelection(0) here resets each wheel, which is why callers apply their default selections
     * after setup.
     */
    private void styleWheel(CycleWheelView wheelView){
        wheelView.setCycleEnable(true);//是否循环滚动
        wheelView.setSelection(0);//默认选中项目
        wheelView.setAlphaGradual(0.6f);//设置未选中item的透明度
        wheelView.setDividerColor(Color.parseColor("#999999"),2);//设置分割线颜色、分割线宽度
        wheelView.setItemColors(getResources().getColor(R.color.akt_white),getResources().getColor(R.color.akt_white));
        wheelView.setLabelColor(getResources().getColor(R.color.gray_light));//标签文字颜色
        wheelView.setLabelSelectColor(getResources().getColor(android.R.color.black));//选中标签文字颜色
    }

    /**
     * Child i of the container must be step i, so the children's order in the layout is the step
     * order. An index with no matching child hides them all.
     */
    private void showOnlyChild(ViewGroup viewGroup,int index){//显示某一个Layout，其他隐藏
        try {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if(index==i){
                    childView.setVisibility(View.VISIBLE);//使当前控件可见
                }else{
                    childView.setVisibility(View.GONE);//不可见时，控件隐藏
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hundreds digit of height: labels 0–2 with three items visible. A CycleWheelViewException
     * from setWheelSize is only printed, and setup goes on.
     */
    private void setupHeightWheel1(CycleWheelView wheelView){
        List<String> wheelViewLabels = new ArrayList<>();
        for(int i=0;i<3;i++){
            wheelViewLabels.add(""+i);
        }
        wheelView.setLabels(wheelViewLabels);
        try {
            wheelView.setWheelSize(3);//滚轮中可见item的个数
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        styleWheel(wheelView);
        //设置监听器
        wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                heightIndex1 = position;
            }
        });
    }

    /**
     * Tens digit of height: labels 0–9 with seven visible.
     */
    private void setupHeightWheel2(CycleWheelView wheelView){
        List<String> wheelViewLabels = new ArrayList<>();
        for(int i=0;i<10;i++){
            wheelViewLabels.add(""+i);
        }
        wheelView.setLabels(wheelViewLabels);
        try {
            wheelView.setWheelSize(7);//滚轮中可见item的个数
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        styleWheel(wheelView);
        //设置监听器
        wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                heightIndex2 = position;
            }
        });
    }

    /**
     * Units digit of height, built the same way as the tens wheel.
     */
    private void setupHeightWheel3(CycleWheelView wheelView){
        List<String> wheelViewLabels = new ArrayList<>();
        for(int i=0;i<10;i++){
            wheelViewLabels.add(""+i);
        }
        wheelView.setLabels(wheelViewLabels);
        try {
            wheelView.setWheelSize(7);//滚轮中可见item的个数
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        styleWheel(wheelView);
        //设置监听器
        wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                heightIndex3 = position;
            }
        });
    }

    /**
     * Hundreds digit of weight: labels 0–2 with three visible.
     */
    private void setupWeightWheel1(CycleWheelView wheelView){
        List<String> wheelViewLabels = new ArrayList<>();
        for(int i=0;i<3;i++){
            wheelViewLabels.add(""+i);
        }
        wheelView.setLabels(wheelViewLabels);
        try {
            wheelView.setWheelSize(3);//滚轮中可见item的个数
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        styleWheel(wheelView);
        //设置监听器
        wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                weightIndex1 = position;
            }
        });
    }

    /**
     * Tens digit of weight: labels 0–9 with seven visible.
     */
    private void setupWeightWheel2(CycleWheelView wheelView){
        List<String> wheelViewLabels = new ArrayList<>();
        for(int i=0;i<10;i++){
            wheelViewLabels.add(""+i);
        }
        wheelView.setLabels(wheelViewLabels);
        try {
            wheelView.setWheelSize(7);//滚轮中可见item的个数
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        styleWheel(wheelView);
        //设置监听器
        wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                weightIndex2 = position;
            }
        });
    }

    /**
     * Units digit of weight.
     */
    private void setupWeightWheel3(CycleWheelView wheelView){
        List<String> wheelViewLabels = new ArrayList<>();
        for(int i=0;i<10;i++){
            wheelViewLabels.add(""+i);
        }
        wheelView.setLabels(wheelViewLabels);
        try {
            wheelView.setWheelSize(7);//滚轮中可见item的个数
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        styleWheel(wheelView);
        //设置监听器
        wheelView.setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                weightIndex3 = position;
            }
        });
    }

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

    @Event(R.id.back_iv)
    private void onBackEvent(View view){
        // Clamped so it never goes below step 0. Values saved in later steps are kept when going
        // back.
        currentStep--;
        if(currentStep<=0){
            currentStep=0;
        }
        showStep(stepContainer,currentStep);
    }

    @Event({R.id.set_img_tv,R.id.head_img_iv,R.id.next_one_btn,R.id.next_two_btn,R.id.next_three_btn,R.id.complete_btn})
    private void onClickEvent(View view){
        switch (view.getId()){
            case R.id.head_img_iv:
            case R.id.set_img_tv:
                // Both the head image and its text open the picker; the chosen path comes back
                // through onActivityResult.
                imagePicker.reset();
                imagePicker.show(view);
                break;
            case R.id.next_one_btn:
                //检查昵称
                String nickName = nickNameEdit.getText().toString().trim();//取出首尾空格
                if(nickName==null||TextUtils.isEmpty(nickName)||"".equals(nickName)) {
                    ToastUtil.show(this,getResources().getString(R.string.profile_please_input_nickname));
                    return;
                }else{
                    // The head image path and nickname are saved together, and the head image may
                    // be null here.
                    currentUser.setHeadImg(headImgPath);
                    currentUser.setName(nickName);
                    userStore.saveUser(currentUser);//保存用户信息
                    Log.d("PerfectProfileActivity", "onClickEvent: userdto="+currentUser+","+ userStore.getAllUsers());
                    showStep(stepContainer,1);
                }
                break;
            case R.id.next_two_btn:
                if(sex==null||TextUtils.isEmpty(sex)){
                    ToastUtil.show(this,getResources().getString(R.string.profile_please_select_sex));
                    return;
                }
                currentUser.setSex(sex);
                userStore.saveUser(currentUser);//保存用户信息
                showStep(stepContainer, 2);
                //设置轮子的取值
                setupHeightWheels();
                //默认身高：男170cm，女160cm
                if(MyBoolean.YES.getValues().equals(sex)){
                    heightWheel1.setSelection(1);//初始身高为170cm
                    heightWheel2.setSelection(7);
                    heightWheel3.setSelection(0);
                }else if(MyBoolean.NO.getValues().equals(sex)){
                    heightWheel1.setSelection(1);//初始身高为160cm
                    heightWheel2.setSelection(6);
                    heightWheel3.setSelection(0);
                }
                break;
            case R.id.next_three_btn:
                // All three zero means a height of "000" and is rejected. Any non-zero digit
                // passes, so "005" is accepted.
                if(heightIndex1==0&&heightIndex2==0&&heightIndex3==0){
                    ToastUtil.show(this,getResources().getString(R.string.profile_please_set_height));
                    return;
                }
                // The leading "" makes + join the digits as text: 1, 7, 0 gives "170", not the sum
                // 8.
                currentUser.setHeight(""+heightIndex1+heightIndex2+heightIndex3);
                userStore.saveUser(currentUser);//保存用户信息
                showStep(stepContainer, 3);
                //设置轮子的取值
                setupWeightWheels();
                //默认体重：男60，女50
                if(MyBoolean.YES.getValues().equals(sex)){
                    weightWheel1.setSelection(0);//初始体重60
                    weightWheel2.setSelection(6);
                    weightWheel3.setSelection(0);
                }else if(MyBoolean.NO.getValues().equals(sex)){
                    weightWheel1.setSelection(0);//初始体重50
                    weightWheel2.setSelection(5);
                    weightWheel3.setSelection(0);
                }
                break;
            case R.id.complete_btn:
                if(weightIndex1==0&&weightIndex2==0&&weightIndex3==0){
                    ToastUtil.show(this,getResources().getString(R.string.profile_please_set_weight));
                    return;
                }
                // The leading zero is kept in the string: indexes 0, 6, 5 give "065".
                currentUser.setWeight(""+weightIndex1+weightIndex2+weightIndex3);
                // Marks the profile as filled, saves, then opens MainActivity and finishes so back
                // does not return here.
                currentUser.setPerfectInfo(true);//填写过个人信息
                userStore.saveUser(currentUser);//保存用户信息
                Intent intent = new Intent();
                intent.setClass(this,MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                finish();
                break;
        }
        // Not reached on the validation branches that return early, so the keyboard stays up when
        // a warning toast is shown.
        hideSoftInput(this);
    }

    @Event({R.id.man_iv,R.id.woman_iv})
    private void onSelectSexEvent(View view){
        switch (view.getId()){
            case R.id.man_iv:
                // The two icons' selected states are kept exclusive, and sex gets the same YES and
                // NO values that steps three and four compare against.
                manIcon.setSelected(true);//设置选中
                womanIcon.setSelected(false);
                sex=MyBoolean.YES.getValues();
                break;
            case R.id.woman_iv:
                womanIcon.setSelected(true);
                manIcon.setSelected(false);
                sex=MyBoolean.NO.getValues();
                break;
        }
    }

    /**
     * The item layout is set on all three wheels before the setup methods add labels and styling.
     */
    private void setupHeightWheels(){
        heightWheel1.setItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        heightWheel2.setItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        heightWheel3.setItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        //设置标签轮子的值
        setupHeightWheel1(heightWheel1);
        setupHeightWheel2(heightWheel2);
        setupHeightWheel3(heightWheel3);
    }

    private void setupWeightWheels(){
        weightWheel1.setItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        weightWheel2.setItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        weightWheel3.setItemLayout(R.layout.item_cyclewheel, R.id.tv_label_item_wheel);
        //设置标签轮子的值
        setupWeightWheel1(weightWheel1);
        setupWeightWheel2(weightWheel2);
        setupWeightWheel3(weightWheel3);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The first step is shown before the user is loaded. If getUser returns null, finish() is
        // called but the rest of initWidget still runs.
        showStep(stepContainer,0);
        userStore=new UserManager(this);
        currentUser = userStore.getUser();
        if(currentUser==null){
            finish();
        }
        imagePicker = new ImagePickHelper(this);
        //添加输入长度过滤器
        nickNameEdit.setFilters(new InputFilter[]{nickNameFilter});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes through the picker helper. super.onActivityResult is called only when
        // a non-empty path comes back.
        String path = imagePicker.getPathFromResult(requestCode,resultCode,data);
        Log.i("PerfectProfileActivity","\u7167\u7247\u8def\u5f84\uff1apath="+path);
        if(path!=null&&!TextUtils.isEmpty(path)) {
            headImgPath=path;
            loadHeadImage(headImage, headImgPath);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();            //获取点击y坐标
        int[] location = new int[2];
        nickNameEdit.getLocationInWindow(location);
        // Same rule as on the login screen, measured against the nickname field. The event is
        // always consumed.
        if(y < location[1] || y > location[1]+ nickNameEdit.getHeight()){//空白处按下，隐藏输入法
            hideSoftInput(this);
        }
        return true;
    }
}
