/*
 * A full-screen popup with three cascading wheels picks a province, a city and an area from lists
 * the caller supplies, where the city and area maps are keyed by the parent entry's name. The
 * constructor selects the first entry at each level, then builds one adapter per wheel from the
 * current selections. Turning an upper wheel rebuilds the adapters of the wheels below it, resets
 * them to index 0 and updates the three crt fields. The sure button hands those three City objects
 * to the registered listener and dismisses the popup.
 */
package com.ralsaria.bncx.utils.choosecity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsaria.bncx.R;
import com.ralsaria.bncx.entity.City;
import com.ralsaria.bncx.entity.CityJsonData;
import com.ralsaria.bncx.utils.choosecity.wheelview.OnWheelChangedListener;
import com.ralsaria.bncx.utils.choosecity.wheelview.WheelView;
import com.ralsaria.bncx.utils.choosecity.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeCitysPopwindow extends PopupWindow implements View.OnClickListener {

	/**
	 * All province datas.
	 */
	private List<City> shengDatas = null;

	/**
	 * Key - province name Value - all cities of this province.
	 */
	private Map<String, List<City>> shiMapData = null;

	/**
	 * Key is a city name, value is that city's areas, following the same scheme as shiMapData.
	 */
	private Map<String, List<City>> quMapData = null;

	private View lyChangeAddress;
	private View lyChangeAddressChild;

	private WheelView wvProvince;
	private WheelView wvCitys;
	private WheelView wvArea;

	private TextView btnSure;
	private TextView btnCancel;

	private Context context;

	private AddressTextAdapter shengAdapter;
	private AddressTextAdapter shiAdapter;
	private AddressTextAdapter quAdapter;

	/**
	 * The current selections, which the wheel listeners keep in step with the wheels; after
	 * initCrtCitys none of them is null.
	 */
	private City crtShengObj = null;
	private City crtShiObj = null;
	private City crtQuObj = null;

	private int maxsize = 14;
	private int minsize = 12;

	private static CityJsonData jsonData = null;
	private OnAddressCListener onAddressCListener;

	/**
	 * Requires a non-empty shengDatas, every province name mapped to a non-empty city list, and
	 * every city name mapped to a non-empty area list; otherwise a get(0) or getName call here
	 * throws.
	 */
	public ChangeCitysPopwindow(Context context, List<City> shengDatas, Map<String, List<City>> shiMapData, Map<String, List<City>> quMapData) {
		super(context);
		this.context = context;
		this.shengDatas = shengDatas;
		this.shiMapData = shiMapData;
		this.quMapData = quMapData;

		View view = View.inflate(context, R.layout.edit_changeaddress_pop_layout, null);

		wvProvince = (WheelView) view.findViewById(R.id.wv_address_province);
		wvCitys = (WheelView) view.findViewById(R.id.wv_address_city);
		wvArea = (WheelView) view.findViewById(R.id.wv_address_area);

		lyChangeAddress = view.findViewById(R.id.ly_myinfo_changeaddress);
		lyChangeAddressChild = view.findViewById(R.id.ly_myinfo_changeaddress_child);
		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);

		lyChangeAddressChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Must run before the adapters are built, because the city and area adapters look up their
		// lists by crtShengObj and crtShiObj names.
		initCrtCitys();

		shengAdapter = new AddressTextAdapter(context, shengDatas, 0, maxsize, minsize);
		wvProvince.setVisibleItems(5);
		wvProvince.setViewAdapter(shengAdapter);
		// With the first entries preselected, this resolves to index 0 unless an earlier element
		// equals the selection.
		wvProvince.setCurrentItem(getProvinceItem(crtShengObj));

		shiAdapter = new AddressTextAdapter(context, shiMapData.get(crtShengObj.getName()), 0, maxsize, minsize);
		wvCitys.setVisibleItems(5);
		wvCitys.setViewAdapter(shiAdapter);
		wvCitys.setCurrentItem(getCityItem(crtShiObj));

		quAdapter = new AddressTextAdapter(context, quMapData.get(crtShiObj.getName()), 0, maxsize, minsize);
		wvArea.setVisibleItems(5);
		wvArea.setViewAdapter(quAdapter);
		wvArea.setCurrentItem(getAreaItem(crtQuObj));
		// The area wheel is hidden, but its adapter and listener stay active, so crtQuObj is still
		// reported on confirm.
		wvArea.setVisibility(View.GONE);

		// Picking province index 3, for example, selects shengDatas.get(3), its first city and
		// that city's first area, then shows both lower wheels at item 0.
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				crtShengObj = shengDatas.get(newValue);
				List<City> shis = shiMapData.get(crtShengObj.getName());
				crtShiObj = shis.get(0);
				List<City> qus = quMapData.get(crtShiObj.getName());
				crtQuObj = qus.get(0);

				shiAdapter = new AddressTextAdapter(context, shis, 0, maxsize, minsize);
				wvCitys.setVisibleItems(5);
				wvCitys.setViewAdapter(shiAdapter);
				wvCitys.setCurrentItem(0);

				quAdapter = new AddressTextAdapter(context, quMapData.get(shis.get(0).getName()), 0, maxsize, minsize);
				wvArea.setVisibleItems(5);
				wvArea.setViewAdapter(quAdapter);
				wvArea.setCurrentItem(0);
			}
		});

		wvCitys.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				crtShiObj = shiMapData.get(crtShengObj.getName()).get(newValue);

				crtQuObj = quMapData.get(crtShiObj.getName()).get(0);

				quAdapter = new AddressTextAdapter(context, quMapData.get(crtShiObj.getName()), 0, maxsize, minsize);
				wvArea.setVisibleItems(5);
				wvArea.setViewAdapter(quAdapter);
				wvArea.setCurrentItem(0);

				// Only item views whose text is exactly "0" get the 14 size; all others get 12.
				setTextviewSize("0", quAdapter);
			}
		});

		wvArea.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new index points into the area list of the currently selected city.
				String areaName = crtShiObj.getName();
				String areaCode = crtShiObj.getCode();
				List<City> areas = quMapData.get(areaName);
				crtQuObj = areas.get(newValue);
			}
		});
	}

	/**
	 * Defaults to the first province, that province's first city, and that city's first area.
	 */
	private void initCrtCitys() {

		crtShengObj = shengDatas.get(0);
		String crtShiName = crtShengObj.getName();
		crtShiObj = shiMapData.get(crtShiName).get(0);
		crtQuObj = quMapData.get(crtShiObj.getName()).get(0);
	}

	/**
	 * Walks the views the adapter has cached, using exact string equality; the 14 and 12 sizes
	 * match the maxsize and minsize fields.
	 */
	public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(14);
			} else {
				textvew.setTextSize(12);
			}
		}
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (null != onAddressCListener) {

				onAddressCListener.onClick(crtShengObj, crtShiObj, crtQuObj);
			}
		} else if (v == btnCancel) {
			// cancel only dismisses
		} else if (v == lyChangeAddressChild) {
			// Returning here keeps the popup open when the inner panel itself is clicked; the
			// dismiss below would otherwise close it.
			return;
		}
		dismiss();
	}

	/**
	 * Item text comes from City.toString() and is shown in the tempValue TextView of the item
	 * layout; getItemObj always yields null.
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter1 {
		List<City> list;

		protected AddressTextAdapter(Context context, List<City> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index).toString();
		}

		@Override
		protected Object getItemObj(int index) {
			return null;
		}
	}
	
	
	public interface OnAddressCListener {
		 void onClick(City province, City city, City area);
	}

	/**
	 * Linear search using equals; it also stores the matched element in crtShengObj and returns 0
	 * when nothing matches.
	 */
	public int getProvinceItem(City cObj) {
		int i = 0;
		for (City obj : shengDatas) {
			if (obj.equals(cObj)) {
				this.crtShengObj = obj;
				return i;
			}
			i++;
		}
		return 0;
	}

	/**
	 * Reads crtShengObj, so it must be called after the province has been resolved.
	 */
	public int getCityItem(City cObj) {
		int i = 0;
		List<City> shis = shiMapData.get(this.crtShengObj.getName());
		for (City obj : shis) {
			if (obj.equals(cObj)) {
				this.crtShiObj = obj;
				return i;
			}
			i++;
		}
		return 0;
	}

	/**
	 * Reads crtShiObj, so it must be called after getCityItem.
	 */
	public int getAreaItem(City cObj) {
		int i = 0;
		List<City> qus = quMapData.get(this.crtShiObj.getName());
		for (City obj : qus) {
			if (obj.equals(cObj)) {
				this.crtQuObj = obj;
				return i;
			}
			i++;
		}
		return 0;
	}

}
