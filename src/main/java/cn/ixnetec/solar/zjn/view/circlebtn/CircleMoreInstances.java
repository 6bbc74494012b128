/*
 * Lays out a grid of round icon buttons with labels below, with the records chosen by a category
 * id passed to init. With id 0 the general module list is drawn, and the row count is fixed at the
 * first draw unless the caller set it. With any other id, that category's modules are drawn and
 * the row count is recomputed on every load. init draws the cached records and fires the
 * completion callback. When the network is up it requests module_list for the same id, stores the
 * reply under that id or as the whole list, rereads it and redraws. setButton rebuilds rows by tag
 * and deletes rows left over from a taller grid.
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

public class CircleMoreInstances {

	private View contentView;
	private List<ModuleDTO> modules;
	private int rowCount = -1;
	private int columnCount = 4;
	private boolean isMore = true;

	private OnInitCompleteCallback onInitCompleteCallback;
	private View.OnClickListener onMoreClickListener;
	private View.OnClickListener onListTypeClickListener;
	private View.OnClickListener onUrlTypeClickListener;

	private ZDB db = new ZDB();

	public CircleMoreInstances(View contentView) {
		this.contentView = contentView;
	}

	public static class OnInitCompleteCallback {
		public void doComplete() {}
	}

	public void setOnInitCompleteCallback(OnInitCompleteCallback onInitCompleteCallback) {
		this.onInitCompleteCallback = onInitCompleteCallback;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public int getColumnCount() {
		return this.columnCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setMoreMode(boolean isMore) {
		this.isMore = isMore;
	}

	public void init(final int mcategoryId) {
		modules = db.fecthModule(isMore);
		// A non-zero id replaces the general list with that category's records.
		if (mcategoryId != 0)
			modules = db.fecthModuleByMcategory(mcategoryId);
		if (CCUtils.isNotNull(modules) && modules.size() > 0) {
			// Rows are derived here for a category because a later load may hold a different
			// count. For example, 9 modules in 4 columns give 9 / 4 = 2, plus 1 for the remainder,
			// so 3 rows.
			if (mcategoryId != 0) {
				int row = modules.size() / getColumnCount();
				if (modules.size() % getColumnCount() > 0)
					row ++;
				setRowCount(row);
			}
			setButton();
		}

		// Runs once per init, after the cached draw and before any network reply. The reply's
		// redraw does not call it.
		if (CCUtils.isNotNull(onInitCompleteCallback))
			onInitCompleteCallback.doComplete();
		if (CCApplication.isNetworkStatus()) {
			ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
			zparam.put("type", "circle");
			// The server is asked for the same category, so the reply can be stored under that id.
			zparam.put("mcategory_id", mcategoryId);
			ZAPI.get("module_list", zparam, new ZAPI.ZCallback() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					List<ModuleDTO> list = CCUtils.formJson(result, ModuleDTO[].class);
					if (mcategoryId != 0)
						db.updateModuleByMcategory(list, mcategoryId);
					else
						db.updateModule(list);
					// For id 0 the stored row count is kept, so modules beyond rowCount *
					// columnCount are not shown.
					modules = db.fecthModule(isMore);
					if (mcategoryId != 0) {
						modules = db.fecthModuleByMcategory(mcategoryId);
						int row = modules.size() / getColumnCount();
						if (modules.size() % getColumnCount() > 0)
							row ++;

						setRowCount(row);
					}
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
	 * Rows are derived here only while rowCount is still -1. After init that can happen only for
	 * id 0 when the caller set no row count.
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
			//删除之前的View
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
				LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout1.addView(circle, par1);
				TextView textView = new TextView(contentView.getContext());
				textView.setTag(vtag + "-TEXT");
				LinearLayout.LayoutParams par2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout2.addView(textView, par2);

				// Cells are counted row by row, so cell (r, c) maps to module r * columnCount + c.
				// With 3 columns, cell (1, 2) is module 5.
				if (moduleNum < num) {
					ModuleDTO module = modules.get(moduleNum);
					configButton(circle, module);
					// The server's is_more flag makes this module the more button. Its name in the
					// list is overwritten with the more string, and its to_type is ignored.
					if ("true".equalsIgnoreCase(module.getIs_more())) {
						module.setName(contentView.getResources().getString(
								R.string.more));
						configText(textView, module);
						circle.setOnClickListener(onMoreClickListener);
						isSetMore = true;
					} else{
						configText(textView, module);
						setOnClickListener(circle, module);
					}
				} else {
					// Cells past the end of the list keep the default circle, an empty label and
					// no click listener.
					configButton(circle, null);
					configText(textView, null);
				}
				// If no module carried is_more, the final cell (rowCount * columnCount - 1)
				// becomes "more" with the last module's icon. The module itself keeps its name.
				if (!isSetMore && isMore && (moduleNum + 1) == (rowCount * columnCount)){
					//最后一单位
					ModuleDTO module = modules.get(num - 1);
					configButton(circle, module);
					configText(textView, null);
					textView.setText(R.string.more);
					circle.setOnClickListener(onMoreClickListener);
				}
				moduleNum ++;
			}
			table.addView(layout1, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			table.addView(layout2, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Only the icon row gets the top margin, applied to the params the table now holds.
			LinearLayout.LayoutParams inlineLayout = (LinearLayout.LayoutParams) layout1
					.getLayoutParams();
			inlineLayout.topMargin = verticalMargin.intValue();
		}
		// Rows left from an earlier draw that had more rows are removed too.
		for (int r = rowCount; table.findViewWithTag("CircleLayout-" + r) != null; r++) {
			// Scanning stops at the first missing index. That works because every draw adds rows 0
			// to rowCount - 1 with no gaps.
			table.removeView(table.findViewWithTag("CircleLayout-" + r));
			table.removeView(table.findViewWithTag("TextLayout-" + r));
		}
	}

	/**
	 * Casts getLayoutParams, so the ImageView must already be in a LinearLayout. Height is screen
	 * width / (2 * columns): 720 px with 4 columns gives 90 px.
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
					.setFailureDrawableId(R.drawable.common_view_circle_default)
					.build();
			CCUtils.imageBind(circle, module.getIcon(), iconOptions);
		}
	}

	/**
	 * The 20 px top margin is raw pixels and size 12 is in scaled pixels. Clearing the text first
	 * leaves a blank label for a null module.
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
	 * Tagging the view with its module lets a shared listener tell which module was tapped. Only
	 * list and url get a listener, and a null to_type throws NullPointerException in the switch.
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
	 * Set these before init, because setButton copies the current listener onto each button it
	 * makes.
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
