/*
 * Fills one row of the board main menu, either from a string map that describes a menu entry
 * (bind) or as the signed-in user's profile row (bindMy). Each method sets the same child views to
 * either the icon-and-label layout or the profile layout, so a recycled holder can be rebound
 * either way. A plain entry's icon is a custom image URL loaded by Glide or, when there is none, a
 * drawable whose name is built from the theme's icon style and an entry type. bindMy also sends an
 * asynchronous alarm-count request, and its callback writes into this holder's badge view.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BCache;
import com.sybenex.sdk.community.ui.board.ui.MainMenuIconStyle;
import com.sybenex.sdk.community.ui.board.ui.MainMenuIconType;
import com.sybenex.sdk.community.ui.board.ui.helpler.BViewHelper;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.RFinder;

import java.util.Map;

/**
 * Holder for one main-menu row; the child views are looked up once in the constructor and reused
 * across binds.
 */
class BoardMainMenuViewHolder extends BViewHolder {
  View boardMainMenuProfile;
  ImageView boardMainMenuProfileImage;
  ImageView boardMainMenuIconImage;
  TextView boardMainMenuLabel;
  TextView boardMainMenuAlarmCount;
  View boardMainMenuIcon;
  ImageView boardMainMenuExternal;
  TextView boardMainMenuProfileName;
  /**
   * Set only from a successful alarm-count response above zero; a later zero or failed response
   * leaves it unchanged.
   */
  int alarmCount;

  /**
   * Both bind methods dereference every looked-up view without null checks, so the layout must
   * contain each of these ids.
   */
  public BoardMainMenuViewHolder(View itemView) {
    super(itemView);

    boardMainMenuProfile = itemView.findViewById(R.id.boardMainMenuProfile);
    boardMainMenuProfileImage = itemView.findViewById(R.id.boardMainMenuProfileImage);
    boardMainMenuIconImage = itemView.findViewById(R.id.boardMainMenuIconImage);
    boardMainMenuLabel = itemView.findViewById(R.id.boardMainMenuLabel);
    boardMainMenuAlarmCount = itemView.findViewById(R.id.boardMainMenuAlarmCount);
    boardMainMenuIcon = itemView.findViewById(R.id.boardMainMenuIcon);
    boardMainMenuExternal = itemView.findViewById(R.id.boardMainMenuExternal);
    boardMainMenuProfileName = itemView.findViewById(R.id.boardMainMenuProfileName);
  }

  /**
   * Reads the keys link, iconType, displayName and customIcon; a missing key yields null, which
   * the TextUtils.isEmpty checks treat as empty.
   */
  public void bind(final Map<String, String> entity) {
    final String link = entity.get("link");
    final String boardMainMenuIconType = entity.get("iconType");
    MainMenuIconStyle iconStyle = IUTheme.getIconStyle();

    // Reset every view that bindMy may have changed, because holders are reused between rows.
    boardMainMenuProfile.setVisibility(View.GONE);
    boardMainMenuAlarmCount.setVisibility(View.GONE);
    boardMainMenuIcon.setVisibility(View.VISIBLE);
    boardMainMenuProfileName.setVisibility(View.GONE);
    boardMainMenuLabel.setVisibility(View.VISIBLE);
    boardMainMenuLabel.setText(BViewHelper.textViewTag(entity.get("displayName")));

    String customIcon = null;
    if (entity.containsKey("customIcon")) {
      customIcon = entity.get("customIcon");
    }

    // A non-empty customIcon takes priority over the type-derived drawable; the tag is cleared so
    // the marker set by the resource branch does not stay on a recycled view.
    if (!TextUtils.isEmpty(customIcon)) {
      boardMainMenuIconImage.setTag(null);
      Glide.with(boardMainMenuIcon.getContext())
              .load(customIcon)
              .into(boardMainMenuIconImage);
    } else {
      // Cancel any pending Glide load on this view before setting a resource, otherwise a late
      // custom-icon download could overwrite it.
      Glide.with(boardMainMenuIcon.getContext()).clear(boardMainMenuIconImage);
      boardMainMenuIconImage.setTag("[{\"BTIcon\":\"iconMenu\"}]");
      // Without an iconType the type postfix is derived from the link; the name is then
      // ic_ncc_<style prefix>_<postfix>, e.g. prefix "a" and postfix "home" give ic_ncc_a_home.
      String typeString = TextUtils.isEmpty(boardMainMenuIconType) ? MainMenuIconType.findTypePostfix(link) : MainMenuIconType.resourcePostfix(boardMainMenuIconType);
      String resourceName = String.format("ic_ncc_%s_%s", iconStyle.prefix, typeString);
      boardMainMenuIconImage.setImageResource(RFinder.drawable(
              boardMainMenuIconImage.getContext(), resourceName
      ));

      // Theming runs only on the drawable branch, after the tag marker has been set.
      IUTheme.apply(boardMainMenuIconImage);
    }

    // Only external links show the external marker; the else branch hides it again on a recycled
    // row.
    if (IUri.isExternalLink(link)) {
      boardMainMenuExternal.setVisibility(View.VISIBLE);
    } else {
      boardMainMenuExternal.setVisibility(View.GONE);
    }
  }

  /**
   * When the session has game data, the row uses the game character's name and image; otherwise it
   * uses the account user's name and image.
   */
  public void bindMy() {
    MainMenuIconStyle iconStyle = IUTheme.getIconStyle();

    boardMainMenuProfile.setVisibility(View.VISIBLE);
    boardMainMenuIcon.setVisibility(View.GONE);

    String userName;
    String profileImageUrl;

    if (BSession.hasGameData()) {
      final BSession.Nc2GameInfo gameInfo = BSession.get().getGameInfo();
      userName = gameInfo.characterName;

      profileImageUrl =
              Nc2User.gameProfileImageUrl(gameInfo.getGameAccountId(), gameInfo.getServerId(), gameInfo.getCharacterId());
    } else {
      userName = BSession.get().getUserName();
      profileImageUrl = Nc2User.profileImageUrl(BSession.get().getUserId());
    }

    boardMainMenuProfileName.setVisibility(View.VISIBLE);
    boardMainMenuProfileName.setText(userName);
    boardMainMenuLabel.setVisibility(View.GONE);

    // The signature ties cached images to BCache's profile-image signature value, so a new value
    // makes Glide fetch again instead of serving the old picture; the style-specific My icon shows
    // until the load finishes.
    Glide.with(boardMainMenuIcon.getContext())
            .load(profileImageUrl)
            .apply(RequestOptions
                    .signatureOf(new ObjectKey(String.valueOf(BCache.CacheType.PROFILE_IMAGE_SIGNATURE.cache)))
                    .circleCrop()
                    .placeholder(RFinder.drawable(
                            boardMainMenuProfileImage.getContext(),
                            String.format("ic_ncc_%s_%s", iconStyle.prefix, MainMenuIconType.My.postfix)
                    )))
            .into(boardMainMenuProfileImage);

    // Asks for the alarm count under the notification filter; the work is posted asynchronously
    // and the callback below sets the badge.
    Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.AlarmCount);
    builder.addParams("filter", RuntimeEnvironment.NOTIFICATION_FILTER_NAME);
    builder.setCallBack(new NeNetworkCallBack<Integer>() {
      @Override
      public void onResult(NeNetworkResponse<Integer> response) {
        TextView countTextView;
        // Only a successful result above zero shows the badge with that number; zero or a failed
        // response hides it.
        if (response.isSuccess() && response.getResult() > 0) {
          alarmCount = response.getResult();
          if (alarmCount > 0) {
            countTextView = boardMainMenuAlarmCount;
            countTextView.setVisibility(View.VISIBLE);
            boardMainMenuAlarmCount.setText(String.valueOf(alarmCount));
            return;
          } else {
            countTextView = boardMainMenuAlarmCount;
          }
        } else {
          countTextView = boardMainMenuAlarmCount;
        }
        countTextView.setVisibility(View.GONE);
      }
    });
    Ne.Companion.postWorkAsync(builder.toWork());

    // A profile row never shows the external-link marker.
    boardMainMenuExternal.setVisibility(View.GONE);
  }
}
