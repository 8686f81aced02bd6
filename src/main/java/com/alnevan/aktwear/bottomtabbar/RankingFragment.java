/*
 * Shows a friends' step ranking for one calendar day in a pull-to-refresh list. The `date` field
 * is the day sent with every request: it is moved one day at a time by the before and next labels,
 * and it can never pass `today`. Each refresh, whether from a resume, a day change or a pull-down,
 * builds a Command holding the user's regID and that day, sends it as JSON through `sendHttpPost`,
 * and leaves the result to the two Volley listeners. A successful FRIENDS_RANKING_RESPONSE is
 * parsed with Gson and merged with the current user by `makeOrder`. The list is then sorted by
 * steps, highest first, and handed to the adapter.
 */
package com.alnevan.aktwear.bottomtabbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.adapter.RankingListAdapter;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.Ranking;
import com.alnevan.aktwear.db.vo.Status;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.ui.PullToRefreshBase;
import com.alnevan.aktwear.ui.PullToRefreshListView;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.view.FriendsListViewActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 排名Fragment
 */
@SuppressLint("ValidFragment")
public class RankingFragment extends Fragment {

	public Logger logger = LoggerFactory.getLogger("RankingFragment");

	private MApp mApp;


	// PullToRefreshListView的实用类
	private PullToRefreshListView mPullListView;
	// 上拉下拉刷新对应的ListView
	private ListView mListView;
	// ListView对应的Adapter
	private RankingListAdapter mAdapter;
	// 更新的时间：MM-dd HH:mm
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 排名列表数据
	private LinkedList<UserInfo> rankingList = new LinkedList<UserInfo>();

	private TextView tvDate;
	private TextView tvBefore;
	private TextView tvNext;

	// 日历中的时间
	private long date;
	// 当前现实时间
	private long today;
	/**
	 * One day as a fixed count of milliseconds (86,400,000, which fits in an int); days are
	 * stepped by adding this amount, not by calendar arithmetic.
	 */
	private final int A_DAY = 24 * 3600 * 1000;

	/**
	 * Created while the fragment is constructed, so the delayed runnable posted in
	 * onPullDownToRefresh runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	// fragment的构造函数（必须）
	public RankingFragment() {
	}

	// 创建并返回fragment
	public static RankingFragment newInstance() {
		return new RankingFragment();
	}

	// 创建Fragment视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp= (MApp) this.getActivity().getApplication();
		View view = inflater.inflate(R.layout.fagment_ranking, container, false);

		//右侧图标的点击监听函数
		View endImg = view.findViewById(R.id.iv_right_icon);
		// Opens the friends list and finishes the hosting activity, so Back does not return to
		// this screen.
		endImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.goToActivity(RankingFragment.this.getActivity(), FriendsListViewActivity.class);
				RankingFragment.this.getActivity().finish();
			}
		});

		// Both start at the moment the view is built; `today` stays fixed after that and is the
		// upper bound for the next button.
		date = System.currentTimeMillis();
		today = date;

		// Must run after `date` is set, because initView formats it into the date label.
		initView(view);

		return view;
	}

	public void onResume() {
		super.onResume();
		// Starts the list's refresh every time the fragment resumes, so the ranking for the
		// selected day is fetched again.
		mPullListView.doPullRefreshing(true, 1000);
	}

	/**
	 * @param view
	 * @Description: 加载控件
	 * @return: 无返回值
	 */
	private void initView(View view) {
		tvDate = (TextView)view.findViewById(R.id.tv_date);
		tvBefore = (TextView)view.findViewById(R.id.before);
		tvNext = (TextView)view.findViewById(R.id.next);

		tvDate.setText(DateUtil.getSpecifyDateStr(date, "yyyy-MM-dd"));

		tvBefore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back has no lower bound; each click moves one day earlier and reloads.
				date -= A_DAY;
				tvDate.setText(DateUtil.getSpecifyDateStr(date, "yyyy-MM-dd"));
				
				mPullListView.doPullRefreshing(true, 0);
			}
		});
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				date += A_DAY;
				// Example: if `date` equals `today`, adding a day exceeds it, so the step is
				// undone and nothing is relabeled or reloaded.
				if(date > today){
					date -= A_DAY;
				}else {
					tvDate.setText(DateUtil.getSpecifyDateStr(date, "yyyy-MM-dd"));
					
					mPullListView.doPullRefreshing(true, 0);
				}
			}
		});

		mPullListView = (PullToRefreshListView) view.findViewById(R.id.pull_update_lv);

		// 设置可上拉和下拉
		mPullListView.setPullLoadEnabled(true);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				logger.debug("fuck pull down");
				// The request carries only the caller's regID and a Ranking built from the
				// selected day's yyyy-MM-dd string.
				UserInfo user = new UserInfo();
				user.setRegID(mApp.getUserInfo().getRegID());
				String date_str = DateUtil.getSpecifyDateStr(date, "yyyy-MM-dd");
				Ranking ranking = new Ranking(date_str);
				user.setRanking(ranking);
				Parameter param = new Parameter(user);
				Command command = new Command(CMD.FRIENDS_RANKING_REQUEST.getCode(), param);

				String msg = command.msgToJson();
				mApp.getsBle().sendHttpPost(msg, responseListener, errorListener);

				// 延迟2s设置为停止刷新.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullListView.onPullDownRefreshComplete();
					}
				}, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				logger.debug("fuck pull up");
			}
		});

		// The adapter starts with the empty `rankingList`; later data arrives through updateData.
		mAdapter = new RankingListAdapter(rankingList, getActivity());

		mListView = mPullListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
	}

	// 设置更新时间
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	// 把时间戳转化为MM-dd HH:mm
	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String msg) {
			logger.debug("排名Success返回:" + msg);

			// The label and indicator are updated before parsing, so any HTTP success changes
			// them, whatever status the body carries.
			setLastUpdateTime();
			mPullListView.onPullDownRefreshComplete();

			Gson gson = new Gson();

			Command command;
			command = gson.fromJson(msg, Command.class);

			CMD cmd = CMD.getInstance(command.getCommand());
			Parameter parameter = command.getParameter();
			Status status = command.getStatus();
			Status.Code statusC = Status.Code.getInstance(status.getCode());
			UserInfo user = parameter.getUser();

			switch (cmd) {
			case FRIENDS_RANKING_RESPONSE:
				// Only a ranking response with SUCCESS status replaces the list; any other command
				// or status leaves the shown data as it was.
				switch (statusC) {
				case SUCCESS:
					List<UserInfo> orderUser = makeOrder(user);
					mAdapter.updateData(orderUser);						
					break;
				default:
					break;
				}
			default:
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Only logs; the list keeps its old contents.
			logger.debug("排名Error返回" + volleyError.getCause());
		}
	};

	/**
	 * Takes the caller's own entry from the response, moves its friends out, fills the nickname
	 * and mobile number from the signed-in user, and appends it to the friends list. Entries
	 * without a ranking get a placeholder Ranking(-1, -1), so every entry has a step to compare.
	 * Example: friends with 300 and 800 steps and the user with 500 come out as 800, 500, 300.
	 */
	private List<UserInfo> makeOrder(UserInfo user) {
		List<UserInfo> userList = user.getFriends();
		// Detached before appending, so the user's entry does not hold the list it now sits in.
		user.setFriends(null);
		user.setNickName(mApp.getUserInfo().getNickName());
		user.setMobileNo(mApp.getUserInfo().getMobileNo());

		userList.add(user);

		for (int i = 0; i < userList.size(); i++) {
			if (userList.get(i).getRanking() == null) {
				Ranking ranking = new Ranking(-1,-1);
				userList.get(i).setRanking(ranking);
			}
		}
		Comparator<? super UserInfo> comparator = new Comparator<UserInfo>() {

			@Override
			public int compare(UserInfo lhs, UserInfo rhs) {
				
				Ranking lR = lhs.getRanking();				
				if(lR == null){
					lR = new Ranking(-1, -1);
					lhs.setRanking(lR);
				}

				Ranking rR = rhs.getRanking();				
				if(rR == null){
					rR = new Ranking(-1,-1 );
					rhs.setRanking(rR);
				}
				
				// 按步数降序
				return rR.getStep() - lR.getStep();
			}
		};

		// Collections.sort is stable, so entries with equal steps keep their order, and the user,
		// added last, stays after any friend with the same count.
		Collections.sort(userList, comparator);

		return userList;
	}
}
