/*
 * Builds the invitee chips shown inside a CalendarInvitationFlexBoxView. Each getView call
 * inflates a new chip without reusing views and sets the character name. In edit mode it also
 * wires a delete button that removes the invitee from the flex box's list and layout and then
 * refreshes the more button and the count. A map from character id to response code chooses the
 * status icon.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.CalendarInvitationFlexBoxView;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;

import java.util.Map;

/**
 * Holds the owning flex box and an edit flag that are fixed at construction.
 */
public class CalendarInvitationFlexBoxItemAdapter {
  private Context context;
  private boolean isEditMode;
  private CalendarInvitationFlexBoxView calendarInvitationFlexBoxView;

  public CalendarInvitationFlexBoxItemAdapter(CalendarInvitationFlexBoxView calendarInvitationFlexBoxView, boolean isEditMode) {
    this.calendarInvitationFlexBoxView = calendarInvitationFlexBoxView;
    this.context = calendarInvitationFlexBoxView.getContext();
    this.isEditMode = isEditMode;
  }

  /**
   * The count comes straight from the flex box's live invitee list, so it drops as chips are
   * deleted.
   */
  public int getCount() {
    return calendarInvitationFlexBoxView.getInviteesList().size();
  }

  /**
   * nameList maps characterId to a response code: 0 hides the status image, 1 shows the check icon
   * and 2 the refuse icon; any other code keeps the inflated layout's default, and ids not in the
   * map hide the image.
   */
  public View getView(final Invitees invitees, ViewGroup group, Map<String, Integer> nameList) {

    View convertView = LayoutInflater.from(context).inflate(R.layout.board_calendar_invite_item, group, false);
    final ViewHolder viewHolder = new ViewHolder(convertView);
    viewHolder.boardSchedulesFormInvitedName.setText(invitees.getCharacterName());
    if (isEditMode) {
      viewHolder.boardSchedulesFormInvitedDelete.setVisibility(View.VISIBLE);
      // Setting remove
      viewHolder.boardSchedulesFormInvitedDelete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The invitee leaves both the list and the layout before the more-button and count
          // refresh calls run.
          calendarInvitationFlexBoxView.removeInvitees(invitees);
          calendarInvitationFlexBoxView.boardSchedulesFormInvitations.removeView(convertView);

          calendarInvitationFlexBoxView.checkIsVisibleMoreButton();
          calendarInvitationFlexBoxView.updateCount();
        }
      });
    } else {
      viewHolder.boardSchedulesFormInvitedDelete.setVisibility(View.GONE);
    }

    // containsKey guards the unboxing on the next line, which would fail on a null value for a
    // missing id.
    if (nameList.containsKey(invitees.characterId)) {
      int responseCode = nameList.get(invitees.characterId);
      switch (responseCode) {
        case 0:
          viewHolder.boardSchedulesFormInvitedStatusImage.setVisibility(View.GONE);
          break;
        case 1:
          viewHolder.boardSchedulesFormInvitedStatusImage.setVisibility(View.VISIBLE);
          viewHolder.boardSchedulesFormInvitedStatusImage.setImageResource(R.drawable.ic_ncc_calender_invite_chk);
          viewHolder.boardSchedulesFormInvitedStatusImage.setTag("[{\"BTIcon\":\"textKey\"}]");
          break;
        case 2:
          viewHolder.boardSchedulesFormInvitedStatusImage.setVisibility(View.VISIBLE);
          viewHolder.boardSchedulesFormInvitedStatusImage.setImageResource(R.drawable.ic_ncc_calender_invite_refuse);
          viewHolder.boardSchedulesFormInvitedStatusImage.setTag("[{\"BTIcon\":\"iconLike\"}]");
          break;
      }
      IUTheme.apply(viewHolder.boardSchedulesFormInvitedStatusImage);
    } else {
      viewHolder.boardSchedulesFormInvitedStatusImage.setVisibility(View.GONE);
    }

    // The whole chip is themed before it is returned; because inflate was called with attachToRoot
    // false, the caller must add it to the group.
    IUTheme.apply(convertView);
    return convertView;
  }

  /**
   * Only a lookup of the chip's child views; it is not stored on the view, so each getView call
   * makes a new one.
   */
  public class ViewHolder {
    public View itemView;
    public ImageView boardSchedulesFormInvitedStatusImage;
    public TextView boardSchedulesFormInvitedName;
    public ImageView boardSchedulesFormInvitedDelete;

    protected ViewHolder(View itemView) {
      this.itemView = itemView;
      boardSchedulesFormInvitedStatusImage = itemView.findViewById(R.id.boardSchedulesFormInvitedStatusImage);
      boardSchedulesFormInvitedName = itemView.findViewById(R.id.boardSchedulesFormInvitedName);
      boardSchedulesFormInvitedDelete = itemView.findViewById(R.id.boardSchedulesFormInvitedDelete);
    }
  }

}
