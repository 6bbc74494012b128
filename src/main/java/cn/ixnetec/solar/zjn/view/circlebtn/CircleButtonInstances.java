/*
 * Builds a grid of round icon buttons, each with a label below, from module records. It draws
 * first from the local database and again after a network refresh. Callers set the counts, more
 * mode and click listeners before init, because setButton reads those fields as it draws. init
 * draws the cached modules and fires the completion callback. When the network is up it then
 * requests module_list, stores the reply, rereads it and redraws. Each draw removes the rows
 * tagged with the same index and appends a fresh icon row and label row to
 * CircleButtonLinearLayout.
 */
package cn.ixnetec.solar.zjn.view.circlebtn;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ModuleDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import java.util.List;

import org.xutils.image.ImageOptions;

public class CircleButtonInstances {

	private View contentView;
	private List<ModuleDTO> modules;
	/**
	 * -1 means the row count is derived from the module count on the first draw. The derived value
	 * then stays, so later redraws keep the same number of rows.
	 */
	private int rowCount = -1;
	private int columnCount = 4;
	/**
	 * Passed to the database query, and turns on the fallback that makes the last grid cell a more
	 * button.
	 */
	private boolean isMore = true;

	private OnInitCompleteCallback onInitCompleteCallback;
	private View.OnClickListener onMoreClickListener;
	private View.OnClickListener onListTypeClickListener;
	private View.OnClickListener onUrlTypeClickListener;

	private ZDB db = new ZDB();

	public CircleButtonInstances(View contentView) {
		this.contentView = contentView;
	}

	/**
	 * Override doComplete to run code after the cached draw. init calls it once, before any
	 * network reply arrives.
	 */
	public static class OnInitCompleteCallback {
		public void doComplete() {
		}
	}

	public void setOnInitCompleteCallback(
			OnInitCompleteCallback onInitCompleteCallback) {
		this.onInitCompleteCallback = onInitCompleteCallback;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setMoreMode(boolean isMore) {
		this.isMore = isMore;
	}

	public void init() {
		modules = db.fecthModule(isMore);
		// With nothing cached, no grid is drawn here, and the network reply becomes the first
		// draw.
		if (CCUtils.isNotNull(modules) && modules.size() > 0)
			setButton();
		if (CCUtils.isNotNull(onInitCompleteCallback))
			onInitCompleteCallback.doComplete();
		if (CCApplication.isNetworkStatus()) {
			ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
			zparam.put("type", "circle");
			zparam.put("mcategory_id", 0);
			ZAPI.get("module_list", zparam, new ZAPI.ZCallback() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// The reply replaces the stored modules and is read back through the same
					// isMore query as the cached path, so both draws show the same selection.
					db.updateModule(CCUtils.formJson(result, ModuleDTO[].class));
					modules = db.fecthModule(isMore);
					setButton();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}
			});
		}
	}

	/**
	 * Example with rowCount still -1: 10 modules in 4 columns give 10 / 4 = 2 rows, plus 1 for the
	 * remainder. That makes 3 rows and 12 cells, and the last two have no module.
	 */
	private void setButton() {
		int num = modules.size();
		if (rowCount == -1) {
			rowCount = num / columnCount;
			rowCount += (num % columnCount) > 0 ? 1 : 0;
		}

		LinearLayout table = (LinearLayout) contentView
				.findViewById(R.id.CircleButtonLinearLayout);
		Float verticalMargin = contentView.getResources().getDimension(
				R.dimen.activity_vertical_margin);

		int moduleNum = 0;
		boolean isSetMore = false;
		for (int r = 0; r < rowCount; r++) {
			String layoutTag1 = "CircleLayout-" + r;
			String layoutTag2 = "TextLayout-" + r;
			// 删除之前的View
			View oldView = table.findViewWithTag(layoutTag1);
			table.removeView(oldView);
			View oldView2 = table.findViewWithTag(layoutTag2);
			table.removeView(oldView2);

			LinearLayout layout1 = new LinearLayout(contentView.getContext());
			LinearLayout layout2 = new LinearLayout(contentView.getContext());
			layout1.setTag(layoutTag1);
			layout2.setTag(layoutTag2);
			for (int c = 0; c < columnCount; c++) {
				String vtag = r + "-" + c;
				ImageView circle = new ImageView(contentView.getContext());
				circle.setTag(vtag + "-BTN");
				// configButton and configText later cast these params and set weight 1, so the
				// cells share the row width equally.
				LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout1.addView(circle, par1);
				TextView textView = new TextView(contentView.getContext());
				textView.setTag(vtag + "-TEXT");
				LinearLayout.LayoutParams par2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout2.addView(textView, par2);

				// moduleNum runs row by row, so cell (r, c) shows module r * columnCount + c.
				if (moduleNum < num) {
					ModuleDTO module = modules.get(moduleNum);
					configButton(circle, module);
					// A module flagged is_more gets the more string as its name, written into the
					// shared DTO. Tapping it opens onMoreClickListener instead of its own target.
					if ("true".equalsIgnoreCase(module.getIs_more())) {
						module.setName(contentView.getResources().getString(
								R.string.more));
						configText(textView, module);
						circle.setOnClickListener(onMoreClickListener);
						isSetMore = true;
					} else {
						configText(textView, module);
						setOnClickListener(circle, module);
					}
				} else {
					configButton(circle, null);
					configText(textView, null);
				}
				// If no module before this point carried the flag, the last cell becomes "more":
				// with 3 rows of 4 that is cell 11. It shows the last module's icon, and that
				// module keeps its name.
				if (!isSetMore && isMore
						&& (moduleNum + 1) == (rowCount * columnCount)) {
					// 最后一单位
					ModuleDTO module = modules.get(num - 1);
					configButton(circle, module);
					configText(textView, null);
					textView.setText(R.string.more);
					circle.setOnClickListener(onMoreClickListener);
				}
				moduleNum++;
			}
			table.addView(layout1, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			table.addView(layout2, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// This changes the params object the table now holds for layout1, so only the icon row
			// gets the vertical-margin gap.
			LinearLayout.LayoutParams inlineLayout = (LinearLayout.LayoutParams) layout1
					.getLayoutParams();
			inlineLayout.topMargin = verticalMargin.intValue();
		}
	}

	/**
	 * Must run after the ImageView is in a LinearLayout, since it casts getLayoutParams. Height is
	 * half of one column's share of the screen width: 1080 px across 4 columns gives 1080 / 8 =
	 * 135 px. The default circle shows while the icon loads and if loading fails.
	 */
	private void configButton(ImageView circle, ModuleDTO module) {
		WindowManager wm = (WindowManager) contentView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int sWidth = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) circle
				.getLayoutParams();
		layout.height = sWidth / (columnCount * 2);
		layout.weight = 1;
		circle.setLayoutParams(layout);
		circle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		circle.setImageResource(R.drawable.common_view_circle_default);

		if (module != null) {
			ImageOptions iconOptions = new ImageOptions.Builder()
					.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
					.setLoadingDrawableId(R.drawable.common_view_circle_default)
					.setFailureDrawableId(
							R.drawable.common_view_circle_default).build();
			CCUtils.imageBind(circle, module.getIcon(), iconOptions);
		}
	}

	/**
	 * The top margin of 20 is raw pixels, while setTextSize(12) is in scaled pixels. The text is
	 * cleared first, so a null module leaves the label empty.
	 */
	private void configText(TextView text, ModuleDTO module) {
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) text
				.getLayoutParams();
		layout.weight = 1;
		layout.topMargin = 20;
		text.setLayoutParams(layout);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setText("");
		text.setTextSize(12);

		if (module != null)
			text.setText(module.getName());
	}

	/**
	 * The module replaces the position tag, so a listener can read the ModuleDTO from the clicked
	 * view. A to_type other than list or url gets no listener. A null to_type makes the string
	 * switch throw NullPointerException.
	 */
	private void setOnClickListener(View circle, ModuleDTO module) {
		circle.setTag(module);
		switch (module.getTo_type()) {
		case "list":
			circle.setOnClickListener(onListTypeClickListener);
			break;
		case "url":
			circle.setOnClickListener(onUrlTypeClickListener);
			break;
		}
	}

	/**
	 * Listeners are copied onto buttons during setButton, so changing one after a draw affects
	 * only later draws.
	 */
	public void onMoreClick(View.OnClickListener onClickListener) {
		this.onMoreClickListener = onClickListener;
	}

	public void onListTypeClick(View.OnClickListener onClickListener) {
		this.onListTypeClickListener = onClickListener;
	}

	public void onUrlTypeClick(View.OnClickListener onClickListener) {
		this.onUrlTypeClickListener = onClickListener;
	}

}
