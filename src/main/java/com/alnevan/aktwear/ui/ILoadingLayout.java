package com.alnevan.aktwear.ui;

/**
 * State lists the display states, and implementations report their current state and content
 * height through this interface.
 */
public interface ILoadingLayout {
	
	public enum State {

		/** 初始默认状态 */
		NONE,

		/** 重置状态 */
		RESET,

		/** 下拉刷新 */
		PULL_TO_REFRESH,

		/** 释放刷新 */
		RELEASE_TO_REFRESH,

		/** 正在刷新 */
		REFRESHING,

		/** 正在加载数据 */
		@Deprecated		
		LOADING,
		
		/** 没有更多内容 */
		NO_MORE_DATA
	}
	
	/***
	 * 设置状态
	 */
	public void setState(State state) ;
	/**
	 * 获取当前状态
	 */
	public State getState() ;
	/**
	 * 获取Loading Layout的高度
	 * 
	 * @return the content height of Loading Layout
	 */
	public int getContentSize() ;
	
	/**
	 * Called as the layout is pulled, with the pull expressed as a scale value.
	 */
	public void onPull(float scaleOfLayout);
	
}
