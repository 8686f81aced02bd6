/*
 * Shows the signed-in user's friends in a pull-to-refresh list and sends friend commands to the
 * server. A pull-down sends a list request, the right icon's dialog invites by a typed mobile
 * number, and a confirmed long press on a row deletes that friend. Each request is a Command
 * serialized to JSON and passed to volleyRequest. Every reply comes back through onServerResponse,
 * which parses it with Gson, replaces the adapter's rows on success and closes the refresh
 * headers. The adapter can also send its own messages through sendMsg, and both the back icon and
 * the back key return to MainActivity on page 2.
 */
package com.alnevan.aktwear.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.adapter.FriendsListAdapter;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.dao.FriendsDao;
import com.alnevan.aktwear.db.dao.FriendsDaoImp;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.Status;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.ui.PullToRefreshBase;
import com.alnevan.aktwear.ui.PullToRefreshListView;
import com.alnevan.aktwear.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendsListViewActivity extends HttRequestActivity implements FriendsListAdapter.MsgSender {
    private PullToRefreshListView mPullListView;
    private FriendsListAdapter mAdapter;
    private ListView mListView;
    /**
     * Pattern for the last-updated label: two-digit month and day, then hours on a 24-hour clock
     * and minutes.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private FriendsDao friendsDao;
    private boolean mIsStart = true;
    /**
     * Off: the long press on the add button sends nothing and, unconsumed, acts as a tap.
     */
    private static boolean isInviteProcessTest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: the base onCreate loads userInfo from the application, reads the
        // preferences into sp and prepares the progress dialog that volleyRequest shows.
        super.onCreate(savedInstanceState);
        friendsDao = new FriendsDaoImp(this);


        // Falls back to a new UserInfo when the application has none, so the invite and delete
        // handlers below never see a null userInfo. It carries the signed-in user's id, or none
        // when nobody is signed in, which the server refuses.
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setRegID(sp.getString("current_user", null));
        }
        // Starts empty; the adapter only gets rows when a server reply passes a friends list to
        // updateData.
        List<UserInfo> uis = new ArrayList<UserInfo>();
        setContentView(R.layout.activity_friends_list_layout);
        findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainActivity with CURRENT_PAGE 2, the same target as onBackPressed,
                // then finishes this screen.
                Intent intent = new Intent(FriendsListViewActivity.this, MainActivity.class);
                intent.putExtra("CURRENT_PAGE", 2);
                ActivityUtil.backToActivity(FriendsListViewActivity.this, intent);
                FriendsListViewActivity.this.finish();
            }
        });

        View rightBtn = findViewById(R.id.iv_right_icon);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, and the custom layout is set as its view
                // before show.
                final AlertDialog dialog = new AlertDialog.Builder(FriendsListViewActivity.this).create();
                View v1 = LayoutInflater.from(FriendsListViewActivity.this).inflate(R.layout.dialog_add_friend, null);
                final EditText et = (EditText) v1.findViewById(R.id.et_num);

                v1.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed text goes out as it is; an empty field still sends a request
                        // with an empty mobile number.
                        String num = et.getText().toString();
                        List<UserInfo> friendsList = new ArrayList<UserInfo>();
                        UserInfo friend = new UserInfo();
                        friend.setMobileNo(num);
                        friendsList.add(friend);
                        // Replaces the friends list on userInfo with this single entry, so the
                        // request carries userInfo together with the one number to invite.
                        userInfo.setFriends(friendsList);
                        // Shows the progress dialog; the reply arrives as FRIENDS_INVITE_RESPONSE
                        // in onServerResponse.
                        volleyRequest(new Command(CMD.FRIENDS_INVITE_REQUEST.getCode(), new Parameter(userInfo)).msgToJson(), true);
                        dialog.dismiss();
                    }
                });
                v1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(v1);
                dialog.show();
            }
        });

        // Long press sends a fixed, prebuilt request message for two test accounts, only while
        // isInviteProcessTest is on
        rightBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String msg = "{\"command\":\"003_001_000\",\"parameter\":{\"user\":{\"RegID\":\"75\",\"friendStatus\":0,\"friends\":[{\"RegID\":\"76\",\"friendStatus\":0,\"id\":0}],\"id\":0}}}";
                if (isInviteProcessTest) {
                    volleyRequest(msg, true);
                }
                return false;
            }
        });

        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_update_lv);
        // Only pull-down is used to load the list; pull-up loading is switched off here.
        mPullListView.setPullLoadEnabled(false);
        mAdapter = new FriendsListAdapter(uis, this);
        // Makes this activity the adapter's MsgSender, so messages started from a row go through
        // sendMsg.
        mAdapter.setMsgSender(this);
        mListView = mPullListView.getRefreshableView();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Shared by every long press on this listener. The dialog buttons dismiss whichever
            // dialog was created last, which is the one on screen.
            AlertDialog alertDialog = null;

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FriendsListViewActivity.this);
                builder.setMessage(getString(R.string.are_u_sure_to_delete_this_item));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        List<UserInfo> friendsList = new ArrayList<UserInfo>();
                        UserInfo friend = new UserInfo();
                        // Only the RegID of the pressed row is sent. It is read from the adapter
                        // when OK is tapped, using the captured position.
                        friend.setRegID(mAdapter.getItem(position).getRegID());
                        friendsList.add(friend);
                        // A separate UserInfo is built instead of reusing userInfo, so the delete
                        // body holds just the two RegIDs and the friends list on userInfo is left
                        // untouched.
                        UserInfo user = new UserInfo();
                        user.setRegID(userInfo.getRegID());
                        user.setFriends(friendsList);

                        String reqMsg = new Command(CMD.FRIENDS_DELETE_REQUEST.getCode(), new Parameter(user)).msgToJson();
                        // Strip the default id/friendStatus fields from the serialized request
                        reqMsg = reqMsg.replace(",\"id\":0,\"friendStatus\":0", "");
                        volleyRequest(reqMsg, true);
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
                // Tapping outside does not close the dialog, so the user must choose OK or Cancel.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Returning false leaves the long press unconsumed; the item click listener above
                // does nothing, so no other action follows.
                return false;
            }
        });
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mIsStart = true;
                        UserInfo user = new UserInfo();
                        // The RegID comes from the userInfo field with its fallback, as the invite
                        // and delete requests take it.
                        user.setRegID(userInfo.getRegID());
                        String friendsGet = new Command(CMD.FRIENDS_LIST_REQUEST.getCode(), new Parameter(user)).msgToJson();
                        // Passing false means no progress dialog covers the pull-down; the header
                        // is closed when the reply or the error arrives.
                        volleyRequest(friendsGet, false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mIsStart = false;
                    }
                });

        // Sets the label to the current time before the first refresh starts.
        setLastUpdateTime();
        // Starts pull-down refreshing with a 0 ms delay; the refresh listener registered above is
        // already in place for it.
        mPullListView.doPullRefreshing(true, 0L);
    }


    /**
     * Callback from FriendsListAdapter. The adapter builds the message, and this sends it with the
     * progress dialog, so its reply is handled in onServerResponse like any other.
     */
    @Override
    public void sendMsg(String msg) {
        volleyRequest(msg, true);
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label instead of a formatted epoch date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * Logs the error and closes the refresh headers. No toast is shown and the list is left as it
     * was.
     */
    @Override
    public void onServerErrorResponse(VolleyError error) {
        error.printStackTrace();
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    @Override
    public void onServerResponse(String responseMsg) {
        // A null body does nothing at all, and the refresh headers are not closed by this method.
        if (responseMsg != null) {
            Gson gson = new Gson();
            // Gson maps the JSON onto Command. CMD.getInstance and Status.Code.getInstance then
            // turn the command and status codes into the enum values that the switches below
            // branch on.
            Command command = gson.fromJson(responseMsg, Command.class);
            CMD cmd = CMD.getInstance(command.getCommand());
            Parameter parameter = command.getParameter();
            Status status = command.getStatus();
            Status.Code statusC = Status.Code.getInstance(status.getCode());

            // Delete, invite and list replies all replace the adapter's rows with the friends list
            // in the returned user. Only delete and invite show a failure toast; a failed list
            // reply leaves the rows as they were. Any other command is ignored.
            switch (cmd) {
                case FRIENDS_DELETE_RESPONSE:
                    switch (statusC) {
                        case SUCCESS: {
                            UserInfo user = parameter.getUser();
                            List<UserInfo> friends = user.getFriends();
                            mAdapter.updateData(friends);
                            break;
                        }
                        default: {
                            Toast.makeText(this, getString(R.string.friend_delete_failed), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    break;
                case FRIENDS_INVITE_RESPONSE:
                    switch (statusC) {
                        case SUCCESS: {
                            UserInfo user = parameter.getUser();
                            List<UserInfo> friends = user.getFriends();
                            mAdapter.updateData(friends);
                            break;
                        }
                        default: {
                            Toast.makeText(this, getString(R.string.invite_failed), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    break;
                case FRIENDS_LIST_RESPONSE:
                    switch (statusC) {
                        case SUCCESS: {
                            UserInfo user = parameter.getUser();
                            List<UserInfo> friends = user.getFriends();
                            mAdapter.updateData(friends);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs for every non-null reply, whatever the command or status: it refreshes the list
            // view, closes both refresh headers and stamps the update time.
            mAdapter.notifyDataSetChanged();
            mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            setLastUpdateTime();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the base class's slide transition is not applied here. The
        // screen goes back to MainActivity on page 2, like the back icon.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("CURRENT_PAGE", 2);
        ActivityUtil.backToActivity(this, intent);
        finish();
    }
}
