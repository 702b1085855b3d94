/*
 * Vertical layout that shows a schedule's invitees as chips in a FlexboxLayout, along with the
 * writer's name, total, accepted and refused counts, and a show/collapse toggle. Invitees are held
 * in a list kept sorted by character name, with a matching set of character ids used to skip
 * duplicates. setUp stores the calendar, rebuilds the id-to-status map from its invitations, and
 * calls refreshInvitees. refreshInvitees rebuilds every chip and the counts from current state, so
 * add, remove and clear calls show on screen only after it runs. In edit mode, an invite button
 * opens the invitation screen through an nc2 URI that carries the current invitees as JSON.
 */
package com.sybenex.sdk.community.ui.board.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.utils.DeviceUtils;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.adapter.CalendarInvitationFlexBoxItemAdapter;
import com.sybenex.sdk.community.ui.iu.common.IUMaxHeightLinearLayout;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.CharUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarInvitationFlexBoxView extends LinearLayout implements View.OnClickListener {

	public FlexboxLayout boardSchedulesFormInvitations;

	View boardSchedulesFormDoInvitation;
	View boardSchedulesFormMore;
	TextView boardSchedulesFormMoreTitle;
	ImageView boardSchedulesFormMoreIcon;
	IUMaxHeightLinearLayout boardSchedulesForm;

	View boardScheduleFormInviteUserCount;
	TextView boardScheduleFormInviteUserName;
	TextView boardSchedulesFormCountTotal;
	TextView boardSchedulesFormCountAccept;
	TextView boardSchedulesFormCountRefuse;

	/**
	 * Max height read from the layout at init, kept so that collapsing and then expanding can
	 * restore it.
	 */
	int formMaxHeight;

	/**
	 * Set only from the isEditMode XML attribute, so a view created in code stays in view-only
	 * mode.
	 */
	boolean isEditMode;

	Nc2Calendar nc2Calendar;

	public CalendarInvitationFlexBoxView(Context context) {
		super(context);
		init(null);
	}

	public CalendarInvitationFlexBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CalendarInvitationFlexBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	/**
	 * A new adapter is created on every rebuild. It gets the status map so each chip can reflect
	 * that invitee's invitation status.
	 */
	private void addItems() {
		CalendarInvitationFlexBoxItemAdapter adapter = new CalendarInvitationFlexBoxItemAdapter(this, this.isEditMode);

		List<? extends Invitees> inviteesList = getInviteesList();

		for (Invitees invitees : inviteesList) {
			View invitationsItemView = adapter.getView(invitees, boardSchedulesFormInvitations, inviteesStatus);
			boardSchedulesFormInvitations.addView(invitationsItemView);
		}
	}

	/**
	 * The map is cleared first so statuses from an earlier calendar do not remain. With no
	 * calendar, or no invitations, it stays empty and every accepted and refused count is zero.
	 */
	private void buildCache() {
		inviteesStatus.clear();

		if (nc2Calendar != null && nc2Calendar.hasInvitation) {
			for (Nc2Calendar.Invitation invitation : nc2Calendar.invitations) {
				inviteesStatus.put(invitation.targetKey.characterId, invitation.invitationInfo.status);
			}
		}
	}

	/**
	 * The three layouts are inflated with attachToRoot true, in title, chips, more order, so the
	 * findViewById calls below can find their children.
	 */
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CalendarInvitationFlexBoxView, 0, 0);
			try {
				this.isEditMode = a.getBoolean(R.styleable.CalendarInvitationFlexBoxView_isEditMode, false);
			} finally {
				a.recycle();
			}
		}
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater.from(getContext()).inflate(R.layout.board_calendar_invitation_flexbox_title_view, this, true);
		LayoutInflater.from(getContext()).inflate(R.layout.board_calendar_invitation_flexbox_view, this, true);
		LayoutInflater.from(getContext()).inflate(R.layout.board_calendar_invitation_flexbox_more_view, this, true);

		boardSchedulesFormInvitations = findViewById(R.id.boardSchedulesFormInvitations);
		boardSchedulesFormDoInvitation = findViewById(R.id.boardSchedulesFormDoInvitation);
		boardSchedulesFormMore = findViewById(R.id.boardSchedulesFormMore);
		boardSchedulesFormMoreTitle = findViewById(R.id.boardSchedulesFormMoreTitle);
		boardSchedulesFormMoreIcon = findViewById(R.id.boardSchedulesFormMoreIcon);
		boardSchedulesForm = findViewById(R.id.boardSchedulesForm);

		boardScheduleFormInviteUserCount = findViewById(R.id.boardScheduleFormInviteUserCount);
		boardSchedulesFormCountTotal = findViewById(R.id.boardSchedulesFormCountTotal);
		boardSchedulesFormCountAccept = findViewById(R.id.boardSchedulesFormCountAccept);
		boardSchedulesFormCountRefuse = findViewById(R.id.boardSchedulesFormCountRefuse);
		boardScheduleFormInviteUserName = findViewById(R.id.boardScheduleFormInviteUserName);

		boardSchedulesFormMore.setSelected(false);
		boardSchedulesFormMore.setOnClickListener(this);

		// Captured before any toggle changes it, so it holds the height set in the layout.
		formMaxHeight = boardSchedulesForm.getMaxHeight();

		boardSchedulesFormDoInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtils.hideSoftKeyboard(boardSchedulesFormMoreTitle);

				// Without invitees the query parameter is left out. Otherwise the parameter is the
				// JSON list from getInviteesParams.
				String url = getInviteesList().size() > 0 ? String.format("nc2://schedules/edit/invitation?invitees=%s", getInviteesParams()) : "nc2://schedules/edit/invitation";
				IUri.execute(url);
			}
		});
	}

	/**
	 * 초대목록 더보기/접기 버튼
	 */
	private void onUpdateInvitedMoreButton(boolean isSelected) {
		// When selected, the custom layout gets max height 0; when unselected, the stored
		// formMaxHeight is restored. The button's title and icon are switched to match each state.
		boardSchedulesFormMore.setSelected(isSelected);

		if (isSelected) {
			boardSchedulesFormMoreTitle.setText(R.string.nc2_invited_list_close);
			boardSchedulesFormMoreIcon.setImageResource(R.drawable.ic_ncc_invite_closed);
			boardSchedulesForm.setMaxHeight(0);
		} else {
			boardSchedulesFormMoreTitle.setText(R.string.nc2_invited_list_show);
			boardSchedulesFormMoreIcon.setImageResource(R.drawable.ic_ncc_invite_down);
			boardSchedulesForm.setMaxHeight(formMaxHeight);
		}

		// This runs after setImageResource so that it acts on the newly set drawable.
		IUTheme.apply(boardSchedulesFormMoreIcon);
	}

	private Comparator<Invitees> inviteesComparator = new Comparator<Invitees>() {
		@Override
		public int compare(Invitees left, Invitees right) {
			return CharUtil.OrderingByKoreanEnglishNumbuerSpecial.compare(left.characterName, right.characterName);
		}
	};


	/**
	 * Kept sorted by inviteesComparator after every add.
	 */
	private List<Invitees> invitees = new ArrayList<>();
	/**
	 * Holds the character ids of the entries in invitees and is used for duplicate checks. It is
	 * updated in step with that list.
	 */
	private Set<String> characterIds = new HashSet<>();
	/**
	 * Maps character id to invitation status. Hashtable rejects null keys and values, so a null id
	 * or status in buildCache throws NullPointerException.
	 */
	private Map<String, Integer> inviteesStatus = new Hashtable<>();

	/**
	 * A duplicate character id is ignored. Otherwise the whole list is re-sorted after each single
	 * add.
	 */
	public void addInvitees(Invitees invitees) {
		if (characterIds.contains(invitees.getCharacterId())) {
			return;
		}

		characterIds.add(invitees.getCharacterId());
		this.invitees.add(invitees);

		Collections.sort(this.invitees, inviteesComparator);
	}

	public void addInvitees(Invitees[] addeds) {
		for (Invitees invitees : addeds) {
			if (!characterIds.contains(invitees.getCharacterId())) {
				this.invitees.add(invitees);
			}
		}

		// Every current id is added back into the set, so it again matches the list after this
		// batch.
		for (Invitees invitees : this.invitees) {
			characterIds.add(invitees.getCharacterId());
		}

		Collections.sort(this.invitees, inviteesComparator);
	}

	public void checkIsVisibleMoreButton() {
		// Posted so the check runs after layout; before layout, the flexbox has not yet computed
		// its lines. The toggle is shown only when the chips need more than 3 lines.
		post(new Runnable() {
			@Override
			public void run() {
				if (boardSchedulesFormInvitations.getFlexLines().size() > 3) {
					boardSchedulesFormMore.setVisibility(VISIBLE);
				} else {
					boardSchedulesFormMore.setVisibility(GONE);
				}
			}
		});
	}

	/**
	 * The status map and the chip views are left as they are, and views change only on the next
	 * refreshInvitees.
	 */
	public void clearInvitees() {
		this.invitees.clear();
		this.characterIds.clear();
	}

	public boolean containsInvitees(Invitees invitees) {
		return characterIds.contains(invitees.getCharacterId());
	}

	public List<? extends Invitees> getInviteesList() {
		// Returns the live list, not a copy, so callers see later changes made to it.
		return this.invitees;
	}

	public String getInviteesParams() {
		return Nc2Parser.gson().toJson(getInviteesList());
	}

	@Override
	public void onClick(View v) {
		if (v == boardSchedulesFormMore) {
			onUpdateInvitedMoreButton(!v.isSelected());
		}
	}

	/**
	 * removeAllViews also detaches the invite button, so in edit mode it is added back first and
	 * always stays the first chip.
	 */
	public void refreshInvitees() {
		boardSchedulesFormInvitations.removeAllViews();

		if (this.isEditMode) {
			boardSchedulesFormInvitations.addView(boardSchedulesFormDoInvitation);
		}

		updateCount();

		addItems();

		checkIsVisibleMoreButton();
	}

	public void removeInvitees(Invitees invitees) {
		// List.remove(Object) removes the first element that is equal by equals, while the set is
		// matched by character id.
		this.invitees.remove(invitees);
		this.characterIds.remove(invitees.getCharacterId());
	}

	public void setUp(Nc2Calendar calendar) {
		this.nc2Calendar = calendar;

		buildCache();

		refreshInvitees();
	}

	/**
	 * With a calendar, the row is shown and the writer name is set; if writerName is not empty,
	 * the game character is looked up asynchronously and its name is used on success, with
	 * writerName as the fallback. The server id goes through Integer.parseInt, which throws on a
	 * non-numeric value. Without a calendar, the row is hidden and the session's own character
	 * name is shown when game data exists.
	 */
	public void updateCount() {
		if (nc2Calendar != null) {
			boardScheduleFormInviteUserCount.setVisibility(VISIBLE);
			if (!TextUtils.isEmpty(nc2Calendar.writerName)) {
				Nc2CommonGameData.Character.getByCharacterId(Integer.parseInt(nc2Calendar.writer.serverId), nc2Calendar.writer.characterId, new Nc2ApiCallback<Nc2CommonGameData.Character>() {
					@Override
					public void onResult(Nc2ApiResponse<Nc2CommonGameData.Character> response) {
						if (response.isSuccess()) {
							boardScheduleFormInviteUserName.setText(response.result.characterName);
						} else {
							boardScheduleFormInviteUserName.setText(nc2Calendar.writerName);
						}
					}
				});
			} else {
				boardScheduleFormInviteUserName.setText(nc2Calendar.writerName);
			}
		} else {
			boardScheduleFormInviteUserCount.setVisibility(GONE);

			if (BSession.hasGameData()) {
				boardScheduleFormInviteUserName.setText(BSession.get().getGameInfo().characterName);
			}
		}

		int acceptCount = 0;
		int refuseCount = 0;

		// Only invitees found in the status map are counted: status 1 adds to accepted, status 2
		// adds to refused, and any other value adds to neither.
		for (Invitees invitees : getInviteesList()) {
			if (inviteesStatus.containsKey(invitees.characterId)) {
				if (inviteesStatus.get(invitees.characterId) == 1) {
					acceptCount += 1;
				} else if (inviteesStatus.get(invitees.characterId) == 2) {
					refuseCount += 1;
				}
			}
		}

		// The total is the size of the invitee list, not the number of invitations in the
		// calendar.
		boardSchedulesFormCountTotal.setText(String.format(getContext().getString(R.string.nc2_calendar_invite_total_count), getInviteesList().size()));
		boardSchedulesFormCountAccept.setText(String.format(getContext().getString(R.string.nc2_calendar_invite_accept_count), acceptCount));
		boardSchedulesFormCountRefuse.setText(String.format(getContext().getString(R.string.nc2_calendar_invite_refuse_count), refuseCount));
	}
}
