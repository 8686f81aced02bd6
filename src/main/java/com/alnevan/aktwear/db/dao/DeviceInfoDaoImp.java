/*
 * Keeps DEVICE_INFO rows distinct by MacAddress, because insert first checks the address through
 * getDeviceInfoByAddress.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDaoImpl;
import android.content.Context;

import com.alnevan.aktwear.db.vo.DeviceInfo;

import java.util.List;

public class DeviceInfoDaoImp extends BaseDaoImpl<DeviceInfo> implements
		DeviceInfoDao {
	private Context context;

	public DeviceInfoDaoImp(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns the new row ID, or 0 when a row with this MAC address already exists and nothing is
	 * written.
	 */
	@Override
	public long insert(DeviceInfo entity) {
		DeviceInfo deviceInfoByAddress = getDeviceInfoByAddress(entity
				.getMacAddress());
		if (deviceInfoByAddress == null) {
			long id = super.insert(entity);
			return id;
		}
		return 0;
	}

	@Override
	public DeviceInfo getDeviceInfoByAddress(String address) {
		String sql = "select * from DEVICE_INFO where MacAddress=?";
		List<DeviceInfo> deviceInfos = rawQuery(sql, new String[] { address });
		return deviceInfos.size() == 0 ? null : deviceInfos.get(0);
	}

	/**
	 * Renames every row that carries this MAC address.
	 */
	@Override
	public void updateDeviceName(String name, String address) {
		String sql = "UPDATE DEVICE_INFO SET DeviceName=? WHERE MacAddress=?";
		super.execSql(sql, new Object[] { name, address });
	}

}
