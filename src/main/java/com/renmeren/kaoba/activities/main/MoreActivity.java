/*
 * Builds the "me" tab: a title button that opens the category screen, a header with the logged-in
 * user's avatar, nickname and title, and rows that each open a screen or start an action. The
 * header is filled by updateUserInfo when the view is built and again on every onResume. Each call
 * swaps in a new card fetcher whose listener refills the header whenever the card changes. All row
 * clicks go through the single onClick switch on view id. Back presses and update notices are
 * handed to the hosting parent activity when there is one, and logout acts on the parent directly.
 */
package com.renmeren.kaoba.activities.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.GuideActivity;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.afrag.FragLibList;
import com.renmeren.kaoba.afrag.FragLibList$MyLibListener;
import com.renmeren.kaoba.contacts.UserListFragActivity;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.im.profile.MyProfileActivity;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;
import com.renmeren.kaoba.update.UpdateHelper;
import com.renmeren.kaoba.views.RoundedImageView;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.Data;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.fetcher.DataOperateCallback;
import com.dratera.improtocol.data.fetcher.IMUserFetcher;
import com.dratera.lib.async.Failure;
import com.dratera.lib.bitmap.ImageWorkFactory;

/**
 * control for tab more
 */
public class MoreActivity extends KBBaseActivity implements View.OnClickListener, UpdateHelper.Callback {

    /**
     * Id given to the right title button; onTitleClicked matches it to open CategoryActivity.
     */
    private static final int TAG_DOWNLOAD_BANK = 100;

    private View mUserInfo;
    private TextView mUserName;
    private TextView mUserDesc;
    private RoundedImageView mUserAvatar;

    /**
     * Kept between calls so the next updateUserInfo can unregister the old listener before
     * replacing it.
     */
    private IMUserFetcher mUserFetcher;

    protected int titleType() {
        return 1;
    }

    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);

        View downloadBank = TitleCreatorFactory.getInstance().createTextButton(this,
                getString(R.string.more_download_bank));
        addRightTitleButton(downloadBank, TAG_DOWNLOAD_BANK);

        setTitle("我");

        rootLayout.setBackgroundResource(R.color.bg_app_common);
        // Because a root is passed, inflate attaches the layout and returns rootLayout itself, so
        // initView searches the whole root for the row ids.
        View body = getLayoutInflater().inflate(R.layout.more_layout, rootLayout);

        initView(body);
    }

    private void initView(View body) {
        mUserInfo = body.findViewById(R.id.user_info);
        mUserInfo.setClickable(true);
        mUserInfo.setOnClickListener(this);
        mUserAvatar = (RoundedImageView) mUserInfo.findViewById(R.id.user_avatar);
        mUserName = (TextView) mUserInfo.findViewById(R.id.user_name);
        mUserDesc = (TextView) mUserInfo.findViewById(R.id.user_desc);

        // Default avatar stays until fillData gets a stored user with an avatar URL.
        mUserAvatar.setImageResource(R.drawable.avatar_default);
        updateUserInfo();

        View feedBack = body.findViewById(R.id.feedback_item);
        feedBack.setClickable(true);
        feedBack.setOnClickListener(this);

        View update = body.findViewById(R.id.update_item);
        update.setClickable(true);
        update.setOnClickListener(this);

        View about = body.findViewById(R.id.about_item);
        about.setClickable(true);
        about.setOnClickListener(this);

        View help = body.findViewById(R.id.guide_item);
        help.setClickable(true);
        help.setOnClickListener(this);

        Button btnLogout = (Button) body.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        View userList = body.findViewById(R.id.userListItem);
        userList.setClickable(true);
        userList.setOnClickListener(this);

        // setOnClickListener makes a view clickable by itself, so this row needs no explicit
        // setClickable call.
        body.findViewById(R.id.my_exam_item).setOnClickListener(this);
    }

    /**
     * 更新登陆用户头像、姓名等信息
     */
    private void updateUserInfo() {
        // An id of zero or less means nobody is logged in; the header then keeps its defaults and
        // no fetcher is created.
        long userID = AppPreference.getInstance().getUserId();
        if (userID > 0) {
            // Without this, each onResume would leave one more live listener refilling the header.
            if (mUserFetcher != null) {
                mUserFetcher.unRegister();
            }
            mUserFetcher = new IMUserFetcher(handler, new DataOperateCallback() {

                @Override
                public void onSuccess(Data data) {
                    fillData((IMUser) data);
                }

                // Failures are ignored; the header keeps whatever it last showed.
                @Override
                public void onFailure(Failure failure) {

                }

            }, userID);
            // onSuccess refills the header whenever the user's card is stored again.
            mUserFetcher.registerListener();
            // Fills the header at once from the fetcher's stored data.
            fillData((IMUser) mUserFetcher.fetchVcardData());
        }
    }

    /**
     * A null user, for example when no card is stored yet, leaves the header untouched; otherwise
     * the avatar is loaded through the image worker and both text fields are set.
     */
    final void fillData(IMUser user) {
        if (user != null) {

            ImageWorkFactory.getImageWorker().loadImage(user.getAvatar_url(), mUserAvatar, false);
            mUserName.setText(user.getNickname());
            mUserDesc.setText(user.getTitle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the fetcher so edits made on other screens, such as the profile screen, show
        // when this tab returns.
        updateUserInfo();
    }

    @Override
    public void onTitleClicked(View v, int id) {
        switch (id) {
            case TAG_DOWNLOAD_BANK:
                CategoryActivity.launch(this);
                break;
            default:
                super.onTitleClicked(v, id);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Inside a tab container the parent handles Back, so the whole container reacts rather
        // than only this child.
        if (getParent() != null)
            getParent().onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_info:
                intent = new Intent(this, MyProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.feedback_item:
                intent = new Intent(this, FeedBackAcitivy.class);
                startActivity(intent);
                break;

            case R.id.update_item:
                UpdateHelper.checkUpdate(this, this);
                break;

            case R.id.about_item:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.guide_item:
                intent = new Intent(this, GuideActivity.class);
                intent.putExtra("tologin", false);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                // Logout happens only on the positive button; the negative button does nothing
                // beyond closing the dialog.
                new AlertDialog.Builder(this).setTitle("注销用户").setMessage("确认注销用户吗？")
                        .setPositiveButton("确定", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }

                        }).setNegativeButton("取消", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                break;
            case R.id.userListItem:
                intent = new Intent(this, UserListFragActivity.class);
                intent.putExtra("user_list_type", 1);
                startActivity(intent);
                break;
            case R.id.my_exam_item:
                FragLibList.start(this, getString(R.string.exam_title_lib), new FragLibList$MyLibListener(), "", 0);
                break;
            default:
                break;
        }
    }

    /**
     * Logs out the IM client, then finishes the parent with RESULT_OK, so the whole tab container
     * closes and whoever started it receives that result.
     */
    final void logout() {
        IMClient.getInstance().logout();

        getParent().setResult(Activity.RESULT_OK);
        getParent().finish();
    }

    @Override
    public void onUpdateShown(int updateType, boolean cancelled) {
        Activity parent = getParent();
        // Only a HomeTabActivity parent gets the update result; with any other parent it is
        // dropped.
        if (parent instanceof HomeTabActivity) {
            ((HomeTabActivity) parent).onUpdateShown(updateType, cancelled);
        }
    }
}
