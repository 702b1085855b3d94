/*
 * Drives a screen that creates a new calendar schedule or edits an existing one, using a brick
 * editor whose header is the title, date and invitee form. Edit mode is chosen by a non-empty
 * second URI path segment. In that mode onStart first fetches the schedule, then builds the view,
 * fills it and records the image file ids found in its content; otherwise the view is built at
 * once with default times. Uploaded images arrive as a subscribed event and are appended as image
 * bricks. onClickDone turns the editor into HTML and posts a create or modify request with
 * invitations and a diff of added and deleted image file ids. The forceClose flag lets the back
 * key close the screen without the discard prompt.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sybenex.arc.ARCEditorConfiguration;
import com.sybenex.arc.ARCEditorView;
import com.sybenex.arc.brick.Brick;
import com.sybenex.arc.brick.FooterBrick;
import com.sybenex.arc.brick.HeaderBrick;
import com.sybenex.arc.brick.ImageBrick;
import com.sybenex.arc.brick.TextBrick;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Calendar;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.board.api.Nc2Parser;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.api.ne.Nc2NeResponse;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.event.SimpleEventSubscriber;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.utils.CalendarUtil;
import com.sybenex.sdk.community.board.utils.DeviceUtils;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.calendar.BImageBrick;
import com.sybenex.sdk.community.ui.board.calendar.BTextBrick;
import com.sybenex.sdk.community.ui.board.calendar.CalendarDay;
import com.sybenex.sdk.community.ui.board.calendar.Invitees;
import com.sybenex.sdk.community.ui.board.ui.helpler.BBackKeyControllable;
import com.sybenex.sdk.community.ui.board.ui.helpler.FileUploadHelper;
import com.sybenex.sdk.community.ui.board.ui.image.BImagePickerView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

@SuppressLint("ViewConstructor")
public class BSchedulesEditor extends BContentsView implements SimpleEventSubscriber, BBackKeyControllable {

    /**
     * Schedule loaded in edit mode; null when creating or before the load returns. It picks create
     * or modify, adds the delete footer, seeds invitees and selects the discard message.
     */
    Nc2Calendar original;
    private BCalendarSchedulesFormView schedulesFormView;
    ARCEditorView boardSchedulesFormContentEditor;
    View boardSchedulesFormContentImage;
    /**
     * Set after the user confirms leaving, or after a delete or save returns. The next
     * onBackKeyPressed then returns false so the parent can close the screen.
     */
    private boolean forceClose = false;
    /**
     * Set just before the save request is posted so that repeated taps send only one request. No
     * code in this class resets it.
     */
    private boolean isDone = false;

    /**
     * Filled in onStart from the BImageBrick ids in the loaded content. It stays null when that
     * content has no images.
     */
    List<String> originalFileIds; // 수정 진입시에만 존재

    public BSchedulesEditor(BCommunityView parents, Uri uri) {
        super(parents, uri);
    }

    @Override
    protected Set<NavigationAttribute> navigationAttributes() {
        return new HashSet<>(Arrays.asList(NavigationAttribute.Cancel, NavigationAttribute.Confirm, NavigationAttribute.Title));
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        return new HashSet<>(Arrays.asList());
    }

    @Override
    public int layout() {
        return R.layout.board_calendar_schedules_editor;
    }

    /**
     * In edit mode this is called only after original is set, so the footer and invitee setup
     * below can see the loaded schedule.
     */
    private void initView() {
        boardSchedulesFormContentEditor = findViewById(R.id.boardSchedulesFormContentEditor);
        boardSchedulesFormContentEditor.setConfiguration(new ARCEditorConfiguration()
                .setOnPostBindView(new ARCEditorConfiguration.OnPostBindView() {
                    @Override
                    public void onPostBindView(int index, View view, Brick brick) {
                        IUTheme.apply(view);
                        if (brick instanceof TextBrick) {

                            View contentImage = view.findViewById(R.id.boardSchedulesFormContentImage);
                            View textIcon = view.findViewById(R.id.boardSchedulesFormTextIcon);
                            EditText editText = view.findViewById(R.id.arceEditorText);

                            // The first text brick sits at index 0, or at 1 when the header takes
                            // position 0. With a header, index 1 gets the icon, image button and
                            // placeholder, while indexes 2, 3 and so on get a hidden icon and an
                            // empty hint. The else branch resets these because bound views can be
                            // reused for other positions.
                            if (index == (boardSchedulesFormContentEditor.hasHeader() ? 1 : 0)) {
                                textIcon.setVisibility(View.VISIBLE);
                                contentImage.setVisibility(View.VISIBLE);
                                contentImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openPicker();
                                    }
                                });
                                editText.setHint(R.string.nc2_calendar_content_placeholder);
                            } else {
                                textIcon.setVisibility(View.INVISIBLE);
                                contentImage.setVisibility(View.GONE);
                                editText.setHint("");
                            }
                        }
                    }
                }));
        boardSchedulesFormContentImage = findViewById(R.id.boardSchedulesFormContentImage);
        schedulesFormView = new BCalendarSchedulesFormView(getContext(), isEditMode());
        boardSchedulesFormContentEditor.addHeader(new HeaderBrick(schedulesFormView));

        if (original != null) { // 추가의 경우에는 header 만 추가
            // Inflated with attachToRoot false because the editor hosts the view through the
            // FooterBrick added below.
            View footer = LayoutInflater.from(getContext()).inflate(R.layout.board_calendar_schedules_detail_delete_list_item, this, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = getActivity().getString(R.string.nc2_confirm_deletion_schedules);
                    IUThemeDialog.alert(getActivity(), message, R.string.nc2_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openOverlayProgress();
                            Nc2Calendar.delete(original.id, new NeNetworkCallBack<Void>() {
                                @Override
                                public void onResult(NeNetworkResponse<Void> response) {
                                    closeOverlayProgress();
                                    // Only 204 counts as a successful delete. With any other code
                                    // the progress closes and the screen stays open.
                                    if (((Nc2NeResponse) response).getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                                        // Listeners get the deleted id. forceClose is set first so
                                        // the following back call closes the screen without the
                                        // discard prompt.
                                        SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.DeletedSchedules).addParam("id", original.id).build());
                                        forceClose = true;
                                        parents().onBackKeyPressed();
                                    }
                                }
                            });
                        }
                    }, com.sybenex.sdk.community.ui.R.string.nc2_no, null);
                }
            });
            boardSchedulesFormContentEditor.addFooter(new FooterBrick(footer));

            // Seeds invitees from the start URI's query before the form's own setup with original.
            reloadInvitees(uri);
        }
        // In edit mode original is already set here, so the form refreshes the invitees it was
        // just given.
        if (isEditMode()) {
            schedulesFormView.refreshInvitees();
        }
    }

    /**
     * True when IUri.getPath returns a non-empty value for index 1; onStart uses that same value
     * as the schedule id.
     */
    private boolean isEditMode() {
        String id = IUri.getPath(uri, 1);
        return !TextUtils.isEmpty(id);
    }

    /**
     * An upload token is needed before the picker opens, and the picker is given the token's
     * upload URL. Picked images come back later as EVENT_ATTACHED_IMAGES in onSubscribed, not
     * through this callback.
     */
    private void openPicker() {
        openOverlayProgress();
        DeviceUtils.hideSoftKeyboard(schedulesFormView.boardSchedulesFormTitle);

        Nc2Calendar.token(new NeNetworkCallBack<Nc2Calendar.Token>() {
            @Override
            public void onResult(NeNetworkResponse<Nc2Calendar.Token> response) {
                closeOverlayProgress();
                if (response.isSuccess()) {
                    BImagePickerView.open(getContext(), BImagePickerView.ImagePickerType.CALENDAR);
                    BImagePickerView.setData(response.result.uploadUrl, 0);
                } else {
                    IUUtil.showToast(getActivity(), R.string.nc2_fail);
                }

            }
        });
    }

    /**
     * With a URI, its "invitees" query value is parsed by Gson as a JSON array of Invitees and
     * replaces the form's list. A URI without that value still clears the list. The form is then
     * set up from original, or from null only when BSession reports game data.
     */
    private void reloadInvitees(Uri uri) {
        Invitees[] inviteesArray = null;
        if (uri != null) {
            String invitees = uri.getQueryParameter("invitees");
            if (!TextUtils.isEmpty(invitees)) {
                inviteesArray = Nc2Parser.gson().fromJson(invitees, Invitees[].class);
            }
            schedulesFormView.clearInvitees();
            if (inviteesArray != null) {
                schedulesFormView.addInvitees(inviteesArray);
            }
        }

        if (original != null) {
            schedulesFormView.setUpInvitees(original);
        } else if (BSession.hasGameData()) {
            schedulesFormView.setUpInvitees(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public boolean onBackKeyPressed() {
        // In edit mode the form is built only once the schedule has loaded; until then back
        // just closes the screen.
        if (schedulesFormView == null) {
            return false;
        }
        DeviceUtils.hideSoftKeyboard(schedulesFormView.boardSchedulesFormTitle);

        // Set once the user has confirmed or a request has finished, so no second prompt is shown.
        if (forceClose) {
            return false;
        }

        String title = schedulesFormView.boardSchedulesFormTitle.getText().toString();
        boolean contentFilled = boardSchedulesFormContentEditor.hasContent();

        // Prompts when a title was typed, the editor has content, or a schedule is being edited,
        // even an unchanged one. An empty new schedule closes at once.
        if (!TextUtils.isEmpty(title) || contentFilled || original != null) {

            int message = original == null ? R.string.nc2_calendar_calcel_creation : R.string.nc2_calendar_calcel_modification;

            IUThemeDialog.alert(getActivity(), getActivity().getString(message), R.string.nc2_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    forceClose = true;
                    parents().onBackKeyPressed();
                }
            }, com.sybenex.sdk.community.ui.R.string.nc2_no, null);
            // Consumes this back press. Choosing yes sets forceClose and calls the parent's back
            // again, which re-enters here and returns false.
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public void onClickDone() {
        super.onClickDone();

        // Guards against a second save and against taps while the edit-mode load is still pending.
        if (isDone || schedulesFormView == null) {
            return;
        }

        DeviceUtils.hideSoftKeyboard(schedulesFormView.boardSchedulesFormTitle);

        String start = CalendarUtil.getCalendarDisplayedTime(schedulesFormView.startDate);
        String end = CalendarUtil.getCalendarDisplayedTime(schedulesFormView.endDate);
        String title = schedulesFormView.boardSchedulesFormTitle.getText().toString(); // validation
        // The same HTML is parsed again below to collect the image file ids for the attachment
        // diff.
        String content = boardSchedulesFormContentEditor.toHtml();

        // isDone is not set yet, so the user can add a title and tap again.
        if (TextUtils.isEmpty(title)) {
            IUThemeDialog.alert(getActivity(), R.string.nc2_calendar_title_placeholder);
            return;
        }

        isDone = true;
        openOverlayProgress();

        // The screen is closed before the status code is checked, so a failed save also leaves the
        // screen, with a failure toast.
        NeNetworkCallBack callBack = new NeNetworkCallBack<Void>() {
            @Override
            public void onResult(NeNetworkResponse<Void> response) {
                closeOverlayProgress();
                forceClose = true;
                parents().onBackKeyPressed();
                int code = ((Nc2NeResponse) response).getCode();
                // Either 201 or 204 counts as saved. The refresh event carries the form's start
                // and end times in milliseconds so listeners can reload that range.
                if (code == HttpURLConnection.HTTP_CREATED || code == HttpURLConnection.HTTP_NO_CONTENT) {
                    SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.RefreshSchedules)
                            .addParam("start", schedulesFormView.startDate.getTime())
                            .addParam("end", schedulesFormView.endDate.getTime())
                            .build());
                    if (schedulesFormView.getInvitees().size() > 0) {
                        IUUtil.showToast(getActivity(), R.string.nc2_invitee_request);
                    } else {
                        IUUtil.showToast(getActivity(), R.string.nc2_saved);
                    }
                } else {
                    IUUtil.showToast(getActivity(), R.string.nc2_fail);
                }
            }
        };
        Nc2NeApi.Builder builder;
        // A null original means creation. Modify needs the schedule id as an extra parameter.
        if (original == null) {
            builder = Nc2Calendar.builder(Api.CalendarSchedulesCreate);
        } else {
            builder = Nc2Calendar.builder(Api.CalendarSchedulesModify);
            builder.addParams("id", original.id);
        }

        builder.setCallBack(callBack);
        builder.addParams("start", start)
                .addParams("end", end)
                .addParams("title", title)
                .addParams("content", content);

        // The invitations parameter is only sent when the form has at least one invitee; each
        // becomes one JSON object.
        if (schedulesFormView.getInvitees().size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for(Invitees invitees : schedulesFormView.getInvitees()) {
                jsonArray.put(invitees.toJsonObject());
            }
            builder.addParams("invitations", jsonArray);
        }

        builder.addParams("type", "PERSONAL");


        // Collects the ids of the image bricks now in the content; the set stays null when there
        // are none.
        List<Brick> bricks = BCalendarBrickParser.parse(content);
        Set<String> addFileIds = null;
        for (Brick brick : bricks) {
            if (brick instanceof ImageBrick) {
                if (addFileIds == null) {
                    addFileIds = new HashSet<>();
                }
                addFileIds.add(((ImageBrick) brick).id);
            }
        }
        // Example: original ids {a, b} and current ids {b, c}. b is removed from the add set, a
        // goes to deleted_file_ids, and file_ids gets [c]. When creating, originalFileIds is null,
        // so every current id is added and the deleted list is empty. Both arrays are sent even
        // when empty.
        try {
            JSONObject attachmentObject = new JSONObject();
            JSONArray aJSONArray = new JSONArray();
            JSONArray dJSONArray = new JSONArray();
            if (originalFileIds != null) {
                for (String originalFileId : originalFileIds) {
                    if (addFileIds != null && addFileIds.contains(originalFileId)) {
                        addFileIds.remove(originalFileId);
                    } else {
                        dJSONArray.put(originalFileId);
                    }
                }
            }

            if (addFileIds != null) {
                for (String addFileId : addFileIds) {
                    aJSONArray.put(addFileId);
                }
            }
            attachmentObject.put("file_ids", aJSONArray);
            attachmentObject.put("deleted_file_ids", dJSONArray);

            builder.addParams("attachment_file", attachmentObject);
        } catch (Exception e) {
        }


        // The request runs asynchronously; its result reaches the callback built above.
        Ne.Companion.get().postWorkAsync(builder.toWork());
    }

    /**
     * The title follows the mode. The invitee refresh is skipped while the form is not built yet,
     * as during an edit-mode load.
     */
    @Override
    protected void onForeground() {
        super.onForeground();
        if (isEditMode()) {
            parents().getNavigationView().setTitle(getActivity().getString(R.string.nc2_calendar_schedules_detail));
        } else {
            parents().getNavigationView().setTitle(getActivity().getString(R.string.nc2_schedules_new_title));
        }

        if (schedulesFormView != null) {
            schedulesFormView.refreshInvitees();
        }

    }

    /**
     * Returning from another screen delivers a URI whose invitees query replaces the current list.
     */
    @Override
    protected void onResult(Uri uri) {
        reloadInvitees(uri);
    }

    /**
     * Subscribes for upload events here; onStopped removes the subscription.
     */
    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);
        SimpleEvent.get().add(this);
        String id = IUri.getPath(uri, 1);
        if (!isEditMode()) {
            initView();

            // set default date
            CalendarDay calendarDay = CalendarDay.getSelectedDay();
            Calendar calendar = Calendar.getInstance();
            // set(year, month, day) keeps the current hour and minute, and seconds and
            // milliseconds are zeroed. At 14:37:52 with the 10th selected, start is 15:37:00 on
            // the 10th and end is 16:37:00. From 23:30, start rolls over to 00:30 the next day.
            calendar.set(calendarDay.getYear(),calendarDay.getMonth(),calendarDay.getDay());
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);

            calendar.add(Calendar.HOUR_OF_DAY,  1);
            Date start = calendar.getTime();

            calendar.add(Calendar.HOUR_OF_DAY, 1);
            Date end = calendar.getTime();

            schedulesFormView.setDate(start, end);

            // The single initial text brick, which the post-bind hook gives the image button and
            // the placeholder.
            TextBrick textBrick = new BTextBrick(0);
            boardSchedulesFormContentEditor.add(textBrick);
        } else {
            // On failure nothing is built and schedulesFormView stays null, which the back and
            // done guards handle.
            openOverlayProgress();
            Nc2Calendar.get(id, new NeNetworkCallBack<Nc2Calendar>() {
                @Override
                public void onResult(NeNetworkResponse<Nc2Calendar> response) {
                    closeOverlayProgress();
                    if (response.isSuccess()) {
                        // original must be set before initView so that the delete footer and
                        // invitee setup are added.
                        original = response.result;
                        initView();
                        Date start = new Date(CalendarUtil.getCalendarTime(original.start));
                        Date end = new Date(CalendarUtil.getCalendarTime(original.end));
                        schedulesFormView.setDate(start, end);
                        schedulesFormView.setTitle(original.title);

                        List<Brick> bricks = BCalendarBrickParser.parse(original.content);
                        if (bricks != null) {
                            for (Brick brick : bricks) {
                                // Image ids are recorded before the bricks go into the editor, to
                                // be diffed against the content at save time.
                                if (brick instanceof BImageBrick) {
                                    if (originalFileIds == null) {
                                        originalFileIds = new ArrayList<>();
                                    }
                                    originalFileIds.add(((BImageBrick) brick).id);
                                }
                            }
                            boardSchedulesFormContentEditor.addAll(bricks);
                        }
                    }
                }
            });
        }
    }

    /**
     * Pairs with the subscription made in onStart, so events stop while the screen is stopped.
     */
    @Override
    protected void onStopped() {
        super.onStopped();
        SimpleEvent.get().remove(this);
    }

    /**
     * The upload result string is parsed by FileUploadResult into details, one per uploaded file.
     * Each image is loaded through Glide to learn its pixel size before its brick is built.
     */
    @Override
    public void onSubscribed(Event event) {
        if (event.is("com.sybenex.sdk.community.board.event.EVENT_ATTACHED_IMAGES")) {
            String url = event.getParam("UPLOAD_RESULT").toString();
            // An empty result shows a failure toast and returns before the upload helper calls at
            // the end.
            if (TextUtils.isEmpty(url)) {
                IUUtil.showToast(getActivity(), R.string.nc2_fail);
                return;
            } else {
                Nc2FileServer.FileUploadResult fileUploadResult = new Nc2FileServer.FileUploadResult();
                fileUploadResult.uploadResult = url;
                List<Nc2FileServer.FileUploadResultDetail> details = fileUploadResult.getDetails();
                if (details.size() > 0) {
                    for (final Nc2FileServer.FileUploadResultDetail fileUploadResultDetail : details) {
                        final String imageUrl = fileUploadResultDetail.url;
                        if (!TextUtils.isEmpty(imageUrl)) {
                            Glide.with(getContext()).asBitmap().listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false lets Glide handle the failure itself; no
                                    // brick is added for that image.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // submit() calls back on a Glide worker thread, so the editor
                                    // is changed on the UI thread. An empty text brick follows each
                                    // image so that typing can continue after it. The list then
                                    // scrolls to the last item.
                                    post(() -> {
                                        ImageBrick imageBrick = new BImageBrick(imageUrl, fileUploadResultDetail.id, resource.getWidth(), resource.getHeight());
                                        boardSchedulesFormContentEditor.add(imageBrick);
                                        TextBrick textBrick = new BTextBrick("");
                                        textBrick.requestFocus = 0;
                                        boardSchedulesFormContentEditor.add(textBrick);
                                        boardSchedulesFormContentEditor.smoothScrollToPosition(boardSchedulesFormContentEditor.getAdapter().getItemCount() - 1);
                                    });
                                    // Returning false lets Glide still deliver the bitmap to the
                                    // submit target.
                                    return false;
                                }
                            }).load(imageUrl).submit();
                        }
                    }

                } else {
                    IUUtil.showToast(getActivity(), R.string.nc2_unsupported_image);
                }
            }
            // Runs once every load has been submitted, not when the loads finish.
            FileUploadHelper.getInstance().completedUpload();
            FileUploadHelper.getInstance().clearJob();
        }
    }

    /**
     * Turns schedule HTML into editor bricks. Only divs whose whole class attribute equals
     * "view-body" are used. Within each, every descendant with data-contents-type becomes a brick
     * in document order: "text" a BTextBrick and "image" a BImageBrick, while other values are
     * skipped. Example: a view-body div holding a text paragraph then an image gives [BTextBrick,
     * BImageBrick].
     */
    public static class BCalendarBrickParser {
        public static List<Brick> parse(String html) {
            List<Brick> bricks;
            Element element;
            String type;
            Element document = Jsoup.parse(html);
            if (document == null) {
                return null;
            }
            // Every div is selected here; the view-body class check in the loop below picks the
            // ones to read.
            ArrayList<Element> body_of_bodies = document.select("div");

            if (body_of_bodies == null) {
                return null;
            }

            bricks = new LinkedList<Brick>();

            for(Element body_of_body : body_of_bodies) {
                if("view-body".equals(body_of_body.className())) {
                    for(Element child : body_of_body.getElementsByAttribute("data-contents-type")) {
                        element = child;
                        if (element != null) {
                            type = element.attr("data-contents-type");
                            switch (type) {
                                case "text":
                                    bricks.add(new BTextBrick(element));
                                    break;
                                case "image":
                                    bricks.add(new BImageBrick(element));
                                    break;
                            }
                        }
                    }

                }

            }

            return bricks;

        }


    }

}
