/*
 * Shows a paged list of content rows inside the LinearLayout with id ContentListLinearLayout,
 * combining rows from the local ZDB store with pages fetched from the "content_list" endpoint.
 * init first renders the cached page when no load is in flight, then requests page pageIndex. The
 * response is written to ZDB and the list is read back from there, so the rows on screen come from
 * stored data. setList merges rows into the layout by content id: changed rows are replaced, rows
 * flagged as deleted are dropped, and new rows are inserted in descending id order. Rows are told
 * apart from other children of the layout only by a ContentDTO tag, which clearList also relies
 * on.
 */
package cn.ixnetec.solar.zjn.view.contentview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.ContentDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;

import java.util.List;

import org.xutils.image.ImageOptions;

public class ContentListInstances{
	
	private ZDB db = new ZDB() ;
	/**
	 * Page number sent to the server as "d". onRefresh resets it to 0, and it is advanced only
	 * after a successful response.
	 */
	private int pageIndex = 0 ;
	/**
	 * Page number passed to the local fetch. It advances with pageIndex on success but is not
	 * reset by onRefresh.
	 */
	private int currentPageIndex = 0 ;
	private String type = "list" ;
	private int moduleId = 0 ;
	private String to_home ;
	private String to_recommend ;
	/**
	 * Keeps requests from overlapping. It is set before a request and cleared on success, on
	 * error, or at once when offline.
	 */
	private boolean isLoading = false ;
	private List<ContentDTO> list;
	private Context context ;
	private View contentView ;
	private View.OnClickListener onClickListener ;
	
	/**
	 * The Context used to inflate rows comes from this view, which must also contain
	 * ContentListLinearLayout.
	 */
	public ContentListInstances(View contentView){
		this.contentView = contentView ;
		this.context = contentView.getContext() ;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener ;
	}
	public void setModuleId(int moduleId){
		this.moduleId = moduleId ;
	}
	
	public void setTo_home(String to_home){
		this.to_home = to_home ;
	}
	
	public void setTo_recommend(String to_recommend){
		this.to_recommend = to_recommend ;
	}
	
	public void setType(String type){
		this.type = type ;
	}
	
	/**
	 * Restarts paging from server page 0. It is ignored while a load is running.
	 */
	public void onRefresh(){
		if(!isLoading){
			isLoading = true ;
			pageIndex = 0 ;
			init() ;
		}
	}
	
	/**
	 * Because isLoading is set before init, the cached-page render at the top of init is skipped
	 * here and only the network page is shown.
	 */
	public void onNext(){
		if(!isLoading){
			isLoading = true ;
			init();
		}
	}
	
	/**
	 * Type, moduleId, to_home and to_recommend are read on every call, so they must be set before
	 * the first load.
	 */
	public void init(){
		if(!isLoading){
			// A null or empty result clears the tagged rows instead of leaving stale ones.
			list = db.fecthContent(currentPageIndex, type, moduleId, to_home, to_recommend);
			if(CCUtils.isNotNull(list) && list.size() > 0){
				setList() ;
			}else{
				clearList() ;
			}
		}
		if(CCApplication.isNetworkStatus()){
			ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams() ;
			// Optional filters are sent only when set: moduleId only when positive, and the two
			// flags only when non-null.
			zparam.put("d",pageIndex) ;
			zparam.put("t",type);
			if(moduleId > 0){
				zparam.put("i",moduleId) ;
			}
			if(to_home != null){
				zparam.put("th",to_home) ;
			}
			if(to_recommend != null){
				zparam.put("tr",to_recommend) ;
			}
			ZAPI.get("content_list",zparam,new ZAPI.ZCallback(){					
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					// The page is stored first and the local page is read back afterwards, so what
					// is shown always comes from ZDB. The write uses pageIndex before it is
					// incremented, the read the advanced currentPageIndex.
					db.updateContentList(CCUtils.formJson(result, ContentDTO[].class),pageIndex,moduleId,to_home,to_recommend) ;
					pageIndex ++ ;
					currentPageIndex ++ ;
					list = db.fecthContent(currentPageIndex, type, moduleId, to_home, to_recommend);
					if(CCUtils.isNotNull(list) && list.size() > 0){
						setList() ;
					}else{
						clearList() ;
					}
					isLoading = false ;
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
					// The list is left as it was. Only the loading flag is cleared, so a later
					// refresh or next call can run.
					isLoading = false ;
					Log.e(this.getClass().getName(),"onError()"+ex.getMessage());
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}					
			});	
		}else{
			// When offline nothing is requested, and the flag is released at once so callers can
			// try again.
			isLoading = false ;
		}
	}
	
	/**
	 * Removes only children tagged with a ContentDTO and leaves any other views in the layout. The
	 * index advances only when a child is kept, because removing one shifts the next child into
	 * the same slot.
	 */
	public void clearList(){
		Log.e("清除内容列表","0");
		LinearLayout listLayout = (LinearLayout)contentView.findViewById(R.id.ContentListLinearLayout);
		int i = 0 ;
		while(listLayout.getChildCount() > i){
			View oldItemView = listLayout.getChildAt(i);
			Object oldTag = oldItemView.getTag() ;
			if(!CCUtils.isNull(oldTag) && oldTag instanceof ContentDTO){
				listLayout.removeViewAt(i);
			}else{
				i++;
			}
		}
	}
	
	/**
	 * Rows for which createItemView returns null (items with no thumbnail) are logged and skipped.
	 * Each row gets its DTO as its tag, which updateLinearLayout and clearList use to find it.
	 */
	public void setList(){
		for(ContentDTO dto : list){
			View itemView = createItemView(dto) ;		
			if(CCUtils.isNull(itemView)){
				Log.e("设置列表","NULL View");
			}else{
				Log.e("设置列表","Update View");
				itemView.setTag(dto);
				itemView.setOnClickListener(onClickListener);
				updateLinearLayout(itemView, dto) ;
			}
		}
	}
	
	/**
	 * An existing row with the same id is replaced at its position only when the DTOs differ by
	 * equals, and an identical one is left untouched. A changed row whose is_delete is "true" is
	 * removed without a replacement.
	 */
	private void updateLinearLayout(View newItemView,ContentDTO newDTO){
		LinearLayout listLayout = (LinearLayout)contentView.findViewById(R.id.ContentListLinearLayout);
		int length = listLayout.getChildCount();
		//如果原来存在就更新
		for(int i=0;i<length;i++){
			View oldItemView = listLayout.getChildAt(i);
			Object oldTag = oldItemView.getTag() ;
			if(!CCUtils.isNull(oldTag) && oldTag instanceof ContentDTO){
				ContentDTO oldDTO = (ContentDTO)oldTag ;
				if(newDTO.getId() == oldDTO.getId()){
					if(!newDTO.equals(oldDTO)){
						listLayout.removeView(oldItemView);
						if(!"true".equalsIgnoreCase(newDTO.getIs_delete())){
							listLayout.addView(newItemView,i);
						}
					}
					return ;
				}
			}
		}
		//如果不存在则创建
		if("true".equalsIgnoreCase(newDTO.getIs_delete()) ){
			Log.e("更新列表","IS_DELETE");
			return ;
		}else{
			// Walks adjacent pairs, skipping any pair that has an untagged child. With no children
			// the loop does not run and the row is appended below. Example: with ids 9,5,2, a new
			// id 7 gives 9,7,5,2. A new id 1 reaches the last child and is appended, a new id 3
			// with the single row 2 goes before it.
			for(int i=0;i<length;i++){
				View itemView_0 = listLayout.getChildAt(i);
				Object object_0 = itemView_0.getTag() ;
				if(i+1 == length){
					if(object_0 instanceof ContentDTO && newDTO.getId() > ((ContentDTO)object_0).getId()){
						listLayout.addView(newItemView,i);
					}else{
						listLayout.addView(newItemView);
					}
					return ;
				}
				View itemView_1 = listLayout.getChildAt(i+1);
				Object object_1 = itemView_1.getTag() ;
				if(!CCUtils.isNull(object_0) && object_0 instanceof ContentDTO
						&& !CCUtils.isNull(object_1) && object_1 instanceof ContentDTO){
					ContentDTO dto_0 = (ContentDTO)object_0 ;
					ContentDTO dto_1 = (ContentDTO)object_1 ;
					if(newDTO.getId() > dto_0.getId() ){
						listLayout.addView(newItemView,i);
						return ;
					}else if (newDTO.getId() > dto_1.getId() ){
						listLayout.addView(newItemView,i+1);
						return ;
					}				
				}
			}
			listLayout.addView(newItemView);
			Log.e("更新列表","END");
		}
	}
	
	/**
	 * The layout depends on the thumbnails. All three set gives the three-image layout, one or two
	 * set gives the single-image layout with body text, and none set returns null.
	 */
	private View createItemView(ContentDTO dto){
		RelativeLayout viewLayout = null ;
		
		if(CCUtils.isNotEmpty(dto.getThumbnail1()) && CCUtils.isNotEmpty(dto.getThumbnail2()) && CCUtils.isNotEmpty(dto.getThumbnail3())){
			viewLayout 	= (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.common_content_list_type2, null) ;
			
			ImageView image1= (ImageView)viewLayout.findViewById(R.id.common_content_list_type2_image1) ;
			ImageView image2= (ImageView)viewLayout.findViewById(R.id.common_content_list_type2_image2) ;
			ImageView image3= (ImageView)viewLayout.findViewById(R.id.common_content_list_type2_image3) ;
			TextView title	= (TextView)viewLayout.findViewById(R.id.common_content_list_type2_title) ;
			TextView time	= (TextView)viewLayout.findViewById(R.id.common_content_list_type2_time) ;
			TextView comment= (TextView)viewLayout.findViewById(R.id.common_content_list_type2_comment) ;
			
			configImage(image1,dto.getThumbnail1());
			configImage(image2,dto.getThumbnail2());
			configImage(image3,dto.getThumbnail3());
			
			title.setText(dto.getTitle());
			time.setText(dto.getCreate_time());
			comment.setText("");
			
			// Hides the time when it is missing or equals the all-zero timestamp string.
			if(CCUtils.isEmpty(dto.getCreate_time()) || "0000-00-00 00:00:00".equalsIgnoreCase(dto.getCreate_time()) ){
				time.setVisibility(View.GONE);
			}
			
		}else if(CCUtils.isNotEmpty(dto.getThumbnail1()) || CCUtils.isNotEmpty(dto.getThumbnail2()) || CCUtils.isNotEmpty(dto.getThumbnail3())){
			viewLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.common_content_list_type1, null) ;		
			ImageView image	 		= (ImageView)viewLayout.findViewById(R.id.common_content_list_type1_image) ;
			TextView title			= (TextView)viewLayout.findViewById(R.id.common_content_list_type1_title) ;
			TextView contentText	= (TextView)viewLayout.findViewById(R.id.common_content_list_type1_content_text) ;
			TextView time			= (TextView)viewLayout.findViewById(R.id.common_content_list_type1_time) ;
			TextView comment		= (TextView)viewLayout.findViewById(R.id.common_content_list_type1_comment) ;
			// 取第一个非空的缩略图
			String url = dto.getThumbnail1() ;
			if(CCUtils.isEmpty(url)){
				url = dto.getThumbnail2() ;
			}
			if(CCUtils.isEmpty(url)){
				url = dto.getThumbnail3() ;
			}
			configImage(image,url);
			title.setText(dto.getTitle());
			contentText.setText(dto.getContent_text());
			time.setText(dto.getCreate_time());
			comment.setText("");
			if(CCUtils.isEmpty(dto.getCreate_time()) || "0000-00-00 00:00:00".equalsIgnoreCase(dto.getCreate_time()) ){
				time.setVisibility(View.GONE);
			}
		}
		return viewLayout ;
	}
	
	/**
	 * Shows the default circle drawable while loading and on failure, and crops the image to fill
	 * the view.
	 */
	private void configImage(ImageView imageView,String url){
		ImageOptions imageOptions = new ImageOptions.Builder()
		.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
		.setLoadingDrawableId(R.drawable.common_view_circle_default)
		.setFailureDrawableId(R.drawable.common_view_circle_default)
		.build();
		CCUtils.imageBind(imageView, url, imageOptions);
	}
}
