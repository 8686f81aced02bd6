/*
 * Shows a fixed list of three device types and lets the user bind or unbind one of them. Tapping
 * the type that matches the stored bound type clears it, saves the user and disconnects Bluetooth.
 * Tapping any other type saves it, sends a broadcast, stops any running scan and opens
 * SearchDeviceActivity with request code 22. When that screen comes back with RESULT_OK, this one
 * finishes as well. onResume re-reads the bound type from the same in-memory user object that
 * onItemClick changes, and refreshes the list so each row's bound or unbound label stays current.
 */
package com.talviren.akt.device;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.bluetoothlib.core.BluetoothConnector;
import com.alnevan.aktwear.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 如果没连接设备,选择设备类型的页面<br/>
 * 如果已经连接了设备,选择设备类型的页面将会被当做设备解绑的页面
 */
@ContentView(R.layout.activity_device_type)
public class DeviceTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.device_type_listview)
    ListView deviceListView;

    /**
     * deviceNames and deviceImages are parallel arrays indexed by list position, so they must keep
     * the same length and order. The name is also the value saved as the user's device type, and
     * SearchDeviceActivity compares it with the Bluetooth device name.
     */
    private String[] deviceNames = new String[]{"M1", "P3", "C1"};
    private int[] deviceImages = new int[]{R.mipmap.device_m1, R.mipmap.device_p3, R.mipmap.device_cone};

    private DeviceListAdapter adapter = null;

    /**
     * Refreshed in onResume. A null or empty value matches no entry in deviceNames, so every row
     * then shows as unbound.
     */
    private String boundDeviceType = null;//已经绑定的设备类型名称

    private UserManager userManager = null;
    private UserDto currentUser = null;

    @Override
    public void initView() {
        super.initView();
        userManager = new UserManager(this);
        currentUser = userManager.getUser();
        if (currentUser == null)
            finish();

        adapter = new DeviceListAdapter(DeviceTypeActivity.this);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(DeviceTypeActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 22 is the request code passed to startActivityForResult in onItemClick.
        // SearchDeviceActivity sets RESULT_OK only after a connection succeeds, so a successful
        // bind closes both screens, while backing out of the search leaves this list open.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        goBack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Equality with the current binding makes the tap an unbind. The type is set to an empty
        // string, not null, and boundDeviceType is refreshed on the next onResume.
        if (deviceNames[position].equals(boundDeviceType)) {
            currentUser.setDeviceType("");
            userManager.saveUser(currentUser);
            BluetoothConnector.getManager(DeviceTypeActivity.this).disconnect(); //设备解绑，自动断开连接

            goBack();
        } else {
            // 将选择的设备类型写入到底层数据库
            currentUser.setDeviceType(deviceNames[position]);
            userManager.saveUser(currentUser);
            // Tells other components that listen for this action that the chosen device type has
            // changed.
            sendBroadcast(new Intent().setAction("com.talviren.akt.BROAD_CAST_EDIT_DEVICE_TYPE")); //设置选择后发出广播
            // Stops any scan already running before SearchDeviceActivity starts its own.
            BluetoothConnector.getManager(DeviceTypeActivity.this).stopScan();

            Intent intent = new Intent();
            intent.setClass(DeviceTypeActivity.this, SearchDeviceActivity.class);
            // These two extra keys must match the ones that SearchDeviceActivity reads. If either
            // is missing, that screen closes itself.
            intent.putExtra("com.talviren.akt.DEVICE_CHOOSE_TYPE_NAME", deviceNames[position]);
            intent.putExtra("com.talviren.akt.DEVICE_CHOOSE_TYPE_IMG", deviceImages[position]);
            startActivityForResult(intent, 22);
            // 设置切换动画，从右边进入，左边退出
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // currentUser is the same object that onItemClick modifies, so coming back from the search
        // screen shows the new binding without reading the database again.
        boundDeviceType = currentUser.getDeviceType();
        // Guards against a resume before the adapter has been created.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * listview适配器类
     */
    private class DeviceListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public DeviceListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return deviceNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from the arrays by position, so no item object is returned
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard recycling: a row is inflated and given a ViewHolder only once, and reused
            // rows take their holder from the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_device_type, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (deviceNames != null && deviceNames.length > 0) {
                holder.deviceImage.setImageResource(deviceImages[position]);
                holder.nameText.setText(deviceNames[position]);
                // The bound row shows the "binded" text in blue and every other row shows "unbind"
                // in dark gray. Both branches set text and colour so that recycled rows don't keep
                // a stale state.
                if(deviceNames[position].equals(boundDeviceType)){
                    holder.stateText.setText(getResources().getString(R.string.bluetooth_binded));
                    holder.stateText.setTextColor(getResources().getColor(R.color.blue));
                }else{
                    holder.stateText.setText(getResources().getString(R.string.bluetooth_unbind));
                    holder.stateText.setTextColor(getResources().getColor(R.color.gray_dark));
                }
            }
            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.device_img_iv)
            ImageView deviceImage;
            @ViewInject(R.id.device_name_tv)
            TextView nameText;
            @ViewInject(R.id.device_states_tv)
            TextView stateText;

            public ViewHolder(View view) {
                // xUtils fills the three @ViewInject fields from the given row view.
                x.view().inject(this, view);
            }
        }
    }
}
