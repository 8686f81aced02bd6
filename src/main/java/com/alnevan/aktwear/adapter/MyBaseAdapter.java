package com.alnevan.aktwear.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用baseAdapter
 * 
 * @param <T>
 *            数据类型
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	/**
	 * The list passed in is kept by reference, not copied. Subclasses clear and refill it in
	 * place, so it must be mutable.
	 */
	public List<T> objects;

	/**
	 * 上下文
	 */
	protected Context mContext;

	/**
	 * 通过一个泛型数据list和上下文初始化Adapter
	 * 
	 * @param objects
	 *            泛型数据list
	 * @param context
	 *            上下文
	 */
	public MyBaseAdapter(List<T> objects, Context context) {
		this.objects = objects;
		mContext = context;
	}

	/**
	 * 添加数据
	 * 
	 * @param t
	 */
	public void addObject(T t) {
		// Neither addObject nor deleteObject calls notifyDataSetChanged; the caller must.
		objects.add(t);
	}

	/**
	 * 删除数据
	 * 
	 * @param index
	 */
	public void deleteObject(int index) {
		objects.remove(index);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

}
