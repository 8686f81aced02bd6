package com.talviren.akt.dto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 睡眠信息的实体类
 */
@Table(name = "t_sleep")
public class SleepDto {

	/**
	 * 主键ID
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	/**
	 * 时间(时间戳)
	 */
	@Column(name = "date")
	private long date;
	/**
	 * 时间(处理后的字符串)
	 */
	@Column(name = "simpleDate")
	private String simpleDate;
	/**
	 * 总时长
	 */
	@Column(name = "allTime")
	private long allTime;
	/**
	 * 浅睡时长
	 */
	@Column(name = "shallowTime")
	private long shallowTime;
	/**
	 * 深睡时长
	 */
	@Column(name = "deepTime")
	private long deepTime;
	/**
	 * 醒时长
	 */
	@Column(name = "wakeTime")
	private long wakeTime;

	/**
	 * 质量
	 */
	@Column(name = "quality")
	private int quality;

	/**
	 * Durations are stored as given: nothing here checks that shallowTime, deepTime and wakeTime
	 * add up to allTime.
	 */
	public long getAllTime() {
		return allTime;
	}

	public long getDate() {
		return date;
	}

	public long getDeepTime() {
		return deepTime;
	}

	public int getId() {
		return id;
	}

	public int getQuality() {
		return quality;
	}

	public long getShallowTime() {
		return shallowTime;
	}

	public String getSimpleDate() {
		return simpleDate;
	}

	public long getWakeTime() {
		return wakeTime;
	}

	public void setAllTime(long allTime) {
		this.allTime = allTime;
	}

	/**
	 * Only the raw timestamp is set here. simpleDate is a separate column and is not derived from
	 * it, so callers must keep the two in step.
	 */
	public void setDate(long date) {
		this.date = date;
	}

	public void setDeepTime(long deepTime) {
		this.deepTime = deepTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setShallowTime(long shallowTime) {
		this.shallowTime = shallowTime;
	}

	public void setSimpleDate(String simpleDate) {
		this.simpleDate = simpleDate;
	}

	public void setWakeTime(long wakeTime) {
		this.wakeTime = wakeTime;
	}

	/**
	 * Prints every column in declaration order, intended for logging.
	 */
	@Override
	public String toString() {
		return "SleepDto [id=" + id + ", date=" + date + ", simpleDate=" + simpleDate + ", allTime=" + allTime + ", shallowTime=" + shallowTime + ", deepTime=" + deepTime + ", wakeTime=" + wakeTime + ", quality=" + quality + "]";
	}

}
