/*
 * Shows a settings page for one IM user, identified by the friend_uid extra: avatar, nickname,
 * title and a column of tappable setting rows. onCreate reads the uid from saved state or the
 * launching intent. onCreateView then points the user fetcher at that uid, registers it and takes
 * its current result before building the views. Later fetcher results replace user and redraw
 * through showUser. Rows come from buildSettingRows and are turned into views by addSettingRows,
 * and every row tap reaches onSettingAction through the SettingRow stored as the view's tag. The
 * notify and pin rows are kept as fields so showUser can sync their checkboxes, and their change
 * listeners apply the new state to the user.
 */
package com.renmeren.kaoba.contacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.PhotoViewActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.message.chat.SettingRow;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.renmeren.kaoba.uiutils.KBUIUtils;
import com.renmeren.kaoba.views.TextCheck;
import com.renmeren.kaoba.views.TextIcon;
import com.renmeren.kaoba.views.TextRow;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.fetcher.IMUserFetcher;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.proto.offline.ZHGetUserVcardResponseProto.ZHGetUserVcardResponse;
import com.dratera.improtocol.settings.SettingManager;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.lib.data.DataFetcher;
import com.dratera.lib.frag.FragBase;
import com.dratera.lib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overriding buildSettingRows changes the rows, and overriding onSettingAction and onRowsAttached
 * reacts to them.
 */
public class SystemUserSettingsFragment extends FragBase implements
        View.OnClickListener {

	protected static final String CLEAR_CHAT_TEXT = "清空聊天记录";
	protected static final String VIEW_MESSAGE_TEXT = "查看消息";
	protected static final String NEW_MESSAGE_NOTIFY_TEXT = "新消息通知";
	protected static final String VIEW_FAVORITES_TEXT = "查看所有收藏内容";
	protected static final String PIN_CHAT_TEXT = "置顶聊天";
	
	/**
	 * Action codes carried by SettingRow and dispatched in onSettingAction; ACTION_PIN_CHAT has a
	 * handler and a checkbox hook but is not among the rows built in this class.
	 */
	protected static final int ACTION_CLEAR_CHAT = 1001;
	protected static final int ACTION_VIEW_MESSAGE = 1002;
	protected static final int ACTION_NEW_MESSAGE_NOTIFY = 1003;
	protected static final int ACTION_RESERVED_1004 = 1004;
	
	protected static final int ACTION_PIN_CHAT = 3000;

    /**
     * Stays -1 until onCreate reads the real uid, and is saved in onSaveInstanceState so a
     * recreated fragment shows the same user.
     */
    protected long friendUid = -1;
    /**
     * When true, the view-message row finishes the activity instead of opening a chat.
     */
    protected boolean fromBack = false;
    /**
     * Latest user from the fetcher; it may be null before the first result arrives.
     */
    protected IMUser user;
    protected LinearLayout container;


    private ImageView avatarView;
    private TextView nameView;
    private TextView titleView;
    private View rootView;
    /**
     * Set in addSettingRows only when a row with the matching action is built, and null otherwise,
     * which showUser checks before use.
     */
    private TextCheck notifyCheck;
    private TextCheck topCheck;

    /**
     * Runs with each fetcher result: it stores the result as user and redraws the header and
     * checkboxes; on error only a toast is shown and the previous user stays.
     */
    private final DataFetcher.FetcherListener<IMUser, IMChange> userFetcherListener = new DataFetcher.FetcherListener<IMUser, IMChange>() {

        @Override
        public void onDataChanged(DataFetcher<IMUser, IMChange> fetcher, Uri uri, IMUser result) {
            user = result;
            showUser(result);
        }

        @Override
        public void onDataError(DataFetcher<IMUser, IMChange> fetcher, Uri uri,
                String message, int code) {
            KBUIUtils.ShowErrorInToast(getActivity(), code);
        }
    };

    /**
     * Built during field initialization while friendUid is still -1, so onCreateView must call
     * setUserId before fetching.
     */
    private final IMUserFetcher userFetcher = new IMUserFetcher(handler,
            userFetcherListener, friendUid);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored state takes priority over the intent, so the uid survives recreation.
            friendUid = savedInstanceState.getLong("friend_uid");
            fromBack = savedInstanceState.getBoolean("back");
        } else {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                friendUid = intent.getLongExtra("friend_uid", -1);
                fromBack = intent.getBooleanExtra("back", false);
            } else {
                // With no intent there is no uid to show, so the activity is closed.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("friend_uid", friendUid);
        outState.putBoolean("back", fromBack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Order matters: set the id, register for changes, then take the current value
        // synchronously so the first showUser can use data that is already cached.
        userFetcher.setUserId(friendUid);
        userFetcher.registerListener();
        user = userFetcher.fetchData(null, null);
        rootView = inflater.inflate(R.layout.frag_system_user_settings,
                container, false);
        initView(rootView);
        // Must run after initView because showUser writes into the views and checkboxes bound
        // there.
        showUser(user);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered here so results that arrive after the views are gone do not reach showUser.
        userFetcher.unRegister();
        super.onDestroyView();
    }

    protected void showUser(IMUser user) {

        // Used as the title while the user has none.
        String titleWait = getString(R.string.header_loading_title);
        if (user != null) {
            KBUIUtils.loadImage(user.getAvatar_url(), avatarView,
                    R.drawable.avatar_default);
            nameView.setText(user.getNickname());
            String title = user.getTitle() != null ? user.getTitle()
                    : titleWait;
            titleView.setText(title);
        } else {
            // A null user only resets the avatar; the name and title views keep their text.
            avatarView.setImageResource(R.drawable.avatar_default);
        }
        // setChecked fires the change listener set in addSettingRows, which writes only when the
        // value differs from user.msgNotifyEnabled(), so syncing here causes no write.
        if (notifyCheck != null && user != null) {
        	if (user.msgNotifyEnabled()) {
        		((CheckBox)notifyCheck.getCheckView()).setChecked(true);
        	} else {
        		((CheckBox)notifyCheck.getCheckView()).setChecked(false);
        	}
        }
        
        if (topCheck != null && this.user != null) {
        	
        	IMMsgFeed msgFeed = this.user.getMsgFeed();
        	// Without a feed the pin checkbox keeps whatever state it had.
        	if (msgFeed != null) {
        		((CheckBox)topCheck.getCheckView()).setChecked(msgFeed.isTop());
        	}
        	
        }

    }

    private void bindViews(View rootView) {

        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        titleView = (TextView) rootView.findViewById(R.id.tv_arg_condition);
        container = (LinearLayout) rootView.findViewById(R.id.layCenterContan);

        // The setting rows get this same listener in addSettingRows; the avatar is the only other
        // view routed to onClick.
        avatarView.setOnClickListener(this);
    }

    private void initView(View rootView) {

        bindViews(rootView);
        addSettingRows();
        onRowsAttached(rootView);
    }

    /**
     * Clears every row and rebuilds it, reassigning notifyCheck and topCheck to the new views; use
     * it when the rows from buildSettingRows may have changed.
     */
    public void refreshRows() {
        container.removeAllViews();
        addSettingRows();
        onRowsAttached(rootView);
    }

    /**
     * Empty hook called after the rows are added, both on the first build and on refresh.
     */
    public void onRowsAttached(View rootView) {
    }

    @Override
    public void onClick(View view) {
        // Before the user is loaded an avatar tap does nothing.
        if (view.getId() == R.id.iv_avatar && user != null) {
            // The large avatar is the full image; the placeholder prefers the medium URL, falls
            // back to the small one, and is left out when neither URL is valid.
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            intent.putExtra("sourcePath", user.getAvatar_L_Url());
            String midImg = user.getAvatar_M_Url();
            if (KBUIUtils.isValidUrl(midImg)) {
                intent.putExtra("phPath", midImg);
            } else {
                String sImg = user.getAvatar_url();
                if (KBUIUtils.isValidUrl(sImg)) {
                    intent.putExtra("phPath", sImg);
                }
            }
            startActivity(intent);
        } else {
        	// Row views carry their SettingRow as the tag, set in addSettingRows; views with any
        	// other tag are ignored.
        	Object tag = view.getTag();
        	if (tag != null && tag instanceof SettingRow) {
        		onSettingAction(((SettingRow) tag).action);
        	}
        }
    }

    protected void onSettingAction(int action) {
        switch (action) {
        	case ACTION_VIEW_MESSAGE:
	        	if (fromBack) {
	        		getActivity().finish();
	        	} else {
	        		IMUIUtils.openChat(getActivity(), user);
	        	}
	        	break;
		    case ACTION_CLEAR_CHAT:
		    {
		    	// The dialog gets one extra button labelled CLEAR_CHAT_TEXT next to the cancel
		    	// label from resources.
		    	List<String> moreBtns = new ArrayList<String>();
		    	moreBtns.add(CLEAR_CHAT_TEXT);
		                
		        Dialog d = DialogUtil.createActionDialog(getActivity(), "确定删除聊天记录吗？", getString(R.string.correct_cancel), null, moreBtns, 
		        		new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which != DialogInterface.BUTTON_POSITIVE) {
									IMClient.clearUserMessages(user.getUser_id());
								}
							}
							
						});
		        d.show();
		    	break;
		    }
		    // This only flips the checkbox; the checked-change listener does the saving, so
		    // tapping the row and tapping the box behave the same.
		    case ACTION_NEW_MESSAGE_NOTIFY:
		    {
		    	((CheckBox)notifyCheck.getCheckView()).setChecked(!((CheckBox)notifyCheck.getCheckView()).isChecked());
		    	break;
		    }
		    // Same pattern as the notify row: the flip is applied by the pin checkbox's change
		    // listener.
		    case ACTION_PIN_CHAT:
		    {
		    	((CheckBox)topCheck.getCheckView()).setChecked(
		    			!((CheckBox)topCheck.getCheckView()).isChecked());
		    	break;
		    }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IMClient.getInstance()
                .getService()
                .getUserModule()
                .fetchUserVcard(getActivity(), friendUid,
                        new IMTransactionListener<ZHGetUserVcardResponse>() {

                            @Override
                            public void onSuccess(IMTransaction tran,
                                    ZHGetUserVcardResponse result) {

                            }

                            @Override
                            public void onFailure(IMTransaction tran) {
                            }

                        });
    }

    /**
     * Each inner list becomes one grouped block of rows; the default here is a single group with
     * the view-message, notify and clear-chat rows.
     */
    public ArrayList<ArrayList<SettingRow>> buildSettingRows() {
        ArrayList<ArrayList<SettingRow>> rows = new ArrayList<ArrayList<SettingRow>>();
        ArrayList<SettingRow> group1 = new ArrayList<SettingRow>();
        
        group1.add(SettingRow.createIconRow(ACTION_VIEW_MESSAGE, VIEW_MESSAGE_TEXT, R.drawable.ic_bullet));
        group1.add(SettingRow.createCheckRow(ACTION_NEW_MESSAGE_NOTIFY, NEW_MESSAGE_NOTIFY_TEXT));
        group1.add(SettingRow.createIconRow(ACTION_CLEAR_CHAT, CLEAR_CHAT_TEXT, R.drawable.ic_bullet));

        rows.add(group1);
        
        return rows;
    }

    private void addSettingRows() {
        ArrayList<ArrayList<SettingRow>> rows = buildSettingRows();
        for (ArrayList<SettingRow> row : rows) {

            // The group layout is added to container before its rows, so groups appear in list
            // order.
            ViewGroup group = SettingPage.createGroupLayout(getActivity());

            container.addView(group);

            int length = row.size();
            for (int i = 0; i < length; ++i) {
                TextRow child = SettingPage.createRow(getActivity(), row.get(i));
                // The tag lets onClick map a tap back to the row's action.
                child.setTag(row.get(i));

                if (child instanceof TextIcon) {
                    ((TextIcon) child)
                            .getTitleView().setTextColor(
                                    getActivity().getResources()
                                            .getColorStateList(R.color.g2));
                }
                child.setOnClickListener(this);

                group.addView(child);
                // A divider follows every row, including the last one in the group.
                group.addView(SettingPage.createInsetDivider(getActivity()));


                if (row.get(i).action == ACTION_NEW_MESSAGE_NOTIFY) {
                    // The cast relies on SettingPage.createRow returning a TextCheck for check
                    // rows like this one.
                    notifyCheck = (TextCheck) child;
                    notifyCheck.setPadding(DensityUtil.dip2px(10), DensityUtil.dip2px(9), DensityUtil.dip2px(10), DensityUtil.dip2px(9));
                    notifyCheck.getLabelView().setTextColor(getActivity().getResources().getColorStateList(R.color.g2));
                    notifyCheck.getLabelView().setTextSize(18);
                    ((CheckBox) notifyCheck.getCheckView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							// This guard skips the write when setChecked only mirrors the stored
							// value, as it does in showUser.
							if (user.msgNotifyEnabled() != isChecked) {
								user.setMsgNotifyEnabled(isChecked);
								DatabaseHelper helper = DatabaseHelper.getHelper();
								UserDao userDao = helper.getUserDao();
								// With no DAO the database update is skipped, but SettingManager
								// is still updated.
								if (userDao != null) {
									userDao.update(user);
								}
								SettingManager.getInstance().setMsgNotifyEnabled(user.getUser_id(), user.msgNotifyEnabled());
							}
						}
                    });
                    
                } else if (row.get(i).action == ACTION_PIN_CHAT) {
                	topCheck = (TextCheck) child;
                	topCheck.setPadding(DensityUtil.dip2px(10), DensityUtil.dip2px(9), DensityUtil.dip2px(10), DensityUtil.dip2px(9));
                	topCheck.getLabelView().setTextSize(18);
                	topCheck.getLabelView().setTextColor(getActivity().getResources().getColorStateList(R.color.g2));
                	((CheckBox) topCheck.getCheckView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Without a message feed, toggling has no effect on the user.
							IMMsgFeed msgFeed = user.getMsgFeed();
							if (msgFeed != null) {
								msgFeed.setTop(isChecked);
							}
						}
                    });
                }
            }
        }
    }
}
