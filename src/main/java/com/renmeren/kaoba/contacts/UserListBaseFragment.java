/*
 * Base for contact-list fragments that show users bucketed by the first letter of their name_press
 * value, with a search bar and a letter bar for jumping to a group. groupFetcher watches the users
 * and user/# URIs from attach to detach. Each fetch calls fetchUsers, groups the result with
 * groupUsers, keeps it in groups and hands it to onGroupsChanged, which refills the adapter.
 * Search filters the same user list by nickname and shows the result without touching groups, so
 * cancelling a search restores the last full grouping.
 */
package com.renmeren.kaoba.contacts;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.uiutils.KBUIUtils;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.IMChange;
import com.dratera.lib.data.DataFetcher;
import com.dratera.lib.util.StringUtil;
import com.dratera.lib.view.search.ZHSearchBar;
import com.dratera.lib.view.search.ZHSearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class UserListBaseFragment extends
        IMFragPullSectionList<Long, ContactsGroup, IMUser> implements
        LettersSelectionBar.OnLetterSelectedListener {

    /**
     * Created from the application context in onAttach rather than taken from the inflater passed
     * to onCreateView.
     */
    protected LayoutInflater inflater;
    /**
     * Last full grouping from groupFetcher; search results never overwrite it, so
     * onSearchCancelled can show it again.
     */
    protected ArrayList<ContactsGroup> groups;
    protected UsersSectionListAdapter adapter;

    public LettersSelectionBar letterBar;
    protected ZHSearchBar searchBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach and unregistered on detach, so the fetcher stays active across view
        // recreation.
        registerFetcher();
        inflater = LayoutInflater.from(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super
                .onCreateView(inflater, container, savedInstanceState);
        initLetterBar(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Synchronous first load; it is null when fetchUsers returns null.
        groups = groupFetcher.fetchData(null, null);
        // The cast assumes the list's adapter is a UsersSectionListAdapter.
        adapter = (UsersSectionListAdapter) listProxy.getAdapter();
        adapter.setGroups(groups);

        // searchbar
        searchBar = new ZHSearchBar(getActivity());
        searchBar.setBGResource(R.drawable.bg_title_shadow);
        addHeaderView(searchBar);
        searchBar.setSearchBarListener(new ZHSearchListener() {
            @Override
            public String getHint() {
                return null;
            }

            @Override
            public void onKeywordChanged(String keyWord) {
            }

            @Override
            public List<?> onSearchCancelled(String keyWord) {
                // The adapter change is posted to handler; returning null gives the search bar no
                // list of its own.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGroupsChanged(null, groups);
                    }
                });
                return null;
            }

            @Override
            public List<?> search(String keyWord, final String constraint) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Show only the users whose nickname contains the constraint
                        ArrayList<IMUser> matched = new ArrayList<IMUser>();
                        // Matching is a case-sensitive substring test on nickname; users with no
                        // nickname never match, and a null list or constraint yields empty groups.
                        List<IMUser> users = fetchUsers();
                        if (users != null && constraint != null) {
                            for (IMUser user : users) {
                                String nickname = user.getNickname();
                                if (nickname != null && nickname.contains(constraint)) {
                                    matched.add(user);
                                }
                            }
                        }
                        // The filtered grouping is shown but not stored in groups.
                        onGroupsChanged(null, groupUsers(matched));
                    }
                });
                return null;
            }

            @Override
            public void onItemClicked(Object item) {
            }

            @Override
            public CharSequence getItemSubtitle(Object item) {
                return null;
            }

            @Override
            public void onItemLongClicked(Object item) {
            }

            @Override
            public CharSequence getItemTitle(Object item) {
                return null;
            }

            @Override
            public void onCategoryChanged(String keyWord, String category) {
            }

            @Override
            public void onSearchSubmitted(String keyWord, String category) {
            }

        });
        // Enable some options for our list
        internalView.setFooterDividersEnabled(false);
        internalView.setHeaderDividersEnabled(false);
    }

    @Override
    public void onPause() {
        searchBar.hideSoftInput();
        super.onPause();
    }

    protected void registerFetcher() {
        // Listens for changes on both the users list URI and the single-user URI pattern.
        groupFetcher.register("users");
        groupFetcher.register("user/#");
    }

    protected void unregisterFetcher() {
        groupFetcher.unRegister();
    }

    @Override
    public void onDetach() {
        unregisterFetcher();
        super.onDetach();
    }

    /**
     * The default has no users, so groupFetcher returns null without changing groups.
     */
    public List<IMUser> fetchUsers() {
        return null;
    }

    protected void onGroupsChanged(Uri uri, ArrayList<ContactsGroup> newGroups) {
        // Replaces the adapter's content with newGroups, which may be null.
        adapter.clear();
        adapter.setGroups(newGroups);
    }

    private final DataFetcher.FetcherListener<ArrayList<ContactsGroup>, IMChange> groupListener = new DataFetcher.FetcherListener<ArrayList<ContactsGroup>, IMChange>() {

        public void onDataChanged(
                DataFetcher<ArrayList<ContactsGroup>, IMChange> fetcher,
                Uri uri, ArrayList<ContactsGroup> data) {
            UserListBaseFragment.this.onGroupsChanged(uri, data);
        }

        public void onDataError(
                DataFetcher<ArrayList<ContactsGroup>, IMChange> fetcher,
                Uri uri, String errorMsg, int errorNo) {
            KBUIUtils.ShowErrorInToast(getActivity(), errorNo);
        }
    };

    /**
     * Each fetchData rebuilds the grouping from fetchUsers and, as a side effect, assigns it to
     * the groups field.
     */
    protected final DataFetcher<ArrayList<ContactsGroup>, IMChange> groupFetcher = new DataFetcher<ArrayList<ContactsGroup>, IMChange>(
            handler, groupListener) {
        public ArrayList<ContactsGroup> fetchGroups(Uri uri, IMChange cause) {
            List<IMUser> users = fetchUsers();
            if (users == null) {
                return null;
            }
            groups = groupUsers(users);
            return groups;
        }

        @Override
        public ArrayList<ContactsGroup> fetchData(Uri uri, IMChange cause) {
            return fetchGroups(uri, cause);
        }
    };

    private void initLetterBar(View rootView) {
        this.letterBar = (LettersSelectionBar)rootView.findViewById(R.id.letterBar);
        letterBar.setOnLetterSelectedListener(this);
        internalView.setVerticalScrollBarEnabled(false);
        internalView.setFastScrollEnabled(false);
        internalView.setOnTouchListener(new UserListBaseFragment$HideKeyboardTouchListener(this));
    }

    private ArrayList<ContactsGroup> groupUsers(List<IMUser> users) {
        // '[' sorts after 'Z' in string order, so the catch-all group comes after the A to Z
        // groups in the TreeMap; it is displayed with the name '@'.
        final String otherGroupName = String.valueOf('[');
        SortedMap<String, ContactsGroup> sortedMap = new TreeMap<String, ContactsGroup>();
        for (IMUser user : users) {
            /* Get the group for the current letter */
            ContactsGroup group = null;
            String namePress = user.getName_press();
            String groupName;

            // Only a single-character name_press gets its own group, upper-cased with the default
            // locale: 'b' goes to 'B', while 'bo', an empty string or null go to the catch-all
            // group.
            if (!StringUtil.isNullOrEmpty(namePress) && namePress.length() <= 1) {
                groupName = namePress.toUpperCase(Locale.getDefault());
            } else {
                groupName = otherGroupName;
            }
            if (sortedMap.containsKey(groupName)) {
                group = sortedMap.get(groupName);
            } else {
                // Reference comparison works because groupName holds the very same string object
                // in the catch-all case.
                if (groupName == otherGroupName) {
                    group = new ContactsGroup("@");
                } else {
                    group = new ContactsGroup(groupName);
                }
                sortedMap.put(groupName, group);
            }
            if (group.users == null) {
                group.users = new ArrayList<IMUser>();
            }
            group.users.add(user);

        }
        // Groups come out in key order; for example, users with name_press 'c', 'A' and 'zz' give
        // groups A, C, then '@'.
        return new ArrayList<ContactsGroup>(
                sortedMap.values());
    }

    @Override
    protected int layoutResource() {
        return R.layout.p_users;
    }

    @Override
    protected int itemLayoutResource() {
        return R.layout.p_user_item;
    }

    @Override
    public void onLetterSelected(char letter) {
        // Looks for a group whose name is exactly the letter, so the catch-all group is reached
        // with '@'; a letter with no group leaves the list where it is.
        internalView.resetState();
        ArrayList<ContactsGroup> list = adapter.getGroups();
        if (list != null) {
            String letterStr = Character.toString(letter);
            int length = list.size();
            int pos = -1;
            for (int i = 0; i < length; ++i) {
                if (list.get(i).name.equals(letterStr)) {
                    pos = i;
                    break;
                }
            }

            if (pos >= 0) {
                internalView.setSelectedGroup(pos);
            }
        }
    }
}
