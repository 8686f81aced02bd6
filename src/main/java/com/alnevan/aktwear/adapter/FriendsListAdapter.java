/*
 * Binds a list of UserInfo to friend rows and lets the user answer incoming friend invites.
 * getView reuses rows through ViewHolder tags, shows the nickname or else the mobile number, and
 * sets button and status visibility from the friend status. For an incoming invite it wires agree
 * and refuse buttons that build a FRIENDS_INVITE_PROCESS_REQUEST command and pass its JSON to the
 * MsgSender. The sender must be set through setMsgSender before clicks have any effect, and
 * updateData swaps the rows in place.
 */
package com.alnevan.aktwear.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Friend;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends MyBaseAdapter<UserInfo> {

    private MsgSender msgSender;
    /**
     * Field initializers run after the super constructor, so mContext is already set here; the
     * application object supplies the signed-in user's regID when a button is clicked.
     */
    private MApp mApp = (MApp) mContext.getApplicationContext();
    public FriendsListAdapter(List<UserInfo> objects, Activity context) {
        super(objects, context);

    }

    /**
     * Clears and refills the very list given to the constructor, so the caller's list changes too;
     * passing that same list would leave it empty, since it is cleared before the copy.
     */
    public void updateData(List<UserInfo> userInfoList){
        objects.clear();
        objects.addAll(userInfoList);
        notifyDataSetChanged();
    }

    @Override
    public UserInfo getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo friendInfo = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.friends_item, null);
            holder.profile = (ImageView) convertView
                    .findViewById(R.id.head);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.status = (TextView) convertView
                    .findViewById(R.id.tv_confiming);

            holder.ll_btn_container = (LinearLayout) convertView.findViewById(R.id.ll_process_btn);
            holder.agree = (Button) convertView.findViewById(R.id.bt_agree);
            holder.refuse = (Button) convertView.findViewById(R.id.bt_refuse);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(friendInfo.getNickName() == null ? friendInfo.getMobileNo() : friendInfo.getNickName());
        Friend.FriendStatus fStatus = Friend.FriendStatus.getStatus(friendInfo.getFriendStatus());
        // Statuses without a FriendStatus (getStatus gives null) or without a case here (REJECT)
        // show the name alone, as a fresh row does, whatever the recycled row showed before.
        holder.ll_btn_container.setVisibility(View.GONE);
        holder.status.setVisibility(View.GONE);
        if (fStatus != null) switch (fStatus){

            case INVITE:
                // INVISIBLE hides the buttons but keeps their space in the layout, while the
                // status text says the invite awaits confirmation.
                holder.ll_btn_container.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(mContext.getString(R.string.confirming));
                break;
            case BE_INVITE:
                holder.ll_btn_container.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                // Listeners are set again on every bind, so a recycled row's buttons act on this
                // position's friendInfo and not on a friend shown there earlier.
                holder.agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The request carries the signed-in user's regID and a one-entry friends
                        // list holding the inviter's regID with DONE as the answer; refuse sends
                        // the same shape with REJECT.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setRegID(mApp.getUserInfo().getRegID());
                        List<UserInfo> fs = new ArrayList<UserInfo>();
                        fs.add(new UserInfo(friendInfo.getRegID(), Friend.FriendStatus.DONE.getValue()));
                        userInfo.setFriends(fs);
                        Command cmd = new Command(CMD.FRIENDS_INVITE_PROCESS_REQUEST.getCode(),new Parameter(userInfo));
                        // With no sender set, the click builds the command and drops it.
                        if (null != msgSender) {
                            msgSender.sendMsg(cmd.msgToJson());
                        }
                    }
                });
                holder.refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setRegID(mApp.getUserInfo().getRegID());
                        List<UserInfo> fs = new ArrayList<UserInfo>();
                        fs.add(new UserInfo(friendInfo.getRegID(),Friend.FriendStatus.REJECT.getValue()));
                        userInfo.setFriends(fs);
                        Command cmd = new Command(CMD.FRIENDS_INVITE_PROCESS_REQUEST.getCode(),new Parameter(userInfo));
                        if (null != msgSender) {
                            msgSender.sendMsg(cmd.msgToJson());
                        }
                    }
                });
                break;
            case DONE:
                holder.ll_btn_container.setVisibility(View.GONE);
                holder.status.setVisibility(View.GONE);

                break;
        }
        return convertView;
    }

    public void setMsgSender(MsgSender msgSender) {
        this.msgSender = msgSender;
    }

    /**
     * Receives each command as a JSON string; how it is delivered is left to the implementer.
     */
    public interface MsgSender{
        public void sendMsg(String msg);
    }
    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        ImageView profile;
        TextView name;
        TextView status;
        LinearLayout ll_btn_container;
        Button agree;
        Button refuse;
    }
}
