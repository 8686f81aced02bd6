/*
 * Shows the stored user's avatar as a circular image and lets the user replace it from the camera
 * or gallery through ImagePickHelper. The picked path comes back in onActivityResult, is shown at
 * once and is written to the user record through UserManager. initWidget loads the user that later
 * updates change, so it must run before any result arrives.
 */
package com.talviren.akt.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.util.ImagePickHelper;
import com.talviren.akt.dto.UserDto;
import com.alnevan.aktwear.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_head_img)
public class HeadImgActivity extends BaseActivity{

    @ViewInject(R.id.head_img_iv)
    ImageView headImgIv;

    private ImagePickHelper imagePicker;
    /**
     * Holds the latest picked path, which is also the value saved as the user's head image.
     */
    private String headImgPath;//存储头像地址

    private UserManager userDao = null;
    private UserDto user = null;


    @Override
    public void initWidget() {
        super.initWidget();
        imagePicker = new ImagePickHelper(this);

        userDao =new UserManager(this);
        user = userDao.getUser();

        showHeadImg(headImgIv,user.getHeadImg());
    }

    //显示头像
    private ImageOptions imageOptions = null;
    private void showHeadImg(ImageView imageView,String headImg){
        initImageOptions();
        // If loading fails, the head_img_nor drawable is shown instead.
        x.image().bind(imageView, headImg, imageOptions);
    }

    //初始化加载图片所需要的配置参数
    private void initImageOptions() {
        // The options are built once and reused for every bind, including after a new pick.
        if(imageOptions == null){
            /**初始化图片加载参数**/
            imageOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setFailureDrawableId(R.mipmap.head_img_nor)
                    .setCrop(true).setCircular(true).build();//加载成功后会显示圆形图片
        }
    }

    @Event({R.id.back_iv,R.id.camera_tv,R.id.gallery_tv})
    private void onClickEvent(View v){
        switch (v.getId()){
            case R.id.back_iv:
                goBack();
                break;
            case R.id.camera_tv:
                imagePicker.openCamera();
                break;
            case R.id.gallery_tv:
                imagePicker.openGallery();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper turns the request code and result into a file path. A null or empty path
        // leaves the avatar and the stored user unchanged.
        String path = imagePicker.getPathFromResult(requestCode,resultCode,data);
        Log.i(this.getClass().getCanonicalName(),"照片路径：path="+path);
        if(path!=null&&!TextUtils.isEmpty(path)){
            headImgPath = path;
            showHeadImg(headImgIv,headImgPath);
            //更新用户信息
            user.setHeadImg(headImgPath);
            userDao.saveUser(user);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
