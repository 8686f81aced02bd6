package com.alnevan.aktwear.ui;

/**
 * Data behind one HomeListItem card. type 1 is a sport value with a target (steps, distance,
 * calories), 2 blood oxygen and 3 heart rate (a value with the time it was measured), 4 sleep
 * (minutes). icon is a mipmap id and color a color id.
 */
public class HomeListItemObject {
	private int icon;
	private int type;
	private int color;
	private int progress;
	private int target;
	private String unit;
	private int percentValue;
	private long updateTime;
	private int sleepTime;

	/** A sport card (type 1): value against target, with its unit. */
	public HomeListItemObject(int icon, int type, int color, int progress, int target, String unit) {
		this.icon = icon;
		this.type = type;
		this.color = color;
		this.progress = progress;
		this.target = target;
		this.unit = unit;
	}

	/** A blood oxygen (type 2) or heart rate (type 3) card: last value and when it was measured. */
	public HomeListItemObject(long updateTime, int icon, int color, int type, int percentValue) {
		this.updateTime = updateTime;
		this.icon = icon;
		this.color = color;
		this.type = type;
		this.percentValue = percentValue;
	}

	/** A sleep card (type 4): sleep time in minutes. */
	public HomeListItemObject(int icon, int type, int color, int sleepTime) {
		this.icon = icon;
		this.type = type;
		this.color = color;
		this.sleepTime = sleepTime;
	}

	public int getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public int getColor() {
		return color;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getTarget() {
		return target;
	}

	public String getUnit() {
		return unit;
	}

	public int getPercentValue() {
		return percentValue;
	}

	public void setPercentValue(int percentValue) {
		this.percentValue = percentValue;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	@Override
	public String toString() {
		return "HomeListItemObject{type=" + type + ", progress=" + progress + ", target=" + target
				+ ", unit=" + unit + ", percentValue=" + percentValue + ", updateTime=" + updateTime
				+ ", sleepTime=" + sleepTime + "}";
	}
}
