/*
 * Fills an enjoy-life panel with a weather card and a list of links, each taken first from the ZDB
 * cache and then from the network. setEnjoyLife shows cached entries for the current language,
 * then posts "enjoylife_get_list"; fresh results are stored, read back and shown through a new
 * MyListAdapter. setWeather binds the weather views and shows cached weather, then looks up the
 * device's city by IP and passes it to getWeatherFromNet, which stores the parsed forecast and
 * repaints the card. The weather view fields are assigned only in setWeather, which is also the
 * only path into getWeatherFromNet. Tapping a list row opens the activity named by
 * CIRCLE_BUTTON_URL_ACTIVITY with the entry's url.
 */
package cn.ixnetec.solar.zjn.view.enjoylife;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.CCApplication;
import cn.ixnetec.solar.zjn.R;
import cn.ixnetec.solar.zjn.database.ZDB;
import cn.ixnetec.solar.zjn.database.dto.EnjoyLifeDTO;
import cn.ixnetec.solar.zjn.database.dto.WeatherDTO;
import cn.ixnetec.solar.zjn.network.ZAPI;
import cn.ixnetec.solar.zjn.utils.CCUtils;
import cn.ixnetec.solar.zjn.utils.Settings;
import cn.ixnetec.solar.zjn.utils.TQCityNameMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;

public class EnjoyLifeInstances {
	private View contentView;
	private ZDB db;
	/**
	 * The enjoy-life container inside contentView. The panel's list and weather views are all
	 * looked up inside it.
	 */
	private View enjoylifeView;
	private List<EnjoyLifeDTO> enjoyLifeList;
	/**
	 * Holds the latest weather rows read from ZDB. Only the first entry is displayed.
	 */
	private List<WeatherDTO> weatherDTOs;
	/**
	 * Assigned in setWeather and later used by the weather callback, so setWeather must run before
	 * any repaint.
	 */
	ImageView iv_weather;
	TextView tv_address, tv_temperature, tv_weather, tv_pm25, tv_date;

	public EnjoyLifeInstances(View contentView) {
		this.contentView = contentView;
		db = new ZDB();
		enjoylifeView = contentView
				.findViewById(R.id.common_view_enjoylife);
	}

	/**
	 * The cached list is shown only when it is non-empty. The network request is sent in every
	 * case and may replace the adapter.
	 */
	public void setEnjoyLife() {
		ListView listView = (ListView) enjoylifeView
				.findViewById(R.id.enjoylife_listview);
		enjoyLifeList = db.fecthEnjoyLife(Settings.getLangConfig());

		if (enjoyLifeList.size() > 0) {
			MyListAdapter adapter = new MyListAdapter(enjoyLifeList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the row from the adapter that was tapped, which keeps its own list.
					EnjoyLifeDTO dto = (EnjoyLifeDTO) parent.getItemAtPosition(position);

					Intent intent = new Intent();
					intent.putExtra("url", dto.getUrl());
					intent.putExtra("is_share", "true");
					// The target activity is resolved by a class name stored in a string resource
					// rather than by a class reference.
					intent.setClassName(contentView.getContext(), contentView
							.getContext().getString(
									R.string.CIRCLE_BUTTON_URL_ACTIVITY));
					contentView.getContext().startActivity(intent);
				}
			});
		}
		getDataFromNet();
	}

	/**
	 * Shows the default circle image until cached or fetched weather replaces it.
	 */
	public void setWeather() {
		iv_weather = (ImageView) enjoylifeView
				.findViewById(R.id.enjoylife_imageview_left);
		tv_address = (TextView) enjoylifeView
				.findViewById(R.id.enjoylife_textview_left_address);
		tv_temperature = (TextView) enjoylifeView
				.findViewById(R.id.enjoylife_textview_left_temperature);
		tv_weather = (TextView) enjoylifeView
				.findViewById(R.id.enjoylife_textview_left_weather);
		tv_pm25 = (TextView) enjoylifeView
				.findViewById(R.id.enjoylife_textview_left_pm25);
		tv_date = (TextView) enjoylifeView
				.findViewById(R.id.enjoylife_textview_left_date);

		weatherDTOs = db.fecthWeather();

		RelativeLayout.LayoutParams circleLayout = (RelativeLayout.LayoutParams) iv_weather
				.getLayoutParams();
		iv_weather.setLayoutParams(circleLayout);
		iv_weather.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_weather
				.setImageResource(R.drawable.common_view_circle_default);

		if (weatherDTOs.size() > 0) {
			WeatherDTO weatherDTO = weatherDTOs.get(0);
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setLoadingDrawableId(
							R.drawable.common_view_circle_default)
					.setFailureDrawableId(
							R.drawable.common_view_circle_default).build();

			// Cached weather is converted before display: the picture url goes through tqUrl, and
			// for any language other than zh_CN the weather text and city name are mapped with
			// tqLangMap and TQCityNameMapper. The same steps run again after a network update.
			weatherDTO.setDayPictureUrl(CCUtils.tqUrl(weatherDTO
					.getDayPictureUrl()));

			if (!"zh_CN".equalsIgnoreCase(Settings
					.getLangConfig())) {
				weatherDTO.setWeather(CCUtils
						.tqLangMap(weatherDTO.getWeather()));
				weatherDTO.setCurrentCity(TQCityNameMapper
						.map(weatherDTO.getCurrentCity()));
			}

			CCUtils.imageBind(iv_weather, weatherDTO.getDayPictureUrl(),
					imageOptions);
			tv_address.setText(weatherDTO.getCurrentCity());
			tv_temperature.setText(weatherDTO.getTemperature());
			tv_weather.setText(weatherDTO.getWeather());
			tv_pm25.setText(weatherDTO.getKqzl());
			tv_date.setText(weatherDTO.getDate());
		}

		// 通过 IP 查询所在城市
		String url_get_city = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
		// Two requests run in a chain: this lookup returns JSON with a "city" field, which becomes
		// the input of the weather request. A response without that field throws JSONException,
		// which is printed, and no weather request follows.
		ZAPI.get(url_get_city, new ZAPI.ZCallback() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String city = jsonObject.getString("city");
					Log.e("getWeatherFromNet city >>>", city + "");
					getWeatherFromNet(city);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * The city is URL-encoded as UTF-8 and sent with the application key. The response must hold a
	 * "results" array whose first entry carries currentCity, pm25 and a "weather_data" array; the
	 * first element of that array supplies the picture, temperature and weather text.
	 */
	private void getWeatherFromNet(String city) {

		// 百度
		String httpUrl = null;
		try {
			httpUrl = "http://api.map.baidu.com/telematics/v3/weather?location="
					+ URLEncoder.encode(city, "UTF-8")
					+ "&output=json&ak="
					+ CCApplication.BAIDU_AK;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		ZAPI.get(httpUrl, new ZAPI.ZCallback() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					// An empty response leaves the card as it is.
					if (CCUtils.isNotEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject resultObj = jsonObject.getJSONArray(
								"results").getJSONObject(0);
						JSONObject weatherDateObject = resultObj
								.getJSONArray("weather_data").getJSONObject(0);
						WeatherDTO weather = new WeatherDTO();
						weather.setCurrentCity(resultObj
								.getString("currentCity"));
						weather.setDayPictureUrl(weatherDateObject
								.getString("dayPictureUrl"));
						weather.setTemperature(weatherDateObject
								.getString("temperature"));
						weather.setWeather(weatherDateObject
								.getString("weather"));
						// The pm25 value is stored with the air_quality label in front, and the
						// top-level date with the air_publish label after it, so both strings are
						// ready for display.
						weather.setKqzl(contentView.getResources().getString(
								R.string.air_quality)
								+ resultObj.getString("pm25"));
						weather.setDate(jsonObject.getString("date")
								+ contentView.getResources().getString(
										R.string.air_publish));

						// The parsed weather is stored first and then read back, so the card shows
						// what ZDB holds.
						db.updateWeather(weather);

						weatherDTOs = db.fecthWeather();

						if (weatherDTOs.size() > 0) {
							WeatherDTO weatherDTO = weatherDTOs.get(0);
							ImageOptions imageOptions = new ImageOptions.Builder()
									.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
									.setLoadingDrawableId(
											R.drawable.common_view_circle_default)
									.setFailureDrawableId(
											R.drawable.common_view_circle_default)
									.build();

							weatherDTO.setDayPictureUrl(CCUtils
									.tqUrl(weatherDTO.getDayPictureUrl()));

							if (!"zh_CN".equalsIgnoreCase(Settings
									.getLangConfig())) {
								weatherDTO.setWeather(CCUtils
										.tqLangMap(weatherDTO.getWeather()));
								weatherDTO.setCurrentCity(TQCityNameMapper
										.map(weatherDTO.getCurrentCity()));
							}
							CCUtils.imageBind(iv_weather,
									weatherDTO.getDayPictureUrl(),
									imageOptions);
							tv_address.setText(weatherDTO.getCurrentCity());
							tv_temperature.setText(weatherDTO.getTemperature());
							tv_weather.setText(weatherDTO.getWeather());
							tv_pm25.setText(weatherDTO.getKqzl());
							tv_date.setText(weatherDTO.getDate());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * The request carries only the current language. An empty response leaves the cached list in
	 * place. A non-empty one is stored, read back for the same language and shown through a new
	 * adapter and click listener that replace the old ones. Errors get no handling beyond the base
	 * callback.
	 */
	private void getDataFromNet() {
		final ListView listView = (ListView) enjoylifeView
				.findViewById(R.id.enjoylife_listview);
		ZAPI.ZRequestParams zparam = new ZAPI.ZRequestParams();
		zparam.put("lang",Settings.getLangConfig());
		ZAPI.post("enjoylife_get_list", zparam, new ZAPI.ZCallback() {			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				enjoyLifeList = CCUtils.formJson(result, EnjoyLifeDTO[].class);
				
				if (enjoyLifeList.size() > 0) {
					db.updateEnjoyLife(enjoyLifeList);
					enjoyLifeList = db.fecthEnjoyLife(Settings.getLangConfig());
					if(enjoyLifeList.size() > 0){
						MyListAdapter adapter = new MyListAdapter(enjoyLifeList);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								EnjoyLifeDTO dto = (EnjoyLifeDTO) parent.getItemAtPosition(position);

								Intent intent = new Intent();
								intent.putExtra("url", dto.getUrl());
								intent.putExtra("is_share", "true");
								intent.setClassName(contentView.getContext(),
										contentView.getContext().getString(
												R.string.CIRCLE_BUTTON_URL_ACTIVITY));
								contentView.getContext().startActivity(intent);
							}
						});
					}
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}
		});	
	}
	
	/**
	 * Keeps its own list reference, so reassigning the outer enjoyLifeList does not affect an
	 * adapter that is already set.
	 */
	private class MyListAdapter extends BaseAdapter {
		private List<EnjoyLifeDTO> enjoyLifeList;
		private Context context;

		public MyListAdapter(List<EnjoyLifeDTO> enjoyLifeList) {
			this.enjoyLifeList = enjoyLifeList;
			this.context = contentView.getContext();
		}

		@Override
		public int getCount() {
			return enjoyLifeList.size();
		}

		@Override
		public Object getItem(int position) {
			return enjoyLifeList.get(position);
		}

		/**
		 * Uses the position as the id, since no stable id is taken from the entries here.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is offered and rebinds the title, subtitle and image each
		 * time, so a recycled row does not show an earlier entry's text. Images use CENTER_INSIDE,
		 * unlike the cropped weather image.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.common_view_enjoylife_list_item, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.enjoylife_list_item_image);
			TextView tv_title = (TextView) convertView
					.findViewById(R.id.enjoylife_list_item_title);
			TextView tv_second_title = (TextView) convertView
					.findViewById(R.id.enjoylife_list_item_second_title);
			EnjoyLifeDTO enjoyLife = enjoyLifeList.get(position);
			tv_title.setText(enjoyLife.getTitle());
			tv_second_title.setText(enjoyLife.getSecond_title());
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
					.setLoadingDrawableId(
							R.drawable.common_view_circle_default)
					.setFailureDrawableId(
							R.drawable.common_view_circle_default).build();
			CCUtils.imageBind(imageView, enjoyLife.getImage_url(),
					imageOptions);
			return convertView;
		}

	}

}
