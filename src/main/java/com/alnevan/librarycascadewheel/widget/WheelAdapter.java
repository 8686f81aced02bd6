package com.alnevan.librarycascadewheel.widget;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter
{
        // 获取条目数量
        int getItemsCount();
        
	// Gets items
	String getItem(int index);
	

	// Gets maximum item length.
	int getMaximumLength();
	
}
