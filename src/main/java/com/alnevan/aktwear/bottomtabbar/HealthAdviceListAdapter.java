/*
 * Binds DiagnoseAdvice objects to advice_item rows, showing each item's time, summary and an icon
 * chosen by its diagnose type. It uses the objects list held by MyBaseAdapter. updateData replaces
 * the whole contents and addItem inserts at the top, and both then call notifyDataSetChanged.
 */
package com.alnevan.aktwear.bottomtabbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevan.aktwear.R;
import com.alnevan.aktwear.adapter.MyBaseAdapter;
import com.alnevan.aktwear.db.vo.Diagnose;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;

import java.util.List;

public class HealthAdviceListAdapter extends MyBaseAdapter<DiagnoseAdvice> {

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView time, general;
		ImageView imageView;
	}

	public HealthAdviceListAdapter(List<DiagnoseAdvice> objects, Activity context) {
		super(objects, context);
	}

	/**
	 * The argument must be a different list object from objects, because clear() would otherwise
	 * empty both lists before the copy.
	 */
	public void updateData(List<DiagnoseAdvice> advices) {
		objects.clear();
		objects.addAll(advices);
		notifyDataSetChanged();
	}
	
	public void addItem(DiagnoseAdvice advice){
		// Index 0 puts the new advice at the top of the list.
		objects.add(0, advice);
		notifyDataSetChanged();
	}

	@Override
	public DiagnoseAdvice getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiagnoseAdvice advice = getItem(position);
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.advice_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.general = (TextView) convertView
					.findViewById(R.id.tv_general);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.time
				.setText(advice.getTime());
		holder.general
				.setText(advice.getGeneral());

		// The type-to-icon mapping matches the detail page. A type with no matching case sets
		// nothing, so a recycled row keeps the icon from its previous use.
		Diagnose.DIAGNOSE_TYPE diagnoseType = Diagnose.DIAGNOSE_TYPE.getInstance(Integer.valueOf(advice
						.getDiagnoseType()));
		switch (diagnoseType) {
		case HEART_RATE:
			holder.imageView.setImageResource(R.mipmap.heart_rate);
			break;
		case SPORT:
			holder.imageView.setImageResource(R.mipmap.step);
			break;
		case BLOOD_OXYGEN:
			holder.imageView.setImageResource(R.mipmap.oxygen);
			break;
		case STEP:
			holder.imageView.setImageResource(R.mipmap.step);
			break;
		case DISTANCE:
			holder.imageView.setImageResource(R.mipmap.distance);
			break;
		default:
			break;
		}

		return convertView;
	}

}
