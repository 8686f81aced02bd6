/*
 * Lists release entries from two parallel lists, one of dates and one of version strings, filled
 * in init and shown through VersionListAdapter. The adapter counts rows by the dates list and
 * reads the version at the same position. Both lists must therefore be appended in step, with
 * versions holding at least as many entries as dates.
 */
package com.talviren.akt.set;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.listview)
    ListView versionList;

    /**
     * Entry i of dates pairs with entry i of versions. Rows appear in the order the entries are
     * added.
     */
    private List<String> dates = new ArrayList<String>();
    private List<String> versions = new ArrayList<String>();

    /* 事件回调 */
    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        goBack();
    }

    /**
     * Serves rows from the outer activity's lists. getItem returns the date string, and the item
     * id is the position.
     */
    private class VersionListAdapter extends BaseAdapter {
        public class VersionViewHolder {
            @ViewInject(R.id.version_date_tv)
            TextView dateText;
            @ViewInject(R.id.version_tv)
            TextView versionText;

            public VersionViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return getDate(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getDate(int position) {
            return dates.get(position);
        }

        /**
         * Inflates a row only when no recycled view is given, and stores its view holder as the
         * tag. Recycled rows then reuse their injected text views instead of injecting again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VersionViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_version_list, parent, false);
                holder = new VersionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VersionViewHolder)convertView.getTag();
            }

            String date = getDate(position);
            holder.dateText.setText(date);
            String version = versions.get(position);
            holder.versionText.setText(version);

            return convertView;
        }
    }

    @Override
    public void init() {
        super.init();

        // Appended in the same order as versions below, so each date lines up with its version.
        dates.add("2016.12.26");
        dates.add("2016.11.30");
        dates.add("2016.11.01");
        dates.add("2016.10.15");
        dates.add("2016.09.28");

        versions.add("2.7.1");
        versions.add("2.7");
        versions.add("2.5");
        versions.add("2.4");
        versions.add("2.1");

        VersionListAdapter adapter = new VersionListAdapter();
        versionList.setAdapter(adapter);
    }
}
