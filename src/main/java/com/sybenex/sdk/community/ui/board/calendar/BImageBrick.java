/*
 * Image block in the calendar schedule editor, built from a URL and pixel size or read back from
 * the JSON in an element's data-contents-json attribute. When bound, it sizes its ImageView to fit
 * beside the delete button, loads the image with Glide, and wires the delete button to remove this
 * brick. toHtml writes that same JSON back into the attribute, so saved output can be parsed again
 * by the Element constructor.
 */
package com.sybenex.sdk.community.ui.board.calendar;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.arc.ARCEditorView;
import com.sybenex.arc.brick.Brick;
import com.sybenex.arc.brick.ImageBrick;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.utils.CLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class BImageBrick extends ImageBrick {

	private static final String TAG = BImageBrick.class.getSimpleName();

	/**
	 * Pixel size of the delete button. It is -1 until the first bind reads it from resources, and
	 * then it is cached for this instance.
	 */
	int deletionButtonSize = -1;

	public BImageBrick(String imageUrl, int width, int height) {
		super(imageUrl, width, height);
	}

	public BImageBrick(String id, String imageUrl, int width, int height) {
		super(id, imageUrl, width, height);
	}

	/**
	 * Reads src, width and height, which are all required, and an optional id. If the JSON is
	 * malformed or a required key is missing, the error is logged and the remaining fields are
	 * left unset by this constructor.
	 */
	public BImageBrick(Element element) {
		String json = element.attr("data-contents-json");
		try {
			JSONObject jsonObject = new JSONObject(json);

			this.imageUrl = jsonObject.getString("src");
			this.width = jsonObject.getInt("width");
			this.height = jsonObject.getInt("height");

			if (jsonObject.has("id")) {
				this.id = jsonObject.getString("id");
			}
		} catch (JSONException e) {
			CLog.e(TAG, "JSONException BImageBrick() - %s", json);
		}
	}


	@Override
	protected int layout() {
		return R.layout.board_calendar_schedules_editor_image;
	}

	@Override
	protected void onBindView(final ARCEditorView.ARCEditorAdapter adapter, final ImageView image, View deletion, final List<Brick> bricks) {
		if (deletionButtonSize == -1) {
			deletionButtonSize = image.getContext().getResources().getDimensionPixelSize(R.dimen.boardCalendarSchedulesEditorImageDelete);
		}

		ViewGroup parentView = (ViewGroup) image.getParent();
		ViewGroup.MarginLayoutParams parentLayoutParams = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
		ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();

		int deletionSize = deletionButtonSize;
		// The width left for the image: the editor's inner width, less the parent's side margins,
		// the image's left margin and the delete button's width.
		int suitableSize = adapter.getArcEditorView().getWidth() -
				adapter.getArcEditorView().getPaddingLeft() -
				adapter.getArcEditorView().getPaddingRight() -
				parentLayoutParams.leftMargin -
				parentLayoutParams.rightMargin -
				imageLayoutParams.leftMargin -
				deletionSize;

		ViewGroup.LayoutParams imageView = image.getLayoutParams();
		RequestManager glideInstance = Glide.with(image.getContext());

		int imageWidth = width;
		int imageHeight = height;

		// A zero or negative stored width would make the divisions below divide by zero, so the
		// stored size is used unchanged.
		if (imageWidth <= 0) {
			// no usable width was read, so there is nothing to scale
		} else if (imageWidth < deletionSize) {
			// Height is scaled before the width is replaced, so the old width is still the
			// divisor. For example, 40x30 with a 60 px button becomes 60x45.
			imageHeight = imageHeight * deletionSize / imageWidth;
			imageWidth = deletionSize;
		} else if (imageWidth < suitableSize) {
			// fits as is
		} else {
			// Wide images are scaled down with the aspect ratio kept. For example, 2000x1000 with
			// 1000 px of room becomes 1000x500, using integer division.
			imageHeight = imageHeight * suitableSize / imageWidth;
			imageWidth = suitableSize;
		}

		imageView.width = imageWidth;
		imageView.height = imageHeight;

		image.setLayoutParams(imageView);

		glideInstance.load(imageUrl).apply(RequestOptions.fitCenterTransform()).into(image);
		deletion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The brick's position is found by identity (==) at click time, so the index stays
				// correct even if bricks were inserted or removed after binding.
				int index = 0;
				for (Brick _brick : bricks) {
					if (_brick == BImageBrick.this) {
						break;
					}
					index++;
				}
				onRemovedImage(adapter, index, bricks);
			}
		});
	}

	/**
	 * The first argument becomes the JSON attribute that the Element constructor reads back, and
	 * the second is a plain img tag holding the HTML-encoded URL.
	 */
	@Override
	public String toHtml() {
		// Quotes in the URL become &quot; so the JSON stays inside the attribute. Width and height
		// are written as bare numbers.
		return String.format("<div data-contents-json=\"%1$s\" data-contents-type=\"image\">" +
						"%2$s" +
						"</div>",
				String.format("{" +
								"&quot;src&quot;:&quot;%1$s&quot;," +
								"&quot;width&quot;:%2$s," +
								"&quot;height&quot;:%3$s, " +
								"&quot;id&quot;:&quot;%4$s&quot;" +
								"}",
						Html.escapeHtml(imageUrl).replace("\"", "&quot;"),
						width,
						height,
						id
				),
				String.format("<div class=\"fe-image-inner\">%1$s</div>",
						String.format("<img src=\"%1$s\" class=\"fe-image\">",
								TextUtils.htmlEncode(imageUrl))
				));
	}
}
