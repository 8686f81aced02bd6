/*
 * Lists the stored diagnose advices in a PullToRefreshListView backed by a
 * HealthAdviceListAdapter, loading them from DiagnoseAdviceDaoImp when the view is created. The
 * fragment registers itself with the application's BLE object as the diagnose-data listener, so
 * onDiagnoseDataChange reloads the list from the DAO on the UI thread; the delete dialog calls the
 * same method after removing a row. A tap passes the advice as a parcelable to
 * HealthAdviceActivity and finishes the host activity. A Volley response listener parses a JSON
 * Command and stores any diagnose advice it carries through the BLE object's DAO.
 */
package com.alnevan.aktwear.bottomtabbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.OnDiagnoseDataChangeListener;
import com.alnevan.aktwear.db.dao.DiagnoseAdviceDaoImp;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.Status;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.ui.PullToRefreshBase;
import com.alnevan.aktwear.ui.PullToRefreshListView;
import com.alnevan.aktwear.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists the stored health advices; tapping one opens its detail page and a
 * long press offers to delete it.
 */
public class HealthAdviceFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, OnDiagnoseDataChangeListener {

	/**
	 * The same key HealthAdviceActivity reads with getParcelableExtra.
	 */
	public static final String ADVICE = "advice";

	private List<DiagnoseAdvice> advices;
	private ListView mListView;
	//builds UI traffic between the ListView and the data source
	private HealthAdviceListAdapter mAdapter;
	DiagnoseAdviceDaoImp diagnoseDao;
	private PullToRefreshListView mPullListView;
	private MApp mApp;

	/**
	 * Month-day hour:minute text for the list's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public static HealthAdviceFragment newInstance() {
		return new HealthAdviceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fagment_advice, container, false);
		mApp = (MApp) getActivity().getApplication();
		// Registration happens before the DAO and adapter exist, so onDiagnoseDataChange checks
		// both for null and ignores a callback that arrives earlier.
		mApp.getsBle().setDiagnoseDataChangeListener(this);
		// build diagnoseDao
		diagnoseDao = new DiagnoseAdviceDaoImp(getActivity());
		advices = diagnoseDao.find();

		mPullListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_update_lv);
		// With both pull gestures off, the list changes only through onDiagnoseDataChange.
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setPullLoadEnabled(false);

		mListView = mPullListView.getRefreshableView();
		mAdapter = new HealthAdviceListAdapter(advices, getActivity());
		/** Just set Adapter for View */
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list loaded when the view was created.
				DiagnoseAdvice advice = advices.get(position);
				Intent intent = new Intent(getActivity(), HealthAdviceActivity.class);
				intent.putExtra(ADVICE, advice);
				ActivityUtil.goToActivity(getActivity(), intent);
				// The host activity is finished here, and HealthAdviceActivity restarts
				// MainActivity when the user leaves it.
				getActivity().finish();
			}
			
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// The dialog is stored here so the button handlers can dismiss it; it is assigned
			// before show(), so it is set by the time either button is pressed.
			private AlertDialog alertDialog = null;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.are_u_sure_to_delete_this_item));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Deletes by the advice's id and then reloads the whole list from the DAO
						// instead of removing the row locally.
						diagnoseDao.delete(advices.get(position).getAdviceID());
						onDiagnoseDataChange();
						alertDialog.dismiss();	
					}	
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();	
					}	
				});
				alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				// consume the long press so the item click does not fire as well
				return true;
			}
		});
		return view;
	}

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The null check covers a call made before onCreateView has built the DAO and adapter.
		if (diagnoseDao != null && mAdapter != null) {
			mAdapter.updateData(diagnoseDao.find());
		}
		// The refresh-complete call is posted 2000 ms later on a Handler tied to the calling
		// thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullListView.onPullUpRefreshComplete();
			}
		}, 2000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (diagnoseDao != null && mAdapter != null) {
			mAdapter.updateData(diagnoseDao.find());
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullListView.onPullUpRefreshComplete();
			}
		}, 2000);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 is treated as unset and gives an empty label.
		return 0L == time ? "" : mDateFormat.format(new Date(time));
	}

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
		}
	};

	Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String msg) {
			mPullListView.onPullUpRefreshComplete();
			Gson gson = new Gson();
			// The JSON body becomes a Command, and its numeric command code is mapped to a CMD
			// constant that picks the branch.
			Command command = gson.fromJson(msg, Command.class);
			CMD cmd = CMD.getInstance(command.getCommand());
			Parameter permeter = command.getParameter();
			Status status = command.getStatus();
			Status.Code.getInstance(status.getCode());
			switch (cmd) {
			// if response is diagnose msg, insert into db
			case DIAGNOSE_MSG_RESPONSE:
				 UserInfo user = permeter.getUser();
				 DiagnoseAdvice advice = user.getDiagnose();
				 // The insert goes through the BLE object's DAO, and the list here is reloaded
				 // only when onDiagnoseDataChange is called.
				 mApp.getsBle().diagnoseDao.insert(advice);
				break;
			default:
				break;
			}
			// The label is stamped after every response, whatever its command.
			setLastUpdateTime();
		}
	};
	
	@Override
	public void onDiagnoseDataChange() {
		if (diagnoseDao != null && mAdapter != null) {
			// getActivity() returns null once the fragment is detached, and the adapter update is
			// posted to the UI thread whatever thread the callback arrives on.
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mAdapter.updateData(diagnoseDao.find());
					}
				});
			}
		}
	}
}
