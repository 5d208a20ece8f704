/*
 * Lets the user pick where a message is forwarded, either from the recent feed list or from a
 * contact picked elsewhere and returned as an activity result. The choice is passed back to the
 * calling activity through returnSelectedDest, as a destination id plus a group flag. When
 * autoFinish is set this happens at once; otherwise a confirmation dialog is shown first.
 * autoFinish comes from the launching intent and survives recreation through saved state. The feed
 * fetcher is registered on attach, fills the adapter in onActivityCreated and is unregistered on
 * detach.
 */
package com.renmeren.kaoba.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PullConfigFactory;
import com.renmeren.kaoba.dto.IMFragPullAbsList;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.data.DataFetcher;
import com.dratera.lib.data.DataFetcher.FetcherListener;
import com.dratera.lib.frag.PullConfigable;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.view.search.ZHSearchBar;

import java.util.List;

public class SelectForwardDestFragment extends IMFragPullAbsList {

    /**
     * Created in getHeaderView. hideSearchInput depends on it existing.
     */
    private ZHSearchBar searchBar;
    /**
     * Results with this request code carry a chosen contact or group and are handled in
     * onActivityResult.
     */
    static final int REQUEST_CODE_SELECT_DEST = 201;


    /**
     * 选中后是否直接返回结果并关闭页面，否则先弹框确认
     */
    private boolean autoFinish = true;
    /**
     * Assigned in adapterToDisplay and null until then.
     */
    SelectForwardDestFragment$SelectForwardAdapter adapter = null;
    /**
     * Replaced by a new dialog on each selection made while autoFinish is false.
     */
    CommonAlertDialog confirmDialog = null;
    /**
     * Field initializers run in order, so this listener must be declared before dataFetcher, which
     * receives it in its constructor.
     */
    private final DataFetcher.FetcherListener<List<IMMsgFeed>, IMChange> fetcherListener = new SelectForwardDestFragment$FeedsChangedListener(this);
    private final DataFetcher<List<IMMsgFeed>, IMChange> dataFetcher = new SelectForwardDestFragment$FeedFetcher(this, handler, fetcherListener);

    @Override
    protected void onItemClick(Object data) {
        // List rows hold IMMsgFeed items, so the cast matches the adapter's data.
        selectFeed((IMMsgFeed) data);
    }

    @Override
    protected void resetPull() {
        pullProxy.reset();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setPullConfiguableListener((PullConfigable) PullConfigFactory.getDefaultConfig());
        // 注册监听
        dataFetcher.register("msgfeeds");
        // Both registrations are dropped together by the single unRegister call in onDetach.
        dataFetcher.register("msgfeed/#");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putBoolean("auto_finish", autoFinish);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored value takes precedence over the intent. A launching intent without the extra
        // defaults to auto-finish.
        if (savedInstanceState != null) {
            autoFinish = savedInstanceState.getBoolean("auto_finish");
        } else {
            autoFinish = getActivity().getIntent().getBooleanExtra("auto_finish", true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // bindTouchListener ignores v and attaches to the list held by absProxy.
        bindTouchListener(v);
        return v;
    }


    @Override
    public void onDetach() {
        // The fetcher is unregistered before the superclass detaches.
        dataFetcher.unRegister();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on adapterToDisplay having already assigned adapter. fetchData(null, null) gives
        // the initial feed list.
        adapter.setData(dataFetcher.fetchData(null, null));
        ((ListView) internalView).setDivider(getActivity().getResources().getDrawable(R.drawable.chat_list_divider));
        ((ListView) internalView).setDividerHeight(getActivity().getResources().getDimensionPixelOffset(R.dimen.list_divider_height));

        pullProxy.setBackgroundColor(getResources().getColor(R.color.bg_app_common));
    }


    /**
     * 返回转发的目标
     */
    final void returnSelectedDest(long destId, boolean isGroup) {
        // Result extras are a group flag and an id. The activity finishes with RESULT_OK right
        // after, so no further selection is handled.
        Intent result = new Intent();
        result.putExtra("selected_dest_is_group", isGroup);
        result.putExtra("selected_dest_id", destId);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }


    /**
     * 选择转发联系人
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and any other request code, go to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_DEST: {
                    // 选择的是否群聊
                    boolean isGroup = data.getBooleanExtra("selected_is_group", false);
                    // 联系人群组id
                    long selectedId = data.getLongExtra("selected_id", -1);

                    // If the extras are missing, the id is -1 and the flag false, and these are
                    // used as they are. A contact result carries only an id, so the confirm text
                    // below is looked up in the database; when nothing is found the dialog shows
                    // only its title.
                    if (autoFinish) {
                        returnSelectedDest(selectedId, isGroup);
                    } else {
                        // 确认框的回调绑定本次选择的目标
                        confirmDialog = new CommonAlertDialog(getActivity(),
                                new SelectForwardDestFragment$ContactConfirmListener(this, selectedId, isGroup));
                        confirmDialog.show();
                        confirmDialog.setTitleText("确定发送给：");
                        if (isGroup) {
                            IMGroup group = DatabaseHelper.getHelper().getGroupDao().getGroupById(selectedId);
                            if (group != null) {
                                // For group "Design team" with 5 members the content reads "Design
                                // team (5)".
                                confirmDialog.setContentText(group.getGroup_name() + " (" + group.getMemberCount() + ")");
                            }
                        } else {
                            IMUser user = DatabaseHelper.getHelper().getUserDao()
                                    .getUserById(selectedId);
                            if (user != null) {
                                confirmDialog.setContentText(user.getNickname());
                            }
                        }
                    }

                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected View getHeaderView() {

        // Builds a vertical stack with the search bar on top and the "from contacts" item below
        // it.
        LayoutInflater i = LayoutInflater.from(getActivity());
        View maskedLayout = i.inflate(R.layout.create_new_chat_item, null);
        View contacts = maskedLayout.findViewById(R.id.create_chat_from_contacts);
        contacts.setClickable(true);
        contacts.setOnClickListener(new SelectForwardDestFragment$FromContactsClickListener(this));

        // 创建搜索栏
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        searchBar = new ZHSearchBar(getActivity());
        searchBar.setBGResource(R.drawable.search_drawable);
        searchBar.setSearchBarListener(new SelectForwardDestFragment$SearchListener(this));
        layout.addView(searchBar, lp);
        layout.addView(maskedLayout);
        return layout;
    }

    void sendToFeed(IMMsgFeed feed) {
        // The feed's friend id serves as the destination id for both group and user feeds.
        returnSelectedDest(feed.getFriend_id().longValue(), feed.getFrom_group().booleanValue());
    }

    protected void selectFeed(IMMsgFeed feed) {
        if (autoFinish) {
            sendToFeed(feed);
        } else {
            // 确认框的回调绑定本次选择的会话
            confirmDialog = new CommonAlertDialog(getActivity(), new SelectForwardDestFragment$FeedConfirmListener(this, feed));
            confirmDialog.show();
            confirmDialog.setTitleText("确定发送给：");
            // The Boolean flag is auto-unboxed here. The dialog content is taken from the feed's
            // own group or user, not from the database.
            if (feed.getFrom_group()) {
                IMGroup group = feed.getGroup();
                if (group != null) {
                    confirmDialog.setContentText(group.getGroup_name() + " (" + group.getMemberCount() + ")");
                }
            } else {
                IMUser user = feed.getUser();
                if (user != null) {
                    confirmDialog.setContentText(user.getNickname());
                }
            }
        }
    }

    @Override
    protected BaseListAdapter<IMMsgFeed> adapterToDisplay(AbsListView listView) {
        // Keeps a reference so onActivityCreated can set the data.
        adapter = new SelectForwardDestFragment$SelectForwardAdapter(this, handler, listView);
        return adapter;
    }

    /**
     * 点击事件传递，点搜索框外其他部分隐藏输入框
     */
    private void bindTouchListener(View v) {
        // The listener hides the search input, which is why the search bar must already exist.
        absProxy.getAbsListView().setOnTouchListener(new SelectForwardDestFragment$HideKeyboardTouchListener(this));
    }

    final void hideSearchInput() {
        searchBar.hideSoftInput();
    }
}
