/*
 * Builds a RelativeLayout that shows, in a ListView, the login channels from a comma-separated
 * string that come after the first three entries. Tapping a row starts MSDKPlatform.Login.login
 * with that row's channel name, passing a scope string only for the two named channels. The cancel
 * button forwards to the optional listener, which is the only callback this class exposes. The
 * adapter is an inner class that splits the string once when it is created and keeps no observers.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* This layout includes all the channels except the first 3 */
public class MSDKLoginUIMoreChannelsListLayout extends RelativeLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mChannelListView;
    private Button mCancelButton;

    private OnClickListener listener;

    /**
     * The index of the first channel shown in this list; the entries before it are skipped.
     */
    private int MSDK_LOGIN_UI_MORE_LIST_START = 3;
    private final Context mContext;

    /**
     * Inflates the list layout into this view and then wires the views, so initView must run after
     * the inflate.
     */
    public MSDKLoginUIMoreChannelsListLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                             String channels) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_msdk_more_channels_list, this);

        initView(channels);
    }

    /**
     * The shorter constructors pass a null attribute set and a default style of 0 down to the full
     * constructor.
     */
    public MSDKLoginUIMoreChannelsListLayout(Context context, String channels) {
        this(context, null, channels);
    }

    public MSDKLoginUIMoreChannelsListLayout(Context context, AttributeSet attrs, String channels) {
        this(context, attrs, 0, channels);
    }

    private void initView(String channelsString) {
        mChannelListView = findViewById(R.id.msdk_login_ui_more_channels_list_view);
        mCancelButton = findViewById(R.id.msdk_login_ui_more_channels_cancel_button);
        // The adapter is built once from the given string; the list does not change after
        // construction.
        MoreChannelsListAdapter channelsAdapter = new MoreChannelsListAdapter(mContext, channelsString);
        mChannelListView.setAdapter(channelsAdapter);
        mChannelListView.setOnItemClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel button is registered with this handler, and without a listener a tap
        // does nothing.
        if (id == R.id.msdk_login_ui_more_channels_cancel_button) {
            if (listener != null) {
                listener.onCancelButtonClicked();
            }
        }
    }

    public void setListener(MSDKLoginUIMoreChannelsListLayout.OnClickListener listener) {
        this.listener = listener;
    }


    /**
     * Caches the row's TextView in the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView textView;
    }

    //inner class
    private class MoreChannelsListAdapter implements ListAdapter {
        private Context mContext;
        private List<String> datalist;

        /**
         * The channel string must be non-null, because initListData splits it right away.
         */
        MoreChannelsListAdapter(Context context, String channels) {
            mContext = context;
            initListData(channels);
        }

        private void initListData(String channels) {
            // Entries are taken as split on commas, without trimming, so "A, B" gives "A" and "
            // B".
            String[] allChannels = channels.split(",");
            List<String> allChannelsList = Arrays.asList(allChannels);
            //skip the channels that are shown outside this list
            if (allChannelsList.size() > MSDK_LOGIN_UI_MORE_LIST_START + 1) {
                // The entries from index 3 to the end are shown. For example,
                // "QQ,WeChat,Guest,Facebook,Google" shows Facebook and Google.
                datalist = allChannelsList.subList(MSDK_LOGIN_UI_MORE_LIST_START, allChannelsList.size());
            } else {
                datalist = new ArrayList<>();
            }
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        /**
         * Each row is one channel name, and its row id is simply its position.
         */
        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when the ListView has none to recycle; otherwise the
            // cached holder is reused and just its text is updated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.msdk_login_ui_more_channels_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textView = convertView.findViewById(R.id.msdk_login_ui_more_channels_list_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(datalist.get(position));
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            //default value
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    /**
     * The channel name is read back from the tapped row's TextView rather than from the adapter's
     * list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textView = view.findViewById(R.id.msdk_login_ui_more_channels_list_item_text);
        String channelName = (String) textView.getText();
        String tmpScope = "";
        // Only Facebook and WeChat get a scope string; every other channel logs in with an empty
        // scope.
        if (channelName != null && "Facebook".equals(channelName)) {
            tmpScope = "public_profile";
        } else if (channelName != null && "WeChat".equals(channelName)) {
            //TODO FORM YOUR SCOPE HERE FOR WECHAT LOGIN
            tmpScope = "scope_what_you_want";
        }
        // The login starts directly from the list tap; the listener is not notified.
        MSDKPlatform.Login.login(channelName, tmpScope, "", "");
    }

    /**
     * Called only for the cancel button; the channel taps go straight to the platform.
     */
    public interface OnClickListener {
        void onCancelButtonClicked();
    }

    /**
     * Only drops the two view references; the click and item listeners set in initView stay
     * attached.
     */
    public void destroyView() {
        mChannelListView = null;
        mCancelButton = null;
    }

}
