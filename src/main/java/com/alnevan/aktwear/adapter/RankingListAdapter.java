/*
 * Shows a step ranking built from UserInfo rows. Each row shows the user's name, or a "self"
 * string for the signed-in user, and, when the user has a Ranking with steps, the step count,
 * general grade and rank. Otherwise the row shows zeros and a no-data label in the rank slot. The
 * rank comes only from list position, so the order of the list passed in is the ranking shown.
 */
package com.alnevan.aktwear.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.Ranking;
import com.alnevan.aktwear.db.vo.UserInfo;

import java.util.List;

public class RankingListAdapter extends MyBaseAdapter<UserInfo> {

    /**
     * Field initializers run after the super constructor, so mContext is set by now; the
     * application object gives the signed-in user for the self check.
     */
    private MApp mApp = (MApp) mContext.getApplicationContext();
    public RankingListAdapter(List<UserInfo> objects, Activity context) {
        super(objects, context);

    }

    /**
     * Refills the constructor's own list in place, so passing that same list would clear it before
     * copying and leave it empty.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo user = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.ranking_item, null);
            holder.profile = (ImageView) convertView
                    .findViewById(R.id.head);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.step = (TextView) convertView.findViewById(R.id.tv_step);
            holder.general = (TextView) convertView.findViewById(R.id.tv_general);
            holder.rankingNum = (TextView) convertView.findViewById(R.id.tv_ranking_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String nickName = user.getNickName();
        // Rows are matched to the signed-in user by mobile number, so that row shows the self
        // string even when it has a nickname.
        if (user.getMobileNo().equals(mApp.getUserInfo().getMobileNo())) {
            nickName = mContext.getString(R.string.self);
        }
        holder.name.setText(nickName == null ? user.getMobileNo() : nickName);
        Ranking ranking = user.getRanking();
        // A Ranking with zero steps takes the no-data branch, just as a missing Ranking does.
        if (null != ranking && ranking.getStep() > 0) {

            int gReate = ranking.getGeneralGrade();
            if (gReate > 0) {
                holder.general.setText(mContext.getString(R.string.general_rate) + ":" + gReate);
            }
            int step = ranking.getStep();
            if ( step > 0) {

                holder.step.setText("" + step);
            } else {
                holder.step.setText("0");
            }
            // Rank text is position + 1. For example, position 3 shows "4", without the medal a
            // recycled top-three row had. The first three positions show medal images with empty
            // text instead.
            if (position > 2) {

                holder.rankingNum.setText("" + (position + 1));
                holder.rankingNum.setBackground(null);
            }
            if (position == 0) {
                holder.rankingNum.setText("");
                holder.rankingNum.setBackground(mContext.getResources().getDrawable(R.mipmap.rank1));
            }
            if (position == 1) {
                holder.rankingNum.setText("");
                holder.rankingNum.setBackground(mContext.getResources().getDrawable(R.mipmap.rank2));
            }
            if (position == 2) {
                holder.rankingNum.setText("");
                holder.rankingNum.setBackground(mContext.getResources().getDrawable(R.mipmap.rank3));
            }
        } else {

            holder.general.setText("0");
            holder.step.setText("0");
            holder.general.setText(mContext.getString(R.string.general_rate) + ":0");
            // Clearing the background removes a medal that a recycled top-three row may still
            // carry.
            holder.rankingNum.setBackground(null);
            holder.rankingNum.setText(mContext.getString(R.string.no_data));
        }
        return convertView;
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        ImageView profile;
        TextView name;
        TextView step;
        TextView general;
        TextView rankingNum;
    }
}
