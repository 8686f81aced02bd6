/*
 * Package-private contract for device records that are looked up and renamed by MAC address.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.vo.DeviceInfo;

interface DeviceInfoDao extends BaseDao<DeviceInfo> {

	public DeviceInfo getDeviceInfoByAddress(String address);

	public void updateDeviceName(String name, String address);

}
